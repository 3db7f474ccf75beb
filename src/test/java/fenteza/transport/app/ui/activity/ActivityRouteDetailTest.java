/*
 * Robolectric tests that start the app on Wi-Fi against StandInServer and drive
 * ActivityRouteDetail, ActivityStop, ActRouteMap and FragmentRoute. They cover timetable
 * categories and the next-departure mark, route stop lists in both directions, map markers and
 * polylines, and bus markers that move as the server clock advances. The helpers chain the
 * screens: openLine launches home once per test and reuses it, start runs each started intent
 * through setup, and busPositions walks from a stop through the route sheet to the bus map.
 * localTime and StandInServer.setClock change process-wide state, so tearDown restores both. The
 * last two tests call MyDatabase and FraRouteTimetables directly.
 */
package fenteza.transport.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import adep.mobile.transport.R;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.fragment.FraRouteTimetables;
import fenteza.transport.app.ui.fragment.FragmentRoute;
import fenteza.transport.app.ui.fragment.FragmentSelectMasterLine;
import stubs.host.Host;
import stubs.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-9 from the app's start on the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class ActivityRouteDetailTest {

    /**
     * Stop names of route 1011 in list order. Reversed, they are what the stops list and the route
     * map show for the second direction.
     */
    private static final List<String> ROUTE_1011 = Arrays.asList("Central Square", "Town Hall", "Market", "Schools",
            "Olive Square", "Stadium", "Shipyards", "Customs House", "Harbour");
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityHome home;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Clears any fixed clock a job9 test set, so later tests see the server's normal clock.
        StandInServer.setClock(null);
    }

    /** Drawer item -> master line list -> the line at row: the route detail screen it starts. */
    private ActivityRouteDetail openLine(int drawer, int row) throws Exception {
        // home is created at most once per test instance; job6 calls openLine three times on the
        // same activity and drawer.
        if (home == null) {
            Host.network(ConnectivityManager.TYPE_WIFI);
            home = (ActivityHome) Host.launch();
        }
        ListView menu = (ListView) home.getmNavigationDrawerFragment().getView();
        // A null view is enough here: the drawer's click handler uses only the position.
        menu.performItemClick(null, drawer, drawer);
        Host.settle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentSelectMasterLine);
        ListView lines = (ListView) home.findViewById(R.id.listView_stops);
        lines.performItemClick(null, row, row);
        // The line row starts ActivityRouteDetail; start checks the intent's component and brings
        // that activity up.
        return start(ActivityRouteDetail.class, shadowOf(home).getNextStartedActivity());
    }

    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) throws Exception {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs the whole create-to-resume lifecycle, and settle lets the activity's posted
        // and loader work finish.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Host.settle();
        return activity;
    }

    /** A stop of the line's stops tab -> ActivityStop -> the route's sheet -> "Bus positions". */
    private ActivityRouteDetail busPositions(ActivityRouteDetail detail, int row, int routeId) throws Exception {
        ((ListView) detail.findViewById(R.id.listView_stops)).performItemClick(null, row, row);
        ActivityStop stop = start(ActivityStop.class, shadowOf(detail).getNextStartedActivity());
        ListView stopRoutes = (ListView) stop.findViewById(R.id.listView_routes);
        List<Routes> through = items(stopRoutes);
        // Clicks the row whose route has the given id; the sheet this opens is then the latest
        // dialog.
        for (int i = 0; i < through.size(); i++) if (through.get(i).getROUTE_ID() == routeId) stopRoutes.performItemClick(null, i, i);
        Host.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The predicate accepts any view, so this is the first GridView in the sheet's window.
        GridView grid = Host.find(sheet.getWindow().getDecorView(), GridView.class, any -> true);
        List<MenuItem> actions = items(grid);
        // The grid's items are MenuItems; the one with id show_bus_locs is clicked.
        for (int i = 0; i < actions.size(); i++) if (actions.get(i).getItemId() == R.id.show_bus_locs) grid.performItemClick(null, i, i);
        Host.settle();
        ActivityRouteDetail buses = start(ActivityRouteDetail.class, shadowOf(stop).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the stops are drawn 100 ms after the route
        Host.settle();
        return buses;
    }

    private static List<String> stopMarkers(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // Only titled markers are collected; the job9 tests count untitled markers as buses. An
        // asterisk marks a stop whose info window is open, as in "Olive Square*".
        for (Marker m : map.getMarkers()) if (m.getTitle() != null) titles.add(m.getTitle() + (m.isInfoWindowShown() ? "*" : ""));
        return titles;
    }

    /** The map that the app got from the MapView in this window. */
    private static GoogleMap map(View window) {
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda. Idling the main looper lets the callback run before the value is returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) window.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    private static <T> List<T> items(AdapterView<?> list) {
        List<T> out = new ArrayList<>();
        // The cast is unchecked; callers name the item type, and a wrong one fails only when an
        // element is used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((T) list.getAdapter().getItem(i));
        return out;
    }

    private static List<String> stopNames(ListView stops) {
        List<String> names = new ArrayList<>();
        for (RouteStop rs : ActivityRouteDetailTest.<RouteStop>items(stops)) names.add(rs.getStop().getSTOP_DESCR());
        return names;
    }

    /** Sets the device's zone so that its local time is hh:mm now. */
    static void localTime(int hh, int mm) {
        // The offset is the target minute of the day minus the current UTC minute, mod 1440, then
        // shifted into -719..720. Example: for 12:11 at 22:00 UTC, 731 - 1320 = -589, floorMod
        // gives 851, 851 > 720 gives -589 min (-9:49), and 22:00 - 9:49 = 12:11. Seconds are
        // ignored.
        int offset = Math.floorMod(hh * 60 + mm - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((offset > 720 ? offset - 1440 : offset) * 60)));
    }

    @Test
    public void job6_drawerOpensTheMasterLinesAndALineOnTheTabItNames() throws Exception {
        // Each pair is a drawer position and the pager tab it must open on: 2 to tab 2 (Bus
        // positions), 3 to tab 1 (Stops), 5 to tab 0 (Timetables).
        int[][] drawerTab = {{2, 2}, {3, 1}, {5, 0}};
        for (int[] dt : drawerTab) {
            ActivityRouteDetail detail = openLine(dt[0], 1);
            ListView lines = (ListView) home.findViewById(R.id.listView_stops);
            List<String> codes = new ArrayList<>();
            for (MasterLine ml : ActivityRouteDetailTest.<MasterLine>items(lines)) codes.add(ml.getCode());
            assertEquals(Arrays.asList("10", "24", "40"), codes);
            assertEquals(2, ((SectionIndexer) lines.getAdapter()).getPositionForSection(4));
            // Row 1 of the master lines, coded "24", titles the detail screen.
            assertEquals("24: University - Railway Station", detail.getTitle().toString());
            assertEquals(dt[1], detail.pager.getCurrentItem());
            assertEquals(Arrays.asList("Timetables", "Stops", "Bus positions"), Arrays.asList(
                    detail.pager.getAdapter().getPageTitle(0), detail.pager.getAdapter().getPageTitle(1),
                    detail.pager.getAdapter().getPageTitle(2)));
        }
    }

    @Test
    public void job7_timetableShowsTodaysCategoryBothDirectionsAndMarksTheNextDeparture() throws Exception {
        localTime(12, 11); // no departure of line 24 falls within minutes of this, on any day
        ActivityRouteDetail detail = openLine(5, 1);
        Spinner cats = (Spinner) detail.findViewById(R.id.spinner_cats);
        // The day is read after localTime has moved the zone, so it is the day the app sees. The
        // category selected by default must be that day's.
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        SchedulesCats today = (SchedulesCats) cats.getSelectedItem();
        assertEquals(dow == Calendar.SUNDAY ? "Sunday" : dow == Calendar.SATURDAY ? "Saturday" : "Weekdays", today.getSdc_desc());
        assertEquals(1, today.getCd());
        // Three categories are offered in all; today's is selected and is the one with getCd 1.
        assertEquals(3, cats.getAdapter().getCount());
        ListView from = (ListView) detail.findViewById(R.id.list_fromScheds);
        ListView to = (ListView) detail.findViewById(R.id.list_toScheds);
        List<String> before = assertNextMarked(from, today);
        // The two directions must not list identical times.
        assertNotEquals(before, assertNextMarked(to, today));

        // Choosing another category reloads the lists. Its rows must carry the new code, and the
        // from-times must differ from today's.
        cats.setSelection(1);
        Host.settle();
        SchedulesCats other = (SchedulesCats) cats.getSelectedItem();
        assertNotEquals(today.getSdc_code(), other.getSdc_code());
        assertNotEquals(before, assertNextMarked(from, other));
    }

    /** The direction's departures, all of the category, in order, the first one later than now marked and scrolled to. */
    private static List<String> assertNextMarked(ListView list, SchedulesCats cat) {
        // Formatted in the default zone, which localTime has just set.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        List<String> times = new ArrayList<>();
        int next = -1;
        for (Schedules s : ActivityRouteDetailTest.<Schedules>items(list)) {
            assertEquals(cat.getSdc_code(), s.getSdc_code());
            // A string comparison orders zero-padded HH:mm times correctly. A strict less-than
            // also rejects two equal neighbouring starts.
            assertTrue(times.isEmpty() || times.get(times.size() - 1).compareTo(s.getSde_start1()) < 0);
            if (s.isNext()) {
                // At most one row may carry the next mark.
                assertEquals(-1, next);
                next = times.size();
            }
            times.add(s.getSde_start1());
        }
        // If no row is marked, next stays -1 and get(-1) throws, so each list checked here must
        // have a departure later than now.
        assertTrue(times.get(next).compareTo(now) > 0);
        // The marked row is the first one later than now: the row before it, if any, is earlier.
        assertTrue(next == 0 || times.get(next - 1).compareTo(now) < 0);
        // The list must be scrolled so that the marked row is the first visible one.
        assertEquals(next, list.getFirstVisiblePosition());
        return times;
    }

    @Test
    public void job8_routeStopsListTheChosenDirectionAndOpenTheStopAndTheRouteMap() throws Exception {
        ActivityRouteDetail detail = openLine(3, 0);
        Spinner routes = (Spinner) detail.findViewById(R.id.spinner_directions);
        ListView stops = (ListView) detail.findViewById(R.id.listView_stops);
        // The first direction, route 1011, is selected by default, out of two.
        assertEquals(1011, ((Routes) routes.getSelectedItem()).getROUTE_ID());
        assertEquals(2, routes.getAdapter().getCount());
        assertEquals(ROUTE_1011, stopNames(stops));

        routes.setSelection(1);
        Host.settle();
        List<String> back = new ArrayList<>(ROUTE_1011);
        Collections.reverse(back);
        assertEquals(back, stopNames(stops));

        // Row 2 of the reversed list (Harbour, Customs House, Shipyards) is Shipyards, which the
        // started ActivityStop receives as its parcelable "Stop" extra.
        stops.performItemClick(null, 2, 2);
        Intent stop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityStop.class.getName(), stop.getComponent().getClassName());
        assertEquals("Shipyards", ((Stops) stop.getParcelableExtra("Stop")).getSTOP_DESCR());

        shadowOf(detail).clickMenuItem(R.id.map_view);
        ActRouteMap routeMap = start(ActRouteMap.class, shadowOf(detail).getNextStartedActivity());
        GoogleMap map = map(routeMap.getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        // The map's markers follow the stop order of the direction chosen in the spinner, so the
        // second direction carries over to the map.
        assertEquals(back, titles);
        assertEquals(1, map.getPolylines().size());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The polyline has more points than stops, and it starts on the first stop marker and ends
        // on the last.
        assertTrue(line.size() > back.size());
        assertEquals(map.getMarkers().get(0).getPosition(), line.get(0));
        assertEquals(map.getMarkers().get(back.size() - 1).getPosition(), line.get(line.size() - 1));
    }

    /**
     * A route found by the search opens the routes screen with its timetable panel; opened, it brings
     * the route's schedule categories. The line placeholder leaves no route, and nothing to fetch.
     */
    @Test
    public void searchedRouteShowsItsTimetablePanel() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        home = (ActivityHome) Host.launch();
        SearchResults found = new SearchResults();
        found.setLine_Code(101);
        found.setRoute_Code(1011);
        home.searchResult = found;
        home.changeFragment(5);
        Host.settle();
        FragmentRoute route = (FragmentRoute) home.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(ROUTE_1011, stopNames((ListView) home.findViewById(R.id.listView_stops)));
        assertEquals(100, route.timetablesSlidingLayer.getPanelHeight());
        Spinner lines = (Spinner) home.findViewById(R.id.spinner_lines);
        // Row 0 of the lines spinner is the placeholder the doc comment describes.
        lines.setSelection(0);
        Host.settle();
        route.timetablesSlidingLayer.expandPanel();
        Host.frames(home);
        Host.settle();
        assertNull(route.getSelectedRoute());

        // The panel is collapsed before the line changes, so the next expand is a fresh opening
        // that loads categories.
        route.timetablesSlidingLayer.collapsePanel();
        Host.frames(home);
        lines.setSelection(1);
        Host.settle();
        route.timetablesSlidingLayer.expandPanel();
        Host.frames(home);
        Host.settle();
        // Line row 1 gives three schedule categories in the panel's spinner.
        assertEquals(3, ((Spinner) home.findViewById(R.id.spinner_cats)).getAdapter().getCount());
    }

    /** Offline, line 24's bus map shows the card; its Update button, back online, brings the buses. */
    @Test
    public void job9_offlineTheBusMapShowsTheCardAndItsUpdateBringsTheBuses() throws Exception {
        ZoneId here = ZoneId.systemDefault();
        // The server answers as at a fixed 12:10 local time, so the buses it reports do not depend
        // on when the test runs.
        StandInServer.setClock(Clock.fixed(LocalDateTime.of(2025, 1, 15, 12, 10).atZone(here).toInstant(), here));
        Host.network(ConnectivityManager.TYPE_WIFI);
        home = (ActivityHome) Host.launch();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi info is saved before it is cleared, so the same object can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        // The connection drops after the app has started online, so only the opening of the line
        // sees no network.
        network.setActiveNetworkInfo(null);
        ActivityRouteDetail detail = openLine(2, 1);
        GoogleMap map = map(detail.findViewById(R.id.pager));
        assertTrue(Host.texts().contains(detail.getString(R.string.no_internet_fragment_home)));
        assertTrue(stopMarkers(map).size() > 0);
        // Offline, every marker is a titled stop and none is a bus.
        assertEquals(stopMarkers(map).size(), map.getMarkers().size());

        network.setActiveNetworkInfo(wifi);
        Host.button(detail.getString(R.string.update)).performClick();
        Host.settle();
        // Once Update has run online, untitled bus markers add to the stop markers.
        assertTrue(map.getMarkers().size() > stopMarkers(map).size());
    }

    /** Turned, line 24's bus map draws its route again. */
    @Test
    public void job9_theBusMapDrawsTheRouteAgainWhenTurned() throws Exception {
        ActivityRouteDetail detail = openLine(2, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> drawn = stopMarkers(map(detail.findViewById(R.id.pager)));
        assertFalse(drawn.isEmpty());
        // A second controller built from the same intent is recreated, as on rotation. Its map
        // must show the same titled markers in the same order, including the open info-window
        // mark.
        ActivityController<ActivityRouteDetail> turned = Robolectric.buildActivity(ActivityRouteDetail.class, detail.getIntent()).setup();
        Host.settle();
        turned.recreate();
        Host.settle();
        // The stops are drawn 100 ms after the route, so the looper is idled a full second before
        // reading markers.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(drawn, stopMarkers(map(turned.get().findViewById(R.id.pager))));
    }

    @Test
    public void job9_busLocationsFromAStopShowTheRouteItsStopsAndTheRunningBusesMoving() throws Exception {
        ZoneId here = ZoneId.systemDefault(); // a Wednesday at 12:10: a bus of 10B runs back to Central Square
        StandInServer.setClock(Clock.fixed(LocalDateTime.of(2025, 1, 15, 12, 10).atZone(here).toInstant(), here));
        // Olive Square on 10's first route (a device's spinner reports the preselection after layout)
        ActivityRouteDetail buses = busPositions(openLine(3, 0), 4, 1011);
        assertEquals(101, ((Lines) ((Spinner) buses.findViewById(R.id.spinner_lines)).getSelectedItem()).getLINE_ID());
        assertEquals(1011, ((Routes) ((Spinner) buses.findViewById(R.id.spinner_directions)).getSelectedItem()).getROUTE_ID());
        List<String> olive = new ArrayList<>(ROUTE_1011);
        // Index 4 of route 1011 is Olive Square, the stop that was opened, so its info window is
        // open.
        olive.set(4, "Olive Square*");
        assertEquals(olive, stopMarkers(map(buses.findViewById(R.id.pager))));

        // Row 2 of route 1011 is Market; from there the sheet of route 1022 is used, and "Market*"
        // appears in its marker list.
        buses = busPositions(openLine(3, 0), 2, 1022);
        // Opened for bus positions, the pager is on tab 2.
        assertEquals(2, buses.pager.getCurrentItem());
        assertEquals(102, ((Lines) ((Spinner) buses.findViewById(R.id.spinner_lines)).getSelectedItem()).getLINE_ID());
        assertEquals(1022, ((Routes) ((Spinner) buses.findViewById(R.id.spinner_directions)).getSelectedItem()).getROUTE_ID());
        GoogleMap map = map(buses.findViewById(R.id.pager));
        assertEquals(1, map.getPolylines().size());
        List<String> stopsShown = stopMarkers(map);
        List<LatLng> before = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (m.getTitle() == null) before.add(m.getPosition());
        assertEquals(Arrays.asList("Harbour", "Customs House", "Shipyards", "Stadium", "Olive Square", "Medical Centre",
                "Hospital", "Market*", "Town Hall", "Central Square"), stopsShown);
        assertFalse(before.isEmpty());

        // The server clock and the main looper both advance ten seconds, so work the app schedules
        // within that time runs against the later server time.
        StandInServer.setClock(Clock.offset(StandInServer.getClock(), Duration.ofSeconds(10)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.settle();
        List<LatLng> after = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (m.getTitle() == null) after.add(m.getPosition());
        assertEquals(before.size(), after.size());
        // Each bus marker must stand at a new position, while the number of buses stays the same.
        for (LatLng p : after) assertFalse(before.contains(p));
        // The stop markers are unchanged: the total is still stops plus buses.
        assertEquals(stopsShown.size() + after.size(), map.getMarkers().size());
    }

    @Test
    public void categoriesOfTheDayComeFirstAndTheOtherDaysFollow() {
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.insertOrUpdateSchedCats("(1,'Weekdays','Weekdays','0111110','111111111111'),"
                + "(2,'Saturday','Saturday','0000001','111111111111'),(3,'Sunday','Sunday','1000000','111111111111')"));
        assertTrue(db.insertOrUpdateSchedLineCats("(5,1,'111111111111'),(5,2,'111111111111'),(5,3,'111111111111')"));
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String today = dow == Calendar.SUNDAY ? "Sunday" : dow == Calendar.SATURDAY ? "Saturday" : "Weekdays";
        List<String> names = new ArrayList<>();
        List<Integer> valid = new ArrayList<>();
        for (SchedulesCats c : db.getSchedulesCats(5)) {
            names.add(c.getSdc_desc());
            valid.add(c.getCd());
        }
        // The database is closed before the asserts, so a failing assert does not leave it open.
        db.close();
        assertEquals(today, names.get(0));
        assertEquals(new HashSet<>(Arrays.asList("Weekdays", "Saturday", "Sunday")), new HashSet<>(names));
        // Only the first entry, today's category, has getCd 1; the other days follow with 0.
        assertEquals(Arrays.asList(1, 0, 0), valid);
    }

    @Test
    public void afterTheDaysLastDepartureNoRowIsMarkedNext() {
        // At 12:00 local, all three starts (05:30, 06:00, 11:30) are already past.
        localTime(12, 0);
        List<Schedules> scheds = new ArrayList<>();
        for (String t : new String[]{"05:30", "06:00", "11:30"}) {
            Schedules s = new Schedules();
            s.setSde_start1(t);
            scheds.add(s);
        }
        // scrollToNextTimeOfDay sets the isNext flags on the rows. A new, detached ListView is
        // enough, since only the flags are checked.
        new FraRouteTimetables().scrollToNextTimeOfDay(scheds, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(scheds.get(0).isNext(), scheds.get(1).isNext(), scheds.get(2).isNext()));
    }
}
