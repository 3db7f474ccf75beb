// Stand-in for Google Maps' MapsInitializer: readies the maps classes before a map exists. The
// stand-ins need no set-up, so it only reports success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
