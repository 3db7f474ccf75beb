/*
 * Turns a GCM push of the form "reminder:id:minutes" into a system notification. onMessageReceived
 * passes the message text to sendNotification. That method queues a Volley request for the
 * reminder's details, fills an ArrivalReminder from the JSON reply and the local database, and
 * hands it to onEvent, which builds and posts the notification. The service is registered with
 * EventBus for its whole lifetime, so onEvent is also a subscriber for ArrivalReminder objects
 * posted on the default bus.
 */
package fenteza.transport.app.services;

import adep.mobile.transport.R;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GcmListenerService;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityStop;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering makes the public onEvent method receive ArrivalReminder events. The matching
        // unregister in onDestroy keeps the bus from holding on to a destroyed service.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param from             SenderID of the sender.
     * @param data             Data bundle containing message data as key/value pairs.
     *                         For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Only the "message" key is read; any other keys in the bundle are ignored.
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        // Called for topic and direct messages alike; the branches above do nothing. A push with
        // no message shows nothing.
        if (message != null) {
            sendNotification(message);
        }
    }

    /**
     * Loads the reminder named in a "reminder:id:minutes" GCM message and shows a notification for it.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        // Splits on colons. For "reminder:42:5", part 0 is "reminder", part 1 is the reminder id
        // 42 used in the URL, and part 2 is the minutes value 5 that becomes the arrival time. Any
        // other action shows nothing.
        String action = message.split(":")[0];
        if (action.compareTo("reminder") == 0)
        {
            // One reminder object is captured by the response listener and filled in there, which
            // is why it is final.
            final ArrivalReminder reminder = new ArrivalReminder();
            String url = Api.getReminderUrl(Integer.parseInt(message.split(":")[1]));
            Log.d(TAG, "onEvent: url " + url);
            StringRequest strReq = new StringRequest(url,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onEvent: res " + response);
                            try {
                                JSONArray array = new JSONArray(response);
                                MyDatabase db = new MyDatabase(getApplicationContext());
                                // Every element writes to the same reminder, so when the array has
                                // several elements the values of the last one win.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    // Takes the first route the local database returns for the
                                    // route id in the reply.
                                    reminder.setRoute(db.getRoute(-1, item.getInt("mobileapp_arrival_reminder_route")).get(0));
                                    reminder.setStop(db.getStop(item.getInt("mobileapp_arrival_reminder_stop")));
                                    reminder.setHour(item.getInt("mobileapp_arrival_reminder_hour"));
                                    reminder.setMinute(item.getInt("mobileapp_arrival_reminder_minute"));
                                    // The minutes come from the push message, not from the server
                                    // reply.
                                    reminder.setBus_arriving_in(Integer.parseInt(message.split(":")[2]));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // As on a network error, a reply that cannot be read posts nothing.
                                onEvent(null);
                                return;
                            }
                            // Runs even after an empty array, passing a reminder that may have no
                            // route or stop set.
                            onEvent(reminder);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onEvent: onErrorResponse " + error.toString());
                    onEvent(null);
                }
            });
            // The tag lets the requests from this method be cancelled together through the shared
            // queue.
            strReq.setTag("sendNotification");
            volleyRequestSingletton.getInstance(this).addToRequestQueue(strReq);
        }
    }


    public void onEvent(ArrivalReminder reminder) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "onEvent: onEvent ArrivalReminder");
        // A null reminder means the fetch or parse failed, and nothing is shown. Otherwise the GCM
        // preference in LocalPrefs decides whether a notification appears.
        if (reminder != null) {
            if (LocalPrefs.getGCMEnabled(getApplicationContext())) {
                Log.d(TAG, "onEvent: reminder ok");
                Intent intent = new Intent(this, ActivityStop.class).putExtra("Stop", reminder.getStop());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
                // a tap opens ActivityStop for the stop from the latest reminder.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // For a 5-minute reminder the text reads like "5' <notification_for> <stop
                // description>". The title joins the arrival label with the route's line code and
                // description. Every notification uses id 1, so a new one replaces the previous
                // one.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(cn.pedant.SweetAlert.R.drawable.ic_launcher)
                                .setContentText(reminder.getBus_arriving_in() + "' " + getResources().getString(R.string.notification_for) + " " + reminder.getStop().getSTOP_DESCR())
                                .setContentTitle(getResources().getString(R.string.norification_bus_arrival) + " " + reminder.getRoute().getLINE_CODE() + ":" + reminder.getRoute().getROUTE_DESCR())
                                .setAutoCancel(true)
                                .setSound(sound)
                                .setContentIntent(pIntent);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Builds the notification and issues it.
                notificationManager.notify(1, mBuilder.build());
            }
        }
    }
}
