// Stand-in for Google Play services' InstanceID: gives the push token of this install. No
// registration service is reached: the first request for a sender and scope makes a random token,
// kept in SharedPreferences, and later requests return the same one.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * @param authorizedEntity the sender id allowed to send to the token
     * @param scope            what the token is for, e.g. GoogleCloudMessaging.INSTANCE_ID_SCOPE
     * @param extras           further request options (none are used)
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                byte[] bytes = new byte[96];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                if (!prefs.edit().putString(key, token).commit())
                    throw new IOException("could not store the token");
            }
            return token;
        }
    }
}
