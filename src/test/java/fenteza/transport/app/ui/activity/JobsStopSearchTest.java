/*
 * End-to-end Robolectric tests of the app from launch: the data update, the update alarm and its
 * service, the search box, a stop's arrivals and actions, and favourites. Each test sets the
 * network through Host, launches, drives views, settles the loopers and then checks views, started
 * intents and the database. The static helpers below do the typing, picking, tapping and counting,
 * and JobsStopSearchRulesTest reuses them. The server's own JSON is read back through server() so
 * expected values come from the same answers the screens show. After each test, serverClock clears
 * the fixed server clock and restores the device time zone.
 */
package fenteza.transport.app.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import adep.mobile.transport.R;
import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.receivers.UpdateAlarm;
import fenteza.transport.app.services.EsavlUpdater;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentSearchStops;
import stubs.host.Host;
import stubs.host.HostGeocoder;
import stubs.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 5 and 10 from the app's start: data update, search, a stop's arrivals, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class JobsStopSearchTest {

    /**
     * Captured when the test instance is built, before any test changes the default zone, so
     * serverClock can put it back.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void serverClock() {
        // Clearing the clock and restoring the zone keep one test's fixed time out of the next
        // test.
        StandInServer.setClock(null);
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Each call builds a new MyDatabase on the application context, through which the tests read
     * what the app stored.
     */
    static MyDatabase db() {
        return new MyDatabase(RuntimeEnvironment.getApplication());
    }

    /** Settles, and lets the short delays the app posts (drop-down, line pick) run. */
    static void settle() throws Exception {
        // Settle first so pending work posts its delayed messages, advance the main looper one
        // second to run them, then settle again for whatever those posted.
        Host.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.settle();
    }

    /**
     * The whole body is read as UTF-8 and parsed as a JSON array; try-with-resources closes the
     * stream even when parsing throws.
     */
    static JSONArray server(String call) throws Exception {
        try (InputStream in = new URL("http://transit-api.example/el/api/" + call + "/?a=1").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * For each server entry, the local LASTUPDATE under the same description must equal the
     * server's UV_LASTUPDATELONG, with the description as the failure message. A set missing
     * locally fails because local.get returns null; local sets the server lacks are not checked.
     */
    static void assertVersionsAreTheServers(MyDatabase db) throws Exception {
        Map<String, Long> local = new LinkedHashMap<>();
        for (UVersions v : db.getUVersions()) local.put(v.getDescr(), v.getLASTUPDATE());
        JSONArray sv = server("getUVersions");
        for (int i = 0; i < sv.length(); i++)
            assertEquals(sv.getJSONObject(i).getString("UV_DESCR"), (Long) sv.getJSONObject(i).getLong("UV_LASTUPDATELONG"),
                    local.get(sv.getJSONObject(i).getString("UV_DESCR")));
    }

    /** Counts of stops (type 4) and routes (type 2) that the search index reads from the database. */
    /** A launch on a later day, when the daily update check is due again. */
    static Activity launchNextDay() throws Exception {
        // The clock is not moved; only the stored check value is reset through LocalPrefs before
        // launching.
        LocalPrefs.setLongCheckForUpdateNUll(RuntimeEnvironment.getApplication());
        return Host.launch();
    }

    static int[] stopsAndRoutes(MyDatabase db) {
        int[] n = new int[2];
        // Type 4 counts into index 0 and every other type into index 1, so {25, 7} means 25 rows
        // of type 4 and 7 of all other types.
        for (SearchResults r : db.getSearchResults()) n[r.getType() == 4 ? 0 : 1]++;
        return n;
    }

    static List<String> suggestions(ActivityHome home) {
        List<String> out = new ArrayList<>();
        ListAdapter a = home.searchBox.getAdapter();
        // Keywords in adapter order; every item is cast to SearchResults.
        for (int i = 0; i < a.getCount(); i++) out.add(((SearchResults) a.getItem(i)).getKeyword());
        return out;
    }

    static List<String> type(ActivityHome home, String text) throws Exception {
        // Setting the text starts filtering; settle lets the filter and the drop-down's delayed
        // post finish before the adapter is read.
        home.searchBox.setText(text);
        settle();
        return suggestions(home);
    }

    static void pick(ActivityHome home, String keyword) throws Exception {
        home.searchBox.showDropDown();
        // Selects by the keyword's position among the current suggestions, so type must have been
        // called first to fill them.
        home.searchBox.setListSelection(suggestions(home).indexOf(keyword));
        home.searchBox.performCompletion();
        settle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        // A fresh row per position with no view to reuse, so each row shows the adapter's data as
        // it is now.
        for (int i = 0; i < lv.getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    static Intent tap(ListView lv, int position, android.app.Activity owner) {
        // The view, position and id passed are the same index; the returned intent is the next
        // activity the owner started, or null if none.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf(owner).getNextStartedActivity();
    }

    static ActivityStop openStop(Stops stop) throws Exception {
        // The stop goes in as the "Stop" extra; setup carries the activity through create, start
        // and resume, and the settle after it lets its loading finish.
        ActivityStop a = Robolectric.buildActivity(ActivityStop.class, new Intent().putExtra("Stop", stop)).setup().get();
        Host.settle();
        return a;
    }

    @Test
    public void updateFetchesEverySetOnceUnderItsDialogAndLoadsTheSearch() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        ActivityHome home = (ActivityHome) Host.launch();
        MaterialDialog progress = null;
        // The last MaterialDialog shown wins; if none was shown progress stays null and the next
        // line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MaterialDialog) progress = (MaterialDialog) d;
        assertEquals("Updating data", progress.getTitleView().getText().toString());
        // It was shown during the update and is closed once the update is done.
        assertFalse(progress.isShowing());
        MyDatabase db = db();
        assertVersionsAreTheServers(db);
        assertArrayEquals(new int[]{25, 7}, stopsAndRoutes(db));
        assertEquals(3, db.getMasterLine().size());
        assertEquals(3, db.getSchedulesCats(1).size());
        assertEquals(Arrays.asList("Market (1003)"), type(home, "market"));

        // nothing changed on the server: the next day's launch fetches no set (the stops stay deleted)
        db.getWritableDatabase().delete("Stops", null, null);
        ActivityHome again = (ActivityHome) launchNextDay();
        assertEquals(0, stopsAndRoutes(db)[0]);
        assertVersionsAreTheServers(db);
        assertNotNull(again.searchBox.getAdapter());

        // a set that does not go in keeps its old number, so the next day's launch fetches it again
        for (UVersions v : db.getUVersions())
            if (v.getDescr().equals("STOPS")) {
                // One more than the stored STOPS number makes that set differ from the server's.
                v.setLASTUPDATE(v.getLASTUPDATE() + 1);
                db.updateUVersions(v);
            }
        // The trigger aborts every insert into Stops, so the STOPS set cannot be stored on this
        // launch.
        db.getWritableDatabase().execSQL("CREATE TRIGGER full BEFORE INSERT ON Stops BEGIN SELECT RAISE(ABORT, 'full'); END");
        launchNextDay();
        // With the trigger gone, this launch fetches STOPS again and stores all 25, which shows
        // the failed launch left its number unchanged.
        db.getWritableDatabase().execSQL("DROP TRIGGER full");
        launchNextDay();
        assertEquals(25, stopsAndRoutes(db)[0]);
        assertVersionsAreTheServers(db);
    }

    /** The service variant: its alarm starts the update service, which stops when its check fails; cancel ends the alarm. */
    @Test
    public void updateAlarmStartsTheUpdateServiceThatStopsWhenOffline() throws Exception {
        // Network type -1, so the service's check cannot succeed.
        Host.network(-1);
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        UpdateAlarm alarm = new UpdateAlarm();
        alarm.SetAlarm(app);
        // The scheduled alarm is fired by hand; settling then lets the receiver start the service.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        Host.settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, EsavlUpdater.class), started.getComponent());
        // The service is built from the intent the alarm started and given one start command with
        // flags 0 and start id 1.
        EsavlUpdater service = Robolectric.buildService(EsavlUpdater.class, started).create().startCommand(0, 1).get();
        // At most 20 settles, ending early once the service stops itself, so a service that never
        // stops fails the test instead of hanging it.
        for (int i = 0; i < 20 && !shadowOf(service).isStoppedBySelf(); i++) Host.settle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        alarm.CancelAlarm(app);
        // After CancelAlarm nothing is left scheduled.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void searchFindsStopsByNameAndCodeLinesAndAddressesAndKeepsRecents() throws Exception {
        HostGeocoder.add("12 Harbour Quay, Port Town", 37.9432, 23.6475);
        Host.network(ConnectivityManager.TYPE_WIFI);
        ActivityHome home = (ActivityHome) Host.launch();
        home.findViewById(R.id.search_icon).performClick();
        settle();
        // A name prefix and the stop code in its title both find the same stop.
        assertEquals(Arrays.asList("Market (1003)"), type(home, "mark"));
        assertEquals(Arrays.asList("Market (1003)"), type(home, "1003"));
        assertEquals(Arrays.asList("10: Centre - Harbour (Central Square - Harbour)", "10: Centre - Harbour (Harbour - Central Square)",
                "10Β: Centre - Harbour (via Hospital) (Central Square - Harbour)",
                "10Β: Centre - Harbour (via Hospital) (Harbour - Central Square)"), type(home, "10"));

        // a stop: the search results screen, then the stop
        type(home, "mark");
        // Picking a stop opens FragmentSearchStops in the container with that one stop, and
        // tapping its row starts ActivityStop carrying stop 10003.
        pick(home, "Market (1003)");
        Fragment results = home.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(results instanceof FragmentSearchStops);
        ListView stops = results.getView().findViewById(R.id.listView_stops);
        assertEquals(1, stops.getAdapter().getCount());
        Intent open = tap(stops, 0, home);
        assertEquals(ActivityStop.class.getName(), open.getComponent().getClassName());
        assertEquals(10003, ((Stops) open.getParcelableExtra("Stop")).getSTOP_ID());

        // an address: the stops near it, nearest first
        home.findViewById(R.id.search_icon).performClick();
        assertEquals(Arrays.asList("12 Harbour Quay, Port Town"), type(home, "harbour q"));
        pick(home, "12 Harbour Quay, Port Town");
        stops = home.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listView_stops);
        // Eight stops are listed with 10009 first, and the last text Host recorded gives the count
        // and distance.
        assertEquals(8, stops.getAdapter().getCount());
        assertEquals(10009, ((Stops) stops.getAdapter().getItem(0)).getSTOP_ID());
        assertEquals("8 stops within 6.36 km.", Host.texts().get(Host.texts().size() - 1));

        // a line: its timetable
        home.findViewById(R.id.search_icon).performClick();
        type(home, "10");
        pick(home, "10: Centre - Harbour (Central Square - Harbour)");
        // Picking a line opens no list; it starts ActivityRouteDetail straight away with the
        // "showTimetables" action and master line "10".
        open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityRouteDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("showTimetables", open.getStringExtra("actionToTake"));
        assertEquals("10", ((MasterLine) open.getParcelableExtra("showTimetables")).getCode());

        // empty text: the recent searches, newest first
        home.findViewById(R.id.search_icon).performClick();
        settle();
        // Empty text lists the three picks above in reverse order: the line, then the address,
        // then the stop.
        assertEquals(Arrays.asList("10: Centre - Harbour (Central Square - Harbour)", "12 Harbour Quay, Port Town", "Market (1003)"),
                suggestions(home));
    }

    @Test
    public void stopShowsTheServersArrivalsSoonestFirstThenTimetableAndItsActions() throws Exception {
        // the server's answers at a fixed weekday moment; the app reads the minutes as given
        ZoneId zone = ZoneId.systemDefault();
        // A fixed server clock so the arrival minutes below come out the same on every run.
        StandInServer.setClock(Clock.fixed(LocalDateTime.of(2026, 12, 2, 5, 20).atZone(zone).toInstant(), zone));
        // the device's local time 05:20 too, so that its timetable has departures left today
        ActivityRouteDetailTest.localTime(5, 20);
        Host.network(ConnectivityManager.TYPE_WIFI);
        Host.launch();
        MyDatabase db = db();
        ActivityStop stop = openStop(db.getStop(10003));
        // each route's minutes as the server gives them ("first | later"), the soonest route first
        Map<Integer, String> byRoute = new LinkedHashMap<>();
        // Builds the expected text per route from the server's own answer, in the order routes
        // first appear.
        JSONArray arrivals = server("getStopArrivals/10003");
        for (int i = 0; i < arrivals.length(); i++)
            byRoute.merge(arrivals.getJSONObject(i).getInt("route_code"), String.valueOf(arrivals.getJSONObject(i).getInt("btime2")),
                    (x, y) -> x + (x.contains("|") ? ", " : " | ") + y);
        List<String> served = new ArrayList<>();
        for (Map.Entry<Integer, String> e : byRoute.entrySet()) served.add(e.getKey() + "=" + e.getValue());
        assertEquals(Arrays.asList("1011=15 | 27, 51", "1021=39", "1012=42 | 54"), served);

        ListView lv = stop.findViewById(R.id.listView_routes);
        List<View> rows = rows(lv);
        // Four rows: the three routes with arrivals plus one route with none.
        assertEquals(4, rows.size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            shown.add(((Routes) lv.getItemAtPosition(i)).getROUTE_ID() + "=" + text(rows.get(i), R.id.first_arrival_time)
                    + (rows.get(i).findViewById(R.id.arrival_time).getVisibility() == View.VISIBLE ? " | " + text(rows.get(i), R.id.arrival_time) : ""));
        assertEquals(served, shown);
        // the route with no arrival shows its next timetable departure
        assertEquals(1022, ((Routes) lv.getAdapter().getItem(3)).getROUTE_ID());
        assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.next_departures).getVisibility());
        // A time as two digits, a colon and two digits, optionally followed by "(10)".
        assertTrue(text(rows.get(3), R.id.next_departures).matches("\\d\\d:\\d\\d(\\(10\\))?"));
        // that row reused for a route with no departure left shows none
        ((Routes) lv.getAdapter().getItem(3)).setNEXT_DEPARTURES(new ArrayList<>());
        assertEquals("", text(lv.getAdapter().getView(3, rows.get(3), lv), R.id.next_departures));
        // Hour of one or two digits, then ':' or '.', then two digits and anything after.
        assertTrue(text(stop.getWindow().getDecorView(), R.id.arrivals_update_time).matches("\\d{1,2}[:.]\\d\\d.*"));

        shadowOf(stop).clickMenuItem(R.id.add_fav);
        assertTrue(db.getStop(10003).isFavorite());
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // The same menu item toggles: the first click starred the stop, this second one clears it.
        shadowOf(stop).clickMenuItem(R.id.add_fav);
        assertFalse(db.getStop(10003).isFavorite());

        // the route's sheet: bus positions, a reminder, the timetable
        Map<Integer, Intent> started = new LinkedHashMap<>();
        // For each of the first three sheet entries, tap the first route row (1011) to open the
        // bottom sheet, then tap the entry.
        for (int item = 0; item < 3; item++) {
            lv.performItemClick(rows.get(0), 0, 0);
            Host.settle();
            AdapterView<?> sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
            int id = ((MenuItem) sheet.getItemAtPosition(item)).getItemId();
            sheet.performItemClick(sheet.getAdapter().getView(item, null, sheet), item, sheet.getItemIdAtPosition(item));
            settle();
            // Intents are keyed by the entry's menu id, so the checks below hold whatever order
            // the sheet lists them in.
            started.put(id, shadowOf(stop).getNextStartedActivity());
        }
        Intent bus = started.get(R.id.show_bus_locs);
        assertEquals(ActivityRouteDetail.class.getName(), bus.getComponent().getClassName());
        assertEquals("showBusLocations", bus.getStringExtra("actionToTake"));
        assertEquals(1011, ((Routes) bus.getParcelableExtra("Route")).getROUTE_ID());
        assertEquals(10003, ((Stops) bus.getParcelableExtra("Stop")).getSTOP_ID());
        Intent reminder = started.get(R.id.add_reminder);
        assertEquals(ActivityReminderAdd.class.getName(), reminder.getComponent().getClassName());
        assertEquals(1011, ((Routes) reminder.getParcelableExtra("route")).getROUTE_ID());
        Intent timetable = started.get(R.id.show_line_departs);
        assertEquals("showTimetables", timetable.getStringExtra("actionToTake"));
        assertEquals("10", ((MasterLine) timetable.getParcelableExtra("showTimetables")).getCode());
    }

    /** A stop's screen paused while its routes load lists them once it is back. */
    @Test
    public void stopPausedWhileItsRoutesLoadListsThemOnResume() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Host.launch();
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now wait in this executor until runAll, so the test decides when background
        // loading runs relative to pause and resume.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ActivityStop> stop = Robolectric.buildActivity(ActivityStop.class,
                new Intent().putExtra("Stop", db().getStop(10003))).setup();
        // Runs the loading that setup queued.
        background.runAll();
        Host.settle();
        // Pausing and resuming queues more work, which the second runAll runs; the list must still
        // end with all four routes.
        stop.pause().resume();
        background.runAll();
        Host.settle();
        ListView lv = stop.get().findViewById(R.id.listView_routes);
        assertNotNull(lv.getAdapter());
        assertEquals(4, lv.getAdapter().getCount());
    }

    /** A stop row's map button opens the map and the row still shows its arrivals. */
    @Test
    public void stopRowMapButtonKeepsTheRowsArrivals() throws Exception {
        // A stop built by hand with one route holding one arrival, so the adapter is tested
        // without the database.
        Routes route = new Routes();
        route.setLINE_CODE("10");
        route.getRoute_Arrivals().add(new Arrivals(1, 7));
        Stops stop = new Stops();
        stop.getArrivingRoutes().add(route);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        AdapterListViewStops adapter = new AdapterListViewStops(RuntimeEnvironment.getApplication(),
                R.layout.rowlist_favorite_stop, Arrays.asList(stop), null, null);
        View row = adapter.getView(0, null, parent);
        row.findViewById(R.id.show_loc).performClick();
        // The map button starts ActStopsMap through the application context.
        assertEquals(ActStopsMap.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Binding the same row again after the click still shows the arrivals container.
        assertEquals(View.VISIBLE, adapter.getView(0, row, parent).findViewById(R.id.arrivals_container).getVisibility());
    }

    @Test
    public void favouritesListTheStarredStopsInTheDrawerAndOnHome() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        ActivityHome home = (ActivityHome) Host.launch();
        MyDatabase db = db();
        // Two stops starred through their own screens' menu.
        for (int id : new int[]{10003, 10009}) shadowOf(openStop(db.getStop(id))).clickMenuItem(R.id.add_fav);

        ListView drawer = (ListView) home.getmNavigationDrawerFragment().getView();
        // The drawer's entry at position 6, which this test expects to open the favourites list.
        drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 6);
        Host.settle();
        ListView list = home.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listView_stops);
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(text(row, R.id.row_name));
        // Compared as sets because the list's order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Harbour", "Market")), new HashSet<>(names));
        int harbour = names.indexOf("Harbour");
        assertEquals(10009, ((Stops) tap(list, harbour, home).getParcelableExtra("Stop")).getSTOP_ID());

        // home: the slide-up panel shows the same stops
        home.onBackPressed();
        Host.settle();
        FragmentHome fh = (FragmentHome) home.getFragmentManager().findFragmentById(R.id.container);
        fh.favoritesSlidingLayer.expandPanel();
        // Frames run so the panel's expansion completes before its list is read.
        Host.frames(home);
        Host.settle();
        ListView panel = fh.getView().findViewById(R.id.favorites_listStops);
        assertEquals(2, panel.getAdapter().getCount());
        // Finds Market's position, whichever of the two rows it occupies.
        int market = ((Stops) panel.getAdapter().getItem(0)).getSTOP_ID() == 10003 ? 0 : 1;
        assertEquals(10003, ((Stops) tap(panel, market, home).getParcelableExtra("Stop")).getSTOP_ID());
    }
}
