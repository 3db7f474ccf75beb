/*
 * Drives the arrival-reminder flows end to end under Robolectric: the push token, the add form,
 * the list, and push handling. The launch queues a registration service, and running it stores the
 * push token that every seed(), reminders() and held() call puts in its server path, so most tests
 * run that service first, through launch() or directly. Reminders are created through the add
 * form, reached from search, stop and route sheet, or are written straight to the server by
 * seed(), and are read back over HTTP. push() starts the listener service and polls its log tag
 * until the message has been handled. Host.settle() follows each step that may post work, so the
 * assertions see a settled UI.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import fenteza.transport.app.adapter.AdapterReminderArrivals;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.services.MyGcmListenerService;
import fenteza.transport.app.services.RegistrationIntentService;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNearBy;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12, arrival reminders: registration of the push token, adding from a stop's route, the list
 * with delete, and the push that posts a notification; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class RemindersTest {

    /**
     * Shared by all tests and helpers, for strings, preferences, the queue of started services and
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launch starts the registration service; run, it stores the push token of this install. */
    @Test
    public void launchRegistersPushToken() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Host.launch();
        // Robolectric only records started services, so the token stays unset until the service is
        // run by hand below.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("", LocalPrefs.getGCMToken(app));
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        // Asking InstanceID again with the same sender id and scope must give the token the
        // service stored.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, LocalPrefs.getGCMToken(app));
    }

    /** Search -> a stop -> a route's sheet -> add reminder: time, minutes before and days go to the server. */
    @Test
    public void addReminderFromStop() throws Exception {
        Activity home = launch();
        AutoCompleteTextView box = (AutoCompleteTextView) home.getActionBar().getCustomView().findViewById(R.id.search_box);
        box.setText("Central Square");
        Host.settle();
        int pick = 0;
        // Walks the suggestions until the exact keyword appears, so the test relies on that stop
        // being offered at all.
        while (!((SearchResults) box.getAdapter().getItem(pick)).getKeyword().equals("Central Square (1001)")) {
            pick++;
        }
        // The listener is called directly at the found position, so the view arguments are null.
        box.getOnItemClickListener().onItemClick(null, null, pick, pick);
        Host.settle();
        ((ListView) home.findViewById(R.id.listView_stops)).performItemClick(null, 0, 0);
        Host.settle();
        // Robolectric does not start activities on its own, so the stop screen is built from the
        // intent that home asked to start.
        Activity stop = Robolectric.buildActivity(ActivityStop.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Host.settle();
        ListView routes = (ListView) stop.findViewById(R.id.listView_routes);
        Routes route = (Routes) routes.getAdapter().getItem(0);
        routes.performItemClick(null, 0, 0);
        Host.settle();
        // Tapping a route opens a dialog, and the first GridView in it holds the sheet's actions;
        // item 1 must open the add form, as the next assertion checks.
        GridView sheet = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class, any -> true);
        sheet.performItemClick(null, 1, sheet.getAdapter().getItemId(1));
        Host.settle();
        Intent intent = shadowOf(stop).getNextStartedActivity();
        assertEquals(ActivityReminderAdd.class.getName(), intent.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(ActivityReminderAdd.class, intent).setup().get();
        Host.settle();
        // The form shows the stop as name and code with no space between them, and the route as
        // "code: description".
        assertTrue(Host.texts().containsAll(Arrays.asList("Central Square(1001)",
                route.getLINE_CODE() + ": " + route.getLINE_DESCR())));
        assertNotNull(shadowOf(add).getOptionsMenu().findItem(R.id.menu_add_reminder));

        // Submitting with no day ticked shows the select-day prompt and sends nothing, so the
        // server still holds zero reminders.
        shadowOf(add).clickMenuItem(R.id.menu_add_reminder);
        Host.settle();
        assertTrue(Host.texts().contains(app.getString(R.string.select_day)));
        assertEquals(0, reminders().length());
        ShadowDialog.getLatestDialog().dismiss();

        add.findViewById(R.id.trip_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picks 07:05; only the positive button commits the time to the form.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) add.findViewById(R.id.minutes_before)).setSelection(1);
        ((CheckBox) add.findViewById(R.id.checkbox_monday)).performClick();
        ((CheckBox) add.findViewById(R.id.checkbox_wednesday)).performClick();
        shadowOf(add).clickMenuItem(R.id.menu_add_reminder);
        Host.settle();
        assertTrue(Host.texts().contains(app.getString(R.string.reminder_added)));

        assertEquals(1, reminders().length());
        // Traced: stop id 10001 and the route's id, hour 7 and minute 5; spinner index 1 becomes
        // 10 minutes before; Monday and Wednesday become "2,4", because Sunday is day 1.
        assertEquals(Arrays.asList("10001", String.valueOf(route.getROUTE_ID()), "7", "5", "10", "2,4"),
                Arrays.asList(held(0, "stop"), held(0, "route"), held(0, "hour"), held(0, "minute"),
                        held(0, "minutes_before"), held(0, "day")));
        // Dismissing the confirmation dialog finishes the form.
        ShadowDialog.getLatestDialog().dismiss();
        Host.settle();
        assertTrue(add.isFinishing());
    }

    /**
     * The form rotated after the time was picked keeps the time, its picker and its add item; the
     * form restored from its saved state (the process killed, another form opened since) keeps its
     * stop and route.
     */
    @Test
    public void addReminderAfterRotationAndRestore() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        // Runs registration directly, without a launch, so the server calls have a token.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        // The same intent is used again further down, for the saved-state restore.
        Intent first = form(10001, 1011);
        ActivityController<ActivityReminderAdd> add = Robolectric.buildActivity(ActivityReminderAdd.class, first).setup();
        add.get().findViewById(R.id.trip_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // recreate() destroys the activity and rebuilds it from its saved state, as a rotation
        // does.
        Activity rotated = add.recreate().get();
        Host.settle();
        assertEquals("07:05 ", ((TextView) rotated.findViewById(R.id.trip_time)).getText().toString());
        rotated.findViewById(R.id.trip_time).performClick();
        // A new picker must open, not the old instance, which shows the click handler was wired
        // again in the rebuilt activity.
        assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertNotNull(shadowOf(rotated).getOptionsMenu().findItem(R.id.menu_add_reminder));
        ((CheckBox) rotated.findViewById(R.id.checkbox_monday)).performClick();
        shadowOf(rotated).clickMenuItem(R.id.menu_add_reminder);
        Host.settle();
        assertEquals(Arrays.asList("10001", "1011", "7", "5"),
                Arrays.asList(held(0, "stop"), held(0, "route"), held(0, "hour"), held(0, "minute")));

        // Saves the state of a fresh form for stop 10001 and route 1011.
        Bundle state = new Bundle();
        Robolectric.buildActivity(ActivityReminderAdd.class, first).setup().saveInstanceState(state);
        // Opening another form, for a different stop and route, means any values kept outside the
        // saved state would now point elsewhere.
        Robolectric.buildActivity(ActivityReminderAdd.class, form(10002, 2011)).setup();
        Activity restored = Robolectric.buildActivity(ActivityReminderAdd.class, first).setup(state).get();
        ((CheckBox) restored.findViewById(R.id.checkbox_monday)).performClick();
        shadowOf(restored).clickMenuItem(R.id.menu_add_reminder);
        Host.settle();
        // The second reminder held, at index 1, must still carry the stop and route from the saved
        // state.
        assertEquals(Arrays.asList("10001", "1011"), Arrays.asList(held(1, "stop"), held(1, "route")));
    }

    /** Drawer 7 lists the token's reminders; delete, pull to reload, and add leads to nearby stops. */
    @Test
    public void listDeleteReloadAndAdd() throws Exception {
        Activity home = launch();
        // Days "1,7" must be listed as "Sunday, Saturday", and 8, 30 and 5 as "08:30, 5' before".
        seed(10001, 1011, "1,7", 8, 30, 5);
        seed(10002, 2011, "3", 18, 0, 15);
        drawer(home, 7);
        Activity list = Robolectric.buildActivity(ActivityReminders.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Host.settle();
        ListView rows = (ListView) list.findViewById(R.id.lv_data);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(Host.texts().containsAll(Arrays.asList("Central Square", "08:30, 5' before", "Sunday, Saturday",
                "Town Hall", "18:00, 15' before", "Tuesday")));

        // Deleting the first row removes it from both the adapter and the server, leaving the
        // 10002 reminder.
        rows.getChildAt(0).findViewById(R.id.action_delete_button).performClick();
        Host.settle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, reminders().length());
        assertEquals("10002", held(0, "stop"));

        // Added on the server behind the list's back, so only a reload can show it.
        seed(10003, 3011, "2", 9, 15, 10);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is kept in SwipeRefreshLayout's private mListener field; calling it
        // directly stands for a pull gesture, and it depends on that field name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.settle();
        assertEquals(2, rows.getAdapter().getCount());
        // The reload must also stop the refresh spinner.
        assertFalse(swipe.isRefreshing());

        list.findViewById(R.id.add_reminder).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        Activity nearby = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        Host.settle();
        assertTrue(nearby.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentNearBy);
    }

    /** A reminder without weekdays is listed with an empty day line. */
    @Test
    public void reminderWithoutDaysIsListed() throws Exception {
        // Builds the model in memory, so no server or token is needed.
        Stops stop = new Stops();
        stop.setSTOP_DESCR("Central Square");
        ArrivalReminder reminder = new ArrivalReminder();
        reminder.setStop(stop);
        reminder.setRoute(new Routes());
        reminder.setHour(8);
        reminder.setMinute(30);
        reminder.setMinutes_before(5);
        reminder.setDay(new ArrayList<Integer>());
        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // the parent for layout.
        View row = new AdapterReminderArrivals(app, R.layout.fragment_reminders_row, Arrays.asList(reminder))
                .getView(0, null, new FrameLayout(app));
        assertEquals("08:30, 5' before", ((TextView) row.findViewById(R.id.details)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.details2)).getText().toString());
    }

    /** Offline, drawer 7 shows the no-internet toast and stays home. */
    @Test
    public void remindersOfflineGoHome() throws Exception {
        Host.network(-1);
        Activity home = Host.launch();
        drawer(home, 7);
        // Offline, the reminders entry must start no activity and must show the no-internet toast
        // instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(Host.texts().contains(app.getString(R.string.no_internet)));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    /** A "reminder:<id>:<minutes>" push posts a notification that opens the stop; none when off. */
    @Test
    public void pushPostsNotificationOpeningStop() throws Exception {
        launch();
        seed(10001, 1011, "1", 8, 30, 5);
        String id = held(0, "id");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The message format is reminder:<id>:<minutes>; the 4 minutes appear in the content text.
        push("reminder:" + id + ":4");
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("4' until it reaches Central Square", shadowOf(n).getContentText().toString());
        // The saved intent of the content PendingIntent must open the stop screen, which then
        // shows the stop's code.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityStop.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(ActivityStop.class, open).setup();
        Host.settle();
        assertTrue(Host.texts().contains("No. 1001"));

        nm.cancelAll();
        // commit() writes synchronously, so the service sees notifications turned off before the
        // next push.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_enabled", false).commit();
        push("reminder:" + id + ":4");
        assertEquals(0, shadowOf(nm).size());
    }

    /** Each day box sends its own day number, Sunday 1 to Saturday 7. */
    @Test
    public void dayBoxesSendDayNumbers() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        Stops stop = new Stops();
        stop.setSTOP_ID(10001);
        Routes route = new Routes();
        route.setROUTE_ID(1011);
        // Ordered Sunday to Saturday, so box i must yield day i + 1.
        int[] boxes = {R.id.checkbox_sunday, R.id.checkbox_monday, R.id.checkbox_tuesday, R.id.checkbox_wednesday,
                R.id.checkbox_thursday, R.id.checkbox_friday, R.id.checkbox_saturday};
        for (int box : boxes) {
            // A fresh form for each box, so each reminder carries exactly one day.
            Activity add = Robolectric.buildActivity(ActivityReminderAdd.class,
                    new Intent(app, ActivityReminderAdd.class).putExtra("route", route).putExtra("Stop", stop)).setup().get();
            add.findViewById(box).performClick();
            shadowOf(add).clickMenuItem(R.id.menu_add_reminder);
            Host.settle();
        }
        assertEquals(7, reminders().length());
        for (int i = 0; i < 7; i++) {
            assertEquals(String.valueOf(i + 1), held(i, "day"));
        }
    }

    /** The push's id picks the reminder and its minutes are shown; other actions, unknown ids and no message post nothing. */
    @Test
    public void pushMessageParts() throws Exception {
        launch();
        seed(10001, 1011, "1", 8, 30, 5);
        seed(10002, 2011, "2", 9, 0, 10);
        String first = held(0, "id");
        // Parsed so that an id that surely does not exist can be made by adding 1000.
        int second = Integer.parseInt(held(1, "id"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("reminder:" + second + ":7");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The title and text come from the second reminder, found by its id, not from the first
        // one seeded.
        assertEquals("Bus arriving: 24:University - Railway Station", shadowOf(n).getContentTitle().toString());
        assertEquals("7' until it reaches Town Hall", shadowOf(n).getContentText().toString());

        nm.cancelAll();
        // A different action prefix, an unknown id and a bundle with no message must each post
        // nothing.
        push("news:" + first + ":3");
        push("reminder:" + (second + 1000) + ":3");
        // data with no message, handed over as the push host's worker does
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("1234", new Bundle());
        assertEquals(0, shadowOf(nm).size());
    }

    // ---- the host's and the user's steps ----

    /** Delivers a push message as the push host does; waits until it is handled (the service logs). */
    private void push(String message) throws Exception {
        // Counts are taken before the start, so the loop waits for new log lines rather than
        // matching old ones.
        int received = logged("Message: " + message);
        int handled = logged("onEvent: onEvent ArrivalReminder");
        // The intent carries the action and the "from" and "message" extras of a push delivery;
        // startCommand uses flags 0 and start id 1.
        Robolectric.buildService(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234").putExtra("message", message)).create().startCommand(0, 1);
        boolean reminder = message.startsWith("reminder:");
        // Settles up to 100 times, until the message line appears once more and, for reminder
        // messages only, the event line too.
        for (int i = 0; i < 100 && (logged("Message: " + message) == received
                || reminder && logged("onEvent: onEvent ArrivalReminder") == handled); i++) {
            Host.settle();
        }
        // Exactly one new handled event for a reminder message and none for any other, so a stray
        // or double handling fails.
        assertEquals(handled + (reminder ? 1 : 0), logged("onEvent: onEvent ArrivalReminder"));
    }

    /** How often the push service has logged this line. */
    private static int logged(String line) {
        // Counts only exact matches under the service's log tag; this is 0 when nothing was
        // logged.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyGcmListenerService")) {
            if (item.msg.equals(line)) {
                count++;
            }
        }
        return count;
    }

    /** The intent that opens the add form for this stop's route, as a stop's sheet sends it. */
    private Intent form(int stopId, int routeId) {
        // Only the ids are set; all other stop and route fields keep their defaults.
        Stops stop = new Stops();
        stop.setSTOP_ID(stopId);
        Routes route = new Routes();
        route.setROUTE_ID(routeId);
        return new Intent(app, ActivityReminderAdd.class).putExtra("route", route).putExtra("Stop", stop);
    }

    /** Puts a reminder for this install's token on the server, as an add from elsewhere would. */
    private void seed(int stopId, int routeId, String days, int hour, int minute, int before) throws Exception {
        // System.nanoTime() makes each seed URL distinct; the path carries the token, 0, stop,
        // route, days, hour, minute and minutes before, in that order.
        server("arrivalReminder/u" + System.nanoTime() + "/" + LocalPrefs.getGCMToken(app) + "/0/" + stopId + "/"
                + routeId + "/" + days + "/" + hour + "/" + minute + "/" + before);
    }

    /** Taps a row of the navigation drawer. */
    private static void drawer(Activity home, int position) throws Exception {
        // The drawer fragment's view is the ListView itself; the position is also passed as the
        // row id.
        ListView drawer = (ListView) home.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, position, position);
        Host.settle();
    }

    /** Launches on Wi-Fi and runs the service the launch started, as the host runs services. */
    private Activity launch() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity home = Host.launch();
        Intent service = shadowOf(app).getNextStartedService();
        // The service class is read from the started intent, so whichever service the launch
        // queued is run; asSubclass throws if it is not an IntentService.
        Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName())
                .asSubclass(IntentService.class), service).create().handleIntent();
        return home;
    }

    /** The reminders the server holds for this install's token (reminderSelect). */
    private JSONArray reminders() throws Exception {
        // Fetches again on every call, so each assertion sees the server's current list.
        return new JSONArray(server("reminderSelect/" + LocalPrefs.getGCMToken(app)));
    }

    /** A field of the i-th reminder the server holds for this token. */
    private String held(int i, String field) throws Exception {
        // Every field key carries the mobileapp_arrival_reminder_ prefix; getString throws if the
        // field or index is missing.
        return reminders().getJSONObject(i).getString("mobileapp_arrival_reminder_" + field);
    }

    /**
     * The \A delimiter makes the whole body a single token; an empty body returns "". The try
     * block closes both the scanner and the stream.
     */
    private static String server(String call) throws Exception {
        try (InputStream in = new URL("http://transit-api.example/el/api/" + call + "/?a=1").openStream();
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
