/*
 * Drives the nearby-stops screen of ActivityHome end to end under Robolectric. openNearby launches
 * the app, sets the location providers and an optional last known fix, then taps the drawer row;
 * grantRequestedPermission answers the permission request the screen made. Host.settle runs the
 * pending work after each step. The tests read the PagingListView's adapter through listed, load
 * further pages through scrollToEnd, and compare the action bar subtitle with one rebuilt from the
 * listed stops. They also follow the map menu item into ActStopsMap, checking its markers and the
 * stop screen an info window opens. Every helper goes through the application's one
 * LocationManager, so the providers, last fixes and simulated fixes they set are the ones the
 * screens under test see.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.paging.listview.PagingListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;
import stubs.host.Host;
import stubs.host.HostGeocoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4, nearby stops, from the app's start against the stand-in server's 25 stops: drawer 1 asks
 * for the location permission, lists the stops near the device's location 12 at a time, and its
 * map item shows them with the user's place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp", shadows = HostGeocoder.class)
public class FragmentNearByTest {

    /** Where the user stands: about 80 m from Central Square (stop 10001). */
    private static final double LAT = 37.9795, LNG = 23.7293;

    /**
     * Runs the whole path with a fresh fix, which has an age of 0, at the user's position.
     */
    @Test
    public void nearbyStopsFromTheDrawerToTheMap() throws Exception {
        ActivityHome home = openNearby(true, fix(LAT, LNG, 0));
        PagingListView list = stopsList(home);
        // The adapter is still empty here, so the list must not fill before the permission is
        // answered.
        assertEquals(0, listed(list).size());

        grantRequestedPermission(home);
        List<Stops> stops = listed(list);
        // Only the first page of 12 is listed; stop 10001, the nearest one, comes first.
        assertEquals(12, stops.size());
        assertEquals(10001, stops.get(0).getSTOP_ID());
        Location here = fix(LAT, LNG, 0);
        // Row 0's distance text is the rounded kilometres, then " km. " and a street name; km
        // recomputes the distance from a new fix at the same spot, e.g. 80 m gives 0.08.
        TextView firstDistance = (TextView) list.getChildAt(0).findViewById(R.id.row_distance);
        assertEquals(km(here, stops.get(0)) + " km. Eirinis Avenue", firstDistance.getText().toString());
        assertEquals(subtitle(stops), subtitle(home));

        // A single scroll to the end adds exactly one more page: 12 + 12 = 24.
        scrollToEnd(list);
        stops = listed(list);
        assertEquals(24, stops.size());
        assertEquals(subtitle(stops), subtitle(home));

        shadowOf(home).clickMenuItem(R.id.map_view);
        // Robolectric only records the started intent, so the map screen is built from it by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActStopsMap.class.getName(), intent.getComponent().getClassName());
        // The geocoder entry must be registered before the map screen is built, so the lookup of
        // the user's position finds this address for the marker's snippet.
        HostGeocoder.add("Eirinis Avenue 12, Athens", LAT, LNG);
        Activity mapActivity = Robolectric.buildActivity(ActStopsMap.class, intent).setup().get();
        Host.settle();
        GoogleMap map = map(mapActivity);
        Set<String> names = new HashSet<>();
        for (Stops stop : stops)
            names.add(stop.getSTOP_DESCR());
        Set<String> onMap = new HashSet<>();
        Marker user = null, first = null;
        // Splits the markers into the one titled with the at-your-location string and the stop
        // markers; first keeps the first marker whose title matches the nearest stop.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(mapActivity.getString(R.string.at_your_location)))
                user = marker;
            else
                onMap.add(marker.getTitle());
            if (first == null && marker.getTitle().equals(stops.get(0).getSTOP_DESCR()))
                first = marker;
        }
        // This compares sets, so it checks that each listed stop name has a marker and no other
        // names do; it does not count duplicates.
        assertEquals(names, onMap);
        assertNotNull(user);
        assertEquals(LAT, user.getPosition().latitude, 1e-9);
        assertEquals("Eirinis Avenue 12, Athens", user.getSnippet());
        // The address lookup must have run on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), HostGeocoder.lastLookupThread());

        // A marker click followed by an info window click opens ActivityStop, carrying the tapped
        // stop as the "Stop" parcelable.
        assertTrue(map.performMarkerClick(first));
        assertTrue(map.performInfoWindowClick(first));
        Intent stop = shadowOf(mapActivity).getNextStartedActivity();
        assertEquals(ActivityStop.class.getName(), stop.getComponent().getClassName());
        assertEquals(10001, ((Stops) stop.getParcelableExtra("Stop")).getSTOP_ID());
    }

    /** The stops map left before a location fix stops asking for one. */
    @Test
    public void stopsMapLeftBeforeAFixStopsItsLocationUpdates() throws Exception {
        // With the providers on and both permissions granted up front, the map screen asks for
        // updates at once; an empty "Stops" list is enough for that.
        providers(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ActStopsMap> map = Robolectric.buildActivity(ActStopsMap.class,
                new Intent().putParcelableArrayListExtra("Stops", new ArrayList<Stops>())).setup();
        Host.settle();
        // Exactly one GPS request is registered, and no fix is ever simulated.
        assertEquals(1, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Tearing the screen down without a fix must remove that request, which brings the count
        // to 0.
        map.pause().stop().destroy();
        assertEquals(0, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    /**
     * A cached location over two minutes old is not used: the list waits for a live fix. Pages
     * then load only when the list's end is in view, are appended in the database's order, and
     * stop after a short page.
     */
    @Test
    public void pagesLoadAtTheListEndUntilAShortPage() throws Exception {
        // Ten minutes old (600000 ms), which is past the two-minute limit.
        Location stale = fix(37.943, 23.647, 10 * 60 * 1000);
        ActivityHome home = openNearby(true, stale);
        grantRequestedPermission(home);
        PagingListView list = stopsList(home);
        assertEquals(0, listed(list).size());

        Location live = fix(LAT, LNG, 0);
        // Only this live fix, delivered through the location manager, lets the first page load.
        shadowOf(locationManager()).simulateLocation(live);
        Host.settle();
        assertEquals(12, listed(list).size());
        assertEquals(10001, listed(list).get(0).getSTOP_ID());
        // A second settle must not load the page again, so the count stays at 12.
        Host.settle();
        assertEquals(12, listed(list).size());

        // Counts the NetworkDispatcher threads before paging so that the count afterwards can be
        // compared with it.
        int dispatchers = dispatchers();
        // 25 stops page as 12, 12 and 1; the short third page ends paging, so the fourth scroll
        // shows no loading row.
        assertTrue(scrollToEnd(list));
        assertEquals(24, listed(list).size());
        assertTrue(scrollToEnd(list));
        assertEquals(25, listed(list).size());
        assertFalse(scrollToEnd(list));
        // the pages start no request queues (and their threads) of their own
        assertEquals(dispatchers, dispatchers());
        List<Stops> stops = listed(list);
        assertEquals(25, stops.size());
        assertEquals(subtitle(stops), subtitle(home));

        // Reads the stops for the same live fix straight from MyDatabase, with the arguments 0 and
        // 100, and expects the same ids in the same order.
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        List<Stops> all = db.getStops(live, 0, 100);
        db.close();
        assertArrayEquals(ids(all), ids(stops));
    }

    /**
     * With both location providers off, a card toast offers the location settings instead of the
     * permission request; back from the settings with location on, the permission is asked.
     */
    @Test
    public void locationOffOffersTheSettings() throws Exception {
        // Both providers are off and there is no last fix.
        ActivityHome home = openNearby(false, null);
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertTrue(Host.texts().contains(home.getString(R.string.no_location_fragment_home)));

        Button settings = Host.button(home.getString(R.string.action_settings));
        // A positive height shows that the card's button was actually laid out, not just added to
        // the window.
        assertTrue(settings.getHeight() > 0);
        settings.performClick();
        Host.settle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", intent.getAction());

        // Location is turned on before the settings screen returns, and it returns RESULT_CANCELED
        // the way a settings screen does.
        providers(true);
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Advances the main looper's clock by 200 ms so that work posted with a delay runs before
        // the settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void providers(boolean enabled) {
        // Both GPS and network are set together, so "off" means no provider at all.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    private static Location fix(double lat, double lng, long age) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix's time is now minus age, so an age of 0 gives a current fix.
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    /** Launches the app on Wi-Fi with the location providers on or off, and taps drawer row 1. */
    private static ActivityHome openNearby(boolean location, Location last) throws Exception {
        // Network and launch come first; the providers and last fix are set afterwards but before
        // the tap, which is when the screen reads them.
        Host.network(ConnectivityManager.TYPE_WIFI);
        ActivityHome home = (ActivityHome) Host.launch();
        providers(location);
        if (last != null)
            shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        ListView drawer = (ListView) home.getmNavigationDrawerFragment().getView();
        // Position 1 and id 1 select the second drawer row, whose child view is passed along.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        Host.settle();
        return home;
    }

    /** The user grants the location permission that the app asked for, as the system answers. */
    private static void grantRequestedPermission(ActivityHome home) throws Exception {
        // Robolectric only records the request, so the grant is applied to the application and the
        // activity's callback is called by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The results array has one entry per requested permission, each PERMISSION_GRANTED,
        // matching the lengths the callback expects.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.settle();
    }

    private static PagingListView stopsList(ActivityHome home) {
        // The screen in R.id.container must be a FragmentNearBy, or the cast fails.
        FragmentNearBy fragment = (FragmentNearBy) home.getFragmentManager().findFragmentById(R.id.container);
        return (PagingListView) fragment.getView().findViewById(R.id.listView_stops);
    }

    private static List<Stops> listed(PagingListView list) {
        List<Stops> stops = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list, and items that are not Stops are skipped, so the
        // count covers stop rows only.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Stops)
                stops.add((Stops) adapter.getItem(i));
        return stops;
    }

    /** The live network threads of the app's request queues. */
    private static int dispatchers() {
        int n = 0;
        // Scans every live thread in the JVM for Volley's NetworkDispatcher.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof com.android.volley.NetworkDispatcher && thread.isAlive())
                n++;
        return n;
    }

    private static int[] ids(List<Stops> stops) {
        int[] ids = new int[stops.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = stops.get(i).getSTOP_ID();
        return ids;
    }

    /** Scrolls to the list's end and lays it out: whether that asked for a page (the loading row shows). */
    private static boolean scrollToEnd(PagingListView list) throws Exception {
        // Selects the last row, then measures and lays out the list at its current size so that it
        // sees its end within this call.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The footer is read before the settle, while the page just asked for is still loading.
        boolean asked = list.getFooterViewsCount() > 0;
        Host.settle();
        return asked;
    }

    private static double km(Location from, Stops stop) {
        Location to = new Location("");
        to.setLatitude(stop.getSTOP_LAT());
        to.setLongitude(stop.getSTOP_LNG());
        // distanceTo gives metres; they are divided by 1000 and rounded half up to 2 places, e.g.
        // 84.6 m gives 0.0846 and then 0.08.
        return BigDecimal.valueOf(from.distanceTo(to) / 1000).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** "N stops within D km.", D being the last listed stop's distance. */
    private static String subtitle(List<Stops> stops) {
        // Uses the last stop's stored distance rather than recomputing it; the list must not be
        // empty.
        Stops last = stops.get(stops.size() - 1);
        // doubleValue drops trailing zeros, so 12 stops with the last at 0.4967 read "12 stops
        // within 0.5 km."
        return stops.size() + " stops within "
                + BigDecimal.valueOf(last.getDistance()).setScale(2, RoundingMode.HALF_UP).doubleValue() + " km.";
    }

    private static String subtitle(ActivityHome home) {
        // The subtitle view is looked up in the whole window's decor, not in the fragment.
        return ((TextView) home.getWindow().getDecorView().findViewById(R.id.subTitle)).getText().toString();
    }

    private static GoogleMap map(Activity activity) throws Exception {
        // A one-slot array lets the callback store the map; it stays null if the callback has not
        // run by the settle.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        Host.settle();
        return map[0];
    }
}
