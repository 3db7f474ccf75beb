// Stand-in for Google Play services' LocationCallback: receives the updates that the fused
// location client delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
