// Stand-in for Google Play services' GcmListenerService: the service that receives push messages.
// The push host delivers a message by starting the service with an Intent of action
// com.google.android.c2dm.intent.RECEIVE whose extras are the message data ("from" is the
// sender); each message is handed to onMessageReceived on a worker thread, one at a time.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Called on a worker thread for each message received.
     *
     * @param from the sender of the message
     * @param data the message data as key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                    onMessageReceived(data.getString("from"), data);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
