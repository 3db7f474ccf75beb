package fenteza.transport.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import fenteza.transport.app.model.data.LocalPrefs;

import utils.GCMUtils;

/**
 * Fetches this device's push token on the service's worker thread and stores it, so that reminders
 * can send it to the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = GCMUtils.getToken(this);
            Log.i(TAG, "GCM Registration Token: " + token);
            LocalPrefs.setGCMToken(token, this);
        } catch (IOException e) {
            Log.d(TAG, "Failed to get the token", e);
        }
    }
}
