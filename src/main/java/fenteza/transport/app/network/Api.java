/*
 * Builds URLs for the transit web service and sends arrival-reminder requests through a shared
 * Volley queue. The URL builders concatenate the server address, a locale, an "/api/<endpoint>/"
 * path and value segments, and every URL ends with "/?a=1". The three reminder calls each create
 * an ArrivalReminderSentEvents, fill it in a Volley response or error callback, and post it on the
 * default EventBus, so results reach subscribers rather than the caller. trustEveryone replaces
 * the process-wide HTTPS hostname verifier and socket factory used by HttpsURLConnection.
 */
package fenteza.transport.app.network;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.EsavlDirectionsRequest;
import fenteza.transport.app.model.News;
import fenteza.transport.app.model.data.MyDatabase;

import utils.MyUtils;

public class Api {
    public static String WebServer = "http://transit-api.example";
    public static String EncryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
    public static String EncryptionSalt = "ENCRYPTION_SALT_PLACEHOLDER";

    /**
     * Captured when the class initialises, which happens before trustEveryone can run, so the
     * replacement verifier can still delegate to the platform's own check.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    public static String getNewsListURL(String locale) {
        return WebServer + "/" + locale + "/api/getNewsList/?a=1";
    }

    public static String getNews(String locale, News news) {
        // The news item's code becomes a path segment, e.g. locale "en" and code 12 give WebServer
        // + "/en/api/getNews/12/?a=1".
        return WebServer + "/" + locale + "/api/getNews/" + news.getN_code() + "/?a=1";
    }

    public static String getSchedules(String locale, int route_id, int stop_id, String day) {
        return WebServer + "/" + locale + "/api/getSchedules/" + route_id + "/" + stop_id + "/" + day + "/?a=1";
    }

    public static String getEsavlDirections(EsavlDirectionsRequest esavlDirectionsRequest) {
        // Overwrites the locale on the passed request object, so the caller sees the change
        // afterwards; the value is then read back for the first path segment.
        if (MyUtils.isNotGreek()) {
            esavlDirectionsRequest.setLocale("en");
        } else {
            esavlDirectionsRequest.setLocale("el");
        }

        // Segment order is ptype, method, maxwalk, start longitude then latitude, end longitude
        // then latitude, routing time and departure flag, with longitude placed before latitude
        // for both points.
        return WebServer + "/" + esavlDirectionsRequest.getLocale() + "/api/getEsavlDirections/" + esavlDirectionsRequest.getPtype() + "/" +
                esavlDirectionsRequest.getMethod() + "/" + esavlDirectionsRequest.getMaxwalk() + "/" + esavlDirectionsRequest.getStart().getLongitude() + "/" +
                esavlDirectionsRequest.getStart().getLatitude() + "/" + esavlDirectionsRequest.getEnd().getLongitude() + "/" +
                esavlDirectionsRequest.getEnd().getLatitude() + "/" + esavlDirectionsRequest.getRouting_time() + "/" +
                esavlDirectionsRequest.getIsDepartureTime() + "/?a=1";
    }




    /*  Arrival Reminder API's                Start  */


    public static String getReminderUrl(int reminderId) {
        // The reminder endpoints in this class use the fixed "el" locale whatever the device
        // language.
        String locale = "el";
        return WebServer + "/" + locale + "/api/arrivalReminderById/" + reminderId + "/?a=1";
    }

    public static void deleteReminders(ArrivalReminder reminder, final Context context) {

        String locale = "el";
        String url = WebServer + "/" + locale + "/api/reminderDelete/" + reminder.getMobileapp_arrival_reminder_id() + "/?a=1";

        final EventBus bus = EventBus.getDefault();
        // The reminder is attached before sending so subscribers can tell which reminder a delete
        // result concerns.
        final ArrivalReminderSentEvents reminderEvent = new ArrivalReminderSentEvents();
        reminderEvent.setReminder(reminder);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        reminderEvent.setIsDeletedEvent(true);
                        bus.post(reminderEvent);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // null, unlike true on success, marks a failed delete for subscribers.
                reminderEvent.setIsDeletedEvent(null);
                bus.post(reminderEvent);
            }
        });
        // Tags the request with a method name read from the current stack trace; Volley can cancel
        // queued requests by tag.
        stringRequest.setTag(Thread.currentThread().getStackTrace()[1]
                .getMethodName());
        // Enqueues on the shared queue; the request runs asynchronously and this method returns
        // before any event is posted.
        volleyRequestSingletton.getInstance(context).addToRequestQueue(
                stringRequest);
    }


    public static void getReminders(String pntoken, final Context context) {

        final ArrivalReminderSentEvents reminderEvent = new ArrivalReminderSentEvents();
        final EventBus bus = EventBus.getDefault();
        // Filled inside the response callback and handed to the event; final so the anonymous
        // listener can capture it.
        final List<ArrivalReminder> reminderList = new ArrayList<>();
        String locale = "el";
        String url = WebServer + "/" + locale + "/api/reminderSelect/" + pntoken + "/?a=1";

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Route and stop ids in the response are resolved against the local
                        // database, which the finally block closes once parsing ends.
                        MyDatabase myDatabase = new MyDatabase(context);

                        try {

                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                ArrivalReminder reminder = new ArrivalReminder();

                                reminder.setMobileapp_arrival_reminder_id(jsonObject.getInt("mobileapp_arrival_reminder_id"));

                                // Takes the first route returned for this id; the -1 first
                                // argument is passed unchanged.
                                reminder.setRoute(myDatabase.getRoute(-1, jsonObject.getInt("mobileapp_arrival_reminder_route")).get(0));

                                reminder.setStop(myDatabase.getStop(jsonObject.getInt("mobileapp_arrival_reminder_stop")));

                                reminder.setHour(jsonObject.getInt("mobileapp_arrival_reminder_hour"));

                                // Days arrive as one comma-separated string, e.g. "1,3,5" becomes
                                // the list [1, 3, 5].
                                String[] daysIDs = jsonObject.getString("mobileapp_arrival_reminder_day").split(",");

                                ArrayList<Integer> daysIDs_Integer = new ArrayList<>();

                                for (int a = 0; a < daysIDs.length; a++) {
                                    daysIDs_Integer.add(Integer.parseInt(daysIDs[a]));
                                }

                                reminder.setDay(daysIDs_Integer);

                                reminder.setMinute(jsonObject.getInt("mobileapp_arrival_reminder_minute"));

                                reminder.setMinutes_before(jsonObject.getInt("mobileapp_arrival_reminder_minutes_before"));

                                reminderList.add(reminder);

                            }

                        } catch (JSONException e) {
                            // A malformed entry stops the loop; reminders parsed before it stay in
                            // the list and are still posted below.
                            e.printStackTrace();
                        } finally {
                            myDatabase.close();
                        }

                        reminderEvent.setReminders(reminderList);

                        bus.post(reminderEvent);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // null rather than an empty list lets subscribers tell a failed request from a
                // reply that holds no reminders.
                reminderEvent.setReminders(null);
                bus.post(reminderEvent);

            }
        });
        stringRequest.setTag(Thread.currentThread().getStackTrace()[1]
                .getMethodName());
        volleyRequestSingletton.getInstance(context).addToRequestQueue(
                stringRequest);
    }


    public static void addReminder(final ArrivalReminder reminder, Activity context) {

        String days = "";

        int i = 0;

        // Joins the days with commas: for [1, 3, 5] the counter reaches 1 and then 2 after the
        // first two days, each time appending ",", and equals the size after the last, giving
        // "1,3,5"; an empty list yields an empty segment.
        for (int day : reminder.getDay()) {
            days += day;
            i++;
            if (i != reminder.getDay().size()) {
                days += ",";
            }
        }

        final ArrivalReminderSentEvents reminderEvent = new ArrivalReminderSentEvents();
        final EventBus bus = EventBus.getDefault();
        String locale = "el";
        // Segments follow the order unique id, push token, platform, stop id, route id, days,
        // hour, minute and minutes before.
        String url = WebServer + "/" + locale + "/api/arrivalReminder/"
                + reminder.getReminder_unique() + "/" + reminder.getPntoken() + "/" + reminder.getPlatform() + "/" + reminder.getStop().getSTOP_ID() + "/"
                + reminder.getRoute().getROUTE_ID() + "/"
                + days + "/" + reminder.getHour() + "/"
                + reminder.getMinute() + "/" + reminder.getMinutes_before()
                + "/?a=1";

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the same reminder object that was sent is posted; the
                        // response body is not read.
                        reminderEvent.setReminder(reminder);
                        bus.post(reminderEvent);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A null reminder marks the failed add for subscribers.
                reminderEvent.setReminder(null);
                bus.post(reminderEvent);
            }
        });
        stringRequest.setTag(Thread.currentThread().getStackTrace()[1]
                .getMethodName());
        volleyRequestSingletton.getInstance(context).addToRequestQueue(
                stringRequest);
    }


    /*  Arrival Reminder API's                End  */


    public static void trustEveryone() {
        try {
            // Replaces the verifier for every later HttpsURLConnection in the process: hosts whose
            // name contains one of the listed substrings get the platform check captured above,
            // and all other hosts are rejected.
            HttpsURLConnection
                    .setDefaultHostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname,
                                              SSLSession session) {
                            if (hostname.contains("transit-api.example") ||
                                    hostname.contains("clients4.google.com") ||
                                    hostname.contains("csi.gstatic.com") ||
                                    hostname.contains("fabric") ||
                                    hostname.contains("youtube") ||
                                    hostname.contains("crashlytics"))
                                return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
                            return false;
                        }
                    });
            // With null key and trust managers, init falls back to the installed providers'
            // defaults, so certificates are checked against the system trust store.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context
                    .getSocketFactory());
        } catch (Exception e) {
            // A failure after the verifier has been set leaves that verifier in place; the
            // exception is only printed.
            e.printStackTrace();
        }
    }
}
