/*
 * Robolectric tests that open MyDatabase on the running application, fill it through the
 * insertOrUpdate methods with comma-joined parenthesised tuples, and check what the query methods
 * return. They cover data-set versions, stops, routes, route stops, paged nearby stops,
 * timetables, search, recent searches and favourites. Each test gets a new MyDatabase in setUp and
 * closes it in tearDown. Most tests first call update() to load one small line, and the exact
 * counts they assert (six search results, two routes at stop 2) depend on that data alone.
 */
package fenteza.transport.app.model.data;

import android.location.Location;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.UVersions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MyDatabase on the shipped data7.db as a fresh install opens it, filled by the data update
 * with VALUES lists in the server's form, read the way the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    /**
     * Captured when the test instance is built, before any test moves the process-wide default
     * zone, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MyDatabase db;

    @Before
    public void setUp() {
        db = new MyDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
        // TimeZone.setDefault affects the whole JVM, and stopShowsTheNextTimetableDeparture
        // changes it, so later tests would otherwise run in a shifted zone.
        TimeZone.setDefault(zone);
    }

    /** Line 040 of master line 7: route 100 runs stops 1, 2, 3 and route 101 back; stop 4 is on no route. */
    private void update() {
        // Each insert returns true on success, so a rejected tuple list fails here rather than
        // showing up later as an empty query.
        assertTrue(db.insertOrUpdateMASTERLINES("(7,'040','Akadimia - Pireas','Akadimia - Pireas',0)"));
        assertTrue(db.insertOrUpdateMASTERLINESDetails("(1,7,10,1)"));
        assertTrue(db.insertOrUpdateLines("(10,'040','Akadimia - Pireas','Akadimia - Pireas',"
                + "100,101,100,101,100,101,100,101,100,101,100,101,100,101)"));
        assertTrue(db.insertOrUpdateRoutes("(100,10,'To Pireas','To Pireas',1,9.5),(101,10,'To Akadimia','To Akadimia',2,9.4)"));
        // In these stop tuples longitude comes before latitude; getStop(2) reads 37.984 back as
        // STOP_LAT and 23.728 as STOP_LNG.
        assertTrue(db.insertOrUpdateStops(
                "(1,'101','Akadimia','Akadimia','Panepistimiou','Panepistimiou',90,23.735,37.980,0,1,'|Pireas','|Pireas'),"
                + "(2,'102','Omonia','Omonia','Athinas','Athinas',180,23.728,37.984,0,0,'|Pireas','|Pireas'),"
                + "(3,'103','Pireas','Pireas','Akti','Akti',270,23.643,37.948,0,0,'|Akadimia','|Akadimia'),"
                + "(4,'104','Depot','Depot','Akti','Akti',0,23.644,37.949,0,0,'','')"));
        // The tuples are given out of order (13 before 11 and 12), so
        // routeStopsComeInRouteOrderWithTheirStops shows that the query orders by the last field
        // (1, 2, 3 on route 100; 3, 2, 1 for stops of route 101) and not by insertion order.
        assertTrue(db.insertOrUpdateRouteStops("(13,100,3,3),(11,100,1,1),(12,100,2,2),(21,101,3,1),(22,101,2,2),(23,101,1,3)"));
        // Route detail rows are also inserted in reverse order; getRouteDetail(100).get(1) must
        // still be the one whose order is 2.
        assertTrue(db.insertOrUpdateRouteDetail("(2,100,2,37.948,23.643),(1,100,1,37.980,23.735)"));
        assertTrue(db.insertOrUpdateSchedCats("(3,'Daily','Daily','1111111','111111111111'),(4,'Never','Never','1111111','000000000000')"));
        assertTrue(db.insertOrUpdateSchedLineCats("(7,3,'111111111111'),(7,4,'000000000000')"));
        assertTrue(db.insertOrUpdateSchedSeries("(1,'040',7)"));
        // Entries 1 to 5 are in category 3 and entry 6 in category 4. Some rows hold the text
        // 'null' as a start, and entries 4 and 5 are out of time order. The timetable tests show
        // which rows the queries drop and that the rest come back sorted.
        assertTrue(db.insertOrUpdateSchedEntries("(1,3,1,1,10,0,'11:00','11:40',10,1,'06:00','06:40',1),"
                + "(2,3,1,2,10,1,'12:10','12:50',10,0,'null',NULL,2),(3,3,1,3,10,0,'null',NULL,10,0,'10:00','10:40',3),"
                + "(4,3,1,4,10,0,'13:00','13:40',10,0,'21:00','21:40',5),(5,3,1,5,10,0,'12:30','13:10',10,0,'20:00','20:40',4),"
                + "(6,4,1,6,10,0,'12:20','13:00',10,0,'12:20','13:00',0)"));
    }

    /**
     * Projects the rows to their ids so a whole ordered result can be checked with one
     * assertEquals.
     */
    private static List<Integer> stopIds(List<Stops> stops) {
        List<Integer> ids = new ArrayList<>();
        for (Stops s : stops) ids.add(s.getSTOP_ID());
        return ids;
    }

    /**
     * Projects schedules to their first start time, in list order.
     */
    private static List<String> starts(List<Schedules> scheds) {
        List<String> t = new ArrayList<>();
        for (Schedules s : scheds) t.add(s.getSde_start1());
        return t;
    }

    /**
     * A fresh install must list exactly the eleven data sets, each at version 0. Any version the
     * server sends is then higher, so the update replaces every set.
     */
    @Test
    public void freshInstallHasEveryDataSetAtAVersionTheUpdateReplaces() {
        // the database's application is the running one
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), db.appControl.getPackageName());
        List<String> sets = new ArrayList<>();
        for (UVersions uv : db.getUVersions()) {
            sets.add(uv.getDescr());
            assertEquals(0, uv.getLASTUPDATE());
        }
        assertEquals(new HashSet<>(Arrays.asList("LINES", "STOPS", "ROUTES", "ROUTE STOPS", "ROUTE DETAIL", "MASTERLINES",
                "MASTERLINES_DETAIL", "SCHED_CATS", "SCHED_SERIES", "SCHED_LINE_CATS", "SCHED_ENTRIES")), new HashSet<>(sets));
        // The set comparison ignores order and repeats, so this size check is what rules out a
        // data-set name listed twice.
        assertEquals(11, sets.size());
        UVersions server = new UVersions();
        server.setDescr("ROUTE STOPS");
        server.setLASTUPDATE(1700000000000L);
        assertTrue(db.updateUVersions(server));
        // With one set raised to the server's value and the other ten still at 0,
        // getUVersionsNumber must report the raised value.
        assertEquals(1700000000000L, db.getUVersionsNumber());
    }

    @Test
    public void updateWritesLongListsInBatchesAndReplacesTheSet() {
        StringBuilder values = new StringBuilder();
        // Builds 1200 tuples joined by commas with no leading comma; each stop's code is its id as
        // text, so stop 1200 has code "1200".
        for (int i = 1; i <= 1200; i++) {
            values.append(i == 1 ? "" : ",").append("(").append(i).append(",'").append(i)
                    .append("','S','S','St','St',0,23.7,37.9,0,0,'','')");
        }
        assertTrue(db.insertOrUpdateStops(values.toString()));
        // No routes are loaded yet, so the result count matches the 1200 stops.
        assertEquals(1200, db.getSearchResults().size());
        assertEquals("1200", db.getStop(1200).getSTOP_CODE());
        update();
        // update() inserts 4 stops and 2 routes. Getting 6 results rather than 1206 shows that the
        // stop insert replaced the 1200 earlier rows instead of adding to them.
        assertEquals(6, db.getSearchResults().size());
    }

    @Test
    public void stopShowsTheRoutesThatStopThereAfterTheirFirstStop() {
        update();
        Stops stop = db.getStop(2);
        assertEquals("102", stop.getSTOP_CODE());
        assertEquals("Omonia", stop.getSTOP_DESCR());
        assertEquals(37.984, stop.getSTOP_LAT(), 1e-9);
        assertEquals(23.728, stop.getSTOP_LNG(), 1e-9);
        assertEquals(180, stop.getHeading(), 1e-9);
        // Stop 1 is first on route 100 and last on route 101, so only one route is returned for
        // it. Stop 2, in the middle of both routes, gets two.
        assertEquals(1, db.getRoutes(1).size());
        List<Routes> routes = db.getRoutes(2);
        assertEquals(2, routes.size());
        // The query does not fix the order of the two routes, so the back route is picked by its
        // id.
        Routes back = routes.get(routes.get(0).getROUTE_ID() == 101 ? 0 : 1);
        assertEquals(101, back.getROUTE_ID());
        assertEquals("040", back.getLINE_CODE());
        assertEquals(7, back.getMASTERLINE_ID());
        assertEquals(2, back.getROUTE_TYPE());
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(back.getRoute_Stops().get(0).getSTOP_ID(),
                back.getRoute_Stops().get(1).getSTOP_ID(), back.getRoute_Stops().get(2).getSTOP_ID()));
        // with no arrivals yet, sorting keeps the routes in their order
        List<Routes> sorted = new ArrayList<>(routes);
        Collections.sort(sorted);
        assertEquals(routes, sorted);
        // by stop, each stop with every route through it
        HashMap<Integer, List<Routes>> byStop = db.getRoutes(Arrays.asList(1, 2, 4));
        assertEquals(2, byStop.get(1).size());
        assertEquals(2, byStop.get(2).size());
        assertFalse(byStop.containsKey(4));
    }

    @Test
    public void routeStopsComeInRouteOrderWithTheirStops() {
        update();
        List<RouteStop> rs = db.getRouteStop(100, -1);
        assertEquals(3, rs.size());
        for (int i = 0; i < 3; i++) assertEquals(i + 1, rs.get(i).getSTOP_ID());
        assertEquals("Pireas", rs.get(2).getStop().getSTOP_DESCR());
        // ROUTSTOP_X holds 37.948, the latitude that update() gave stop 3.
        assertEquals(37.948, rs.get(2).getROUTSTOP_X(), 1e-9);
        assertEquals(2, db.getRouteDetail(100).get(1).getROUTED_ORDER());
    }

    @Test
    public void nearbyStopsArePagedNearestFirstAndOnlyStopsOnRoutes() {
        update();
        // The point lies between stop 3 (37.948, 23.643) and stop 4 (37.949, 23.644).
        Location here = new Location("");
        here.setLatitude(37.9485);
        here.setLongitude(23.6435);
        // The last two arguments are an offset and a page size. The first page holds stops 3 and
        // 2; stop 4 never appears, although it is next nearest after stop 3, because it is on no
        // route.
        List<Stops> first = db.getStops(here, 0, 2);
        assertEquals(Arrays.asList(3, 2), stopIds(first));
        assertTrue(first.get(0).getDistance() < 0.1);
        // Stop 3's terminal column is '|Akadimia'; the value read back is "Akadimia" without the
        // leading bar.
        assertEquals("Akadimia", first.get(0).getArriving_routes_terminals());
        // The page at offset 2 holds only stop 1, the third and last stop that lies on a route.
        assertEquals(Arrays.asList(1), stopIds(db.getStops(here, 2, 2)));
    }

    @Test
    public void timetableListsTheValidCategoryAndBothDirectionsInOrder() {
        update();
        List<SchedulesCats> cats = db.getSchedulesCats(7);
        assertEquals(1, cats.size());
        assertEquals(3, cats.get(0).getSdc_code());
        assertEquals(1, cats.get(0).getCd());
        // Direction 1 comes back sorted: entry 5's 12:30 before entry 4's 13:00. Entry 2's 12:10
        // and entry 3's 'null' are left out. Direction 2 leaves out entry 1's 06:00 and entry 2's
        // 'null'.
        assertEquals(Arrays.asList("11:00", "12:30", "13:00"), starts(db.getSchedules(3, 7, 1)));
        assertEquals(Arrays.asList("10:00", "20:00", "21:00"), starts(db.getSchedules(3, 7, 2)));
    }

    @Test
    public void stopShowsTheNextTimetableDeparture() {
        update();
        // local time about 12:00, whatever the hour
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "noon"));
        // With local time near 12:00, the two-argument form returns only the next departure:
        // 12:30, the first start after noon among 11:00, 12:30 and 13:00. Category 4's 12:20 is
        // not returned.
        assertEquals(Arrays.asList("12:30"), starts(db.getSchedules(7, 1)));
        // a route keeps its next departure through a parcel
        Routes route = db.getRoute(-1, 100).get(0);
        route.setNEXT_DEPARTURES(db.getSchedules(7, 1));
        Parcel parcel = Parcel.obtain();
        // The buffer is written, then rewound to position 0 so the read starts at the parcelable
        // just written; the departures list must survive the round trip.
        parcel.writeParcelable(route, 0);
        parcel.setDataPosition(0);
        Routes read = parcel.readParcelable(Routes.class.getClassLoader());
        parcel.recycle();
        assertEquals(Arrays.asList("12:30"), starts(read.getNEXT_DEPARTURES()));
    }

    @Test
    public void searchOffersEveryRouteAndStop() {
        update();
        SearchResults route = null, stop = null;
        for (SearchResults sr : db.getSearchResults()) {
            // Type 2 marks route results and type 4 stop results. If no result matches, the
            // variable stays null and the assertions below throw.
            if (sr.getType() == 2 && sr.getRoute_Code() == 100) route = sr;
            if (sr.getType() == 4 && sr.getItemId() == 2) stop = sr;
        }
        // The route keyword is the line code, then the line description, then the route
        // description in brackets.
        assertEquals("040: Akadimia - Pireas (To Pireas)", route.getKeyword());
        assertEquals(10, route.getLine_Code());
        assertEquals("Omonia (102)", stop.getKeyword());
        assertEquals(37.984, stop.getLat(), 1e-9);
        assertEquals(6, db.getSearchResults().size());
    }

    @Test
    public void recentSearchesAreTheLastFiveNewestFirstWithoutRepeats() {
        // Seven inserts, the last one repeating "b". The recent list keeps the last five, newest
        // first (b, f, e, d, c), and the earlier "a" and "b" fall outside it.
        for (String k : new String[]{"a", "b", "c", "d", "e", "f", "b"}) {
            SearchResults sr = new SearchResults();
            sr.setKeyword(k);
            sr.setType(2);
            sr.setRoute_Code(100);
            sr.setLine_Code(10);
            sr.setLat(37.9);
            sr.setLng(23.7);
            assertTrue(db.insertSearchRecent(sr));
        }
        List<SearchResults> recent = db.getSearchRecent();
        List<String> keys = new ArrayList<>();
        for (SearchResults sr : recent) keys.add(sr.getKeyword());
        assertEquals(Arrays.asList("b", "f", "e", "d", "c"), keys);
        // The stored route code, line code and coordinates come back on the newest entry, not just
        // its keyword.
        assertEquals(100, recent.get(0).getRoute_Code());
        assertEquals(10, recent.get(0).getLine_Code());
        assertEquals(23.7, recent.get(0).getLng(), 1e-9);
        assertTrue(db.deleteAllRecents());
        assertTrue(db.getSearchRecent().isEmpty());
    }

    @Test
    public void favouriteStopsAreMarkedListedAndCleared() {
        update();
        // After the insert, getStop(2) reports isFavorite and stop 1 does not, so the flag is read
        // for each stop.
        assertTrue(db.insertFavorite(1, 2));
        assertTrue(db.getStop(2).isFavorite());
        assertFalse(db.getStop(1).isFavorite());
        assertEquals(Arrays.asList(2), stopIds(db.getFavoritesStops()));
        assertTrue(db.deleteFavorite(1, 2));
        assertFalse(db.getStop(2).isFavorite());
        // Stop 3 is added only so that deleteAllFavorites has a row to clear.
        assertTrue(db.insertFavorite(1, 3));
        assertTrue(db.deleteAllFavorites());
        assertTrue(db.getFavoritesStops().isEmpty());
    }
}
