/*
 * Tests trip planning from ActivityHome's routing input through ActivityRoutingSuggestions and
 * ActivityRoutingDirections to ActivityRoutingDirectionsMap. launch registers a geocoder address
 * and starts the app; pick types into an autocomplete field and taps the dropdown row whose
 * SearchResults keyword matches; find taps Find routes and returns the suggestions intent. Each
 * later screen is built by hand from the intent the one before it started. The checks compare the
 * screens with the "resultAsJson" extra carried in those intents, and cover the service-area
 * refusal, the trip time window, the recent searches kept by ActivityHome and the way a stop's
 * screen prefills the arrival.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.directions.route.Segment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRoutingDirections;
import fenteza.transport.app.ui.activity.ActivityRoutingDirectionsMap;
import fenteza.transport.app.ui.activity.ActivityRoutingSuggestions;
import fenteza.transport.app.ui.activity.ActivityStop;
import stubs.host.Host;
import stubs.host.HostGeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11, trip planning, from the app's start against the stand-in server's directions: the
 * input screen (from drawer 4, the dashboard, a stop's screen or a bestroute link), the routes
 * found, one route's segments and its map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class FragmentRoutingInputTest {

    /** An address about 300 m from the Harbour stop (10009). */
    private static final String QUAY = "Harbour Quay 7";

    @Test
    public void tripFromAStopToAnAddressThroughDirectionsToTheMap() throws Exception {
        // Opens the input screen from drawer row 4.
        ActivityHome home = launch();
        ListView drawer = (ListView) home.getmNavigationDrawerFragment().getView();
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        Host.settle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentRoutingInput);

        pick(home, R.id.input_departure, "Harbour Qu", QUAY);
        pick(home, R.id.input_arrival, "Central", "Central Square (1001)");
        // The swap exchanges the two picks, and each field keeps its own "From: " or "To: "
        // prefix.
        home.findViewById(R.id.swap_input).performClick();
        assertEquals("From: Central Square (1001)", text(home, R.id.input_departure));
        assertEquals("To: " + QUAY, text(home, R.id.input_arrival));
        Intent intent = find(home);

        // Every row, subtitle and leg checked below is derived from this JSON, not from fixed
        // values.
        JSONArray routes = new JSONObject(intent.getStringExtra("resultAsJson")).getJSONArray("routes");
        Activity suggestions = Robolectric.buildActivity(ActivityRoutingSuggestions.class, intent).setup().get();
        ListView list = (ListView) suggestions.findViewById(R.id.transit_routes);
        assertEquals(routes.length(), list.getAdapter().getCount());
        assertEquals("Found " + routes.length() + " routes", suggestions.getActionBar().getSubtitle());
        // The first row must show the first leg's duration and distance texts and the short line
        // name of each step that has transit_details.
        JSONObject leg = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        List<String> row = texts(list.getChildAt(0));
        assertTrue(row.toString(), row.contains(leg.getJSONObject("duration").getString("text")));
        assertTrue(row.toString(), row.contains(leg.getJSONObject("distance").getString("text")));
        JSONArray steps = leg.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++)
            if (steps.getJSONObject(i).has("transit_details"))
                assertTrue(row.toString(), row.contains(steps.getJSONObject(i)
                        .getJSONObject("transit_details").getJSONObject("line").getString("short_name")));

        // Tapping route 0 starts the directions screen, which is built from the captured intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity directions = Robolectric.buildActivity(ActivityRoutingDirections.class,
                shadowOf(suggestions).getNextStartedActivity()).setup().get();
        ListView segments = (ListView) directions.findViewById(R.id.transit_routes);
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < segments.getAdapter().getCount(); i++)
            modes.add(((Segment) segments.getAdapter().getItem(i)).getTravel_mode());
        // The segments keep the order of the route's steps.
        assertEquals("[TRANSIT, WALKING]", modes.toString());

        shadowOf(directions).clickMenuItem(R.id.map_view);
        Intent mapIntent = shadowOf(directions).getNextStartedActivity();
        // a swipe before the map is ready moves the page only
        Activity early = Robolectric.buildActivity(ActivityRoutingDirectionsMap.class, mapIntent).create().get();
        ((ViewPager) early.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The full setup is a separate screen built from the same intent.
        ActivityController<ActivityRoutingDirectionsMap> shown = Robolectric.buildActivity(ActivityRoutingDirectionsMap.class,
                mapIntent).setup();
        Activity mapScreen = shown.get();
        Host.settle();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapScreen.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        Host.settle();
        // Two polylines and three markers for this route.
        assertEquals(2, map[0].getPolylines().size());
        assertEquals(3, map[0].getMarkers().size());
        ViewPager pager = (ViewPager) mapScreen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Clicking the second marker pages the pager to index 1.
        map[0].performMarkerClick(map[0].getMarkers().get(1));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shown.recreate(); // turned, each page still lists its segment
        Host.settle();
        // Host.find returns the first ListView inside the recreated pager.
        ListView segment = Host.find(shown.get().findViewById(R.id.viewPager), ListView.class, any -> true);
        assertEquals(1, segment.getAdapter().getCount());
        // a transit step without its details is drawn all the same
        JSONObject json = new JSONObject(mapIntent.getStringExtra("resultAsJson"));
        // Removes transit_details from the first step of the route given by the "item" extra
        // (default 0).
        json.getJSONArray("routes").getJSONObject(mapIntent.getIntExtra("item", 0)).getJSONArray("legs")
                .getJSONObject(0).getJSONArray("steps").getJSONObject(0).remove("transit_details");
        // Copies the intent so that mapIntent keeps the unchanged JSON.
        Activity noDetails = Robolectric.buildActivity(ActivityRoutingDirectionsMap.class,
                new Intent(mapIntent).putExtra("resultAsJson", json.toString())).setup().get();
        Host.settle();
        ((MapView) noDetails.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        Host.settle();
        // The marker count stays at 3 without the details.
        assertEquals(3, map[0].getMarkers().size());

        List<String> recents = new ArrayList<>();
        // Recent searches are stored in pick order as keyword:type, and the swap does not reorder
        // them.
        for (SearchResults recent : home.getRecentSearchResults())
            recents.add(recent.getKeyword() + ":" + recent.getType());
        assertEquals("[" + QUAY + ":3, Central Square (1001):4]", recents.toString());
    }

    /** A bestroute link opens the input; a current location outside the service area is refused. */
    @Test
    public void currentLocationOutsideTheServiceAreaIsRefused() throws Exception {
        // Registers the geocoder address and network; the home screen this returns is not used.
        launch();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://transit-api.example/bestroute"));
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        // The bestroute link must resolve to ActivityHome.
        assertEquals(ActivityHome.class.getName(), target.name);
        // A link while the home screen is on top reaches onCreate (it has no onNewIntent).
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, target.launchMode);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, link).setup().get();
        Host.settle();
        // Permission and GPS are set up so that an empty departure can use the device's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pick(home, R.id.input_arrival, "Harbour", "Harbour (1009)");

        // The click comes before the fix, so the screen is waiting when the fix arrives.
        home.findViewById(R.id.find_directions).performClick();
        here(40.64, 22.94);
        Host.settle();
        // A fix outside the area gives the out_of_bounds toast and starts nothing.
        assertEquals(home.getString(R.string.out_of_bounds), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.find_directions).performClick();
        here(37.9805, 23.7290);
        Intent intent = find(home);
        // An accepted fix is sent as the at-your-location label in "route_from".
        assertEquals(home.getString(R.string.at_your_location), intent.getStringExtra("route_from"));
    }

    /** The time picked (10:00) is sent for today, as the departure or, toggled, the arrival time. */
    @Test
    public void pickedTimeIsSentForTodayAsDepartureOrArrival() throws Exception {
        ActivityHome home = launch();
        ListView dashboard = (ListView) home.findViewById(R.id.PageList);
        // Dashboard row 3 opens the same input screen.
        dashboard.performItemClick(dashboard.getChildAt(3), 3, 3);
        Host.settle();
        // the focus moving on closes the field's dropdown
        AutoCompleteTextView departure = (AutoCompleteTextView) home.findViewById(R.id.input_departure);
        departure.requestFocus();
        departure.setText("Central");
        Host.settle();
        departure.showDropDown();
        assertTrue(departure.isPopupShowing());
        home.findViewById(R.id.input_arrival).requestFocus();
        assertFalse(departure.isPopupShowing());
        pick(home, R.id.input_departure, "Central", "Central Square (1001)");
        pick(home, R.id.input_arrival, "Harbour", "Harbour (1009)");

        home.findViewById(R.id.trip_time).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(10, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Today at 10:00:00; milliseconds are not cleared, but the division by 1000 drops them, so
        // at is in whole seconds.
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        ten.set(Calendar.SECOND, 0);
        long at = ten.getTimeInMillis() / 1000;

        // Every route's first leg must depart in [at, at + 10800), three hours from 10:00.
        for (JSONObject leg : legs(find(home))) {
            long departs = leg.getJSONObject("departure_time").getLong("value");
            assertTrue(leg.toString(), departs >= at && departs < at + 3 * 3600);
        }
        // After the toggle the time counts as arrival: every first leg arrives in (at - 10800,
        // at].
        home.findViewById(R.id.toggleAfiksh).performClick();
        for (JSONObject leg : legs(find(home))) {
            long arrives = leg.getJSONObject("arrival_time").getLong("value");
            assertTrue(leg.toString(), arrives <= at && arrives > at - 3 * 3600);
        }
    }

    /** A stop's screen plans a trip to it; its stored label, picked again, empties the field. */
    @Test
    public void tripToAStopFromItsScreenAndItsRecentPickedAgain() throws Exception {
        ActivityHome launched = launch();
        Stops harbour = null;
        // Takes the type 4 result holding stop 10009 from the search list; harbour stays null if
        // there is none.
        for (SearchResults result : launched.getSearchResults())
            if (result.getType() == 4 && ((Stops) result.getObj()).getSTOP_ID() == 10009)
                harbour = (Stops) result.getObj();
        Activity stop = Robolectric.buildActivity(ActivityStop.class,
                new Intent(launched, ActivityStop.class).putExtra("Stop", harbour)).setup().get();
        Host.settle();
        // The button starts ActivityHome, which is built from that intent and opens with the
        // arrival filled in.
        stop.findViewById(R.id.more35).performClick();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class,
                shadowOf(stop).getNextStartedActivity()).setup().get();
        Host.settle();
        assertEquals("To: Harbour (10009)", text(home, R.id.input_arrival));

        pick(home, R.id.input_departure, "Central", "Central Square (1001)");
        // "route_to" carries the label without the "To: " prefix.
        assertEquals("Harbour (10009)", find(home).getStringExtra("route_to"));
        // Typing nothing still offers the stored label in the dropdown.
        pick(home, R.id.input_departure, "", "Harbour (10009)");
        assertEquals("", text(home, R.id.input_departure));
    }

    private static ActivityHome launch() throws Exception {
        // The address must be registered before launch, so that geocoding during input finds it.
        HostGeocoder.add(QUAY, 37.9445, 23.65);
        Host.network(ConnectivityManager.TYPE_WIFI);
        return (ActivityHome) Host.launch();
    }

    private static String text(Activity activity, int id) {
        return ((AutoCompleteTextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the field and taps the dropdown row with the keyword. */
    private static void pick(Activity activity, int id, String typed, String keyword) throws Exception {
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(id);
        field.requestFocus();
        field.setText(typed);
        Host.settle();
        int position = -1;
        // The loop does not break, so the last row with the keyword wins; the assert fails the
        // test if no row matches.
        for (int i = 0; i < field.getAdapter().getCount(); i++)
            if (((SearchResults) field.getAdapter().getItem(i)).getKeyword().equals(keyword))
                position = i;
        assertTrue(keyword + " not offered", position >= 0);
        field.showDropDown();
        Host.settle();
        // Finds the dropdown's ListView by its shared adapter; the row index is offset by the
        // first visible position, because getChildAt counts only the rows on screen.
        ListView list = Host.find(ListView.class, dropDown -> dropDown.getAdapter() == field.getAdapter());
        if (list == null)
            throw new AssertionError("no dropdown");
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.settle();
    }

    /** Taps Find routes and returns the suggestions screen's intent. */
    private static Intent find(ActivityHome home) throws Exception {
        home.findViewById(R.id.find_directions).performClick();
        Host.settle();
        // The suggestions intent must be the one started; a refused search fails here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityRoutingSuggestions.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<JSONObject> legs(Intent suggestions) throws Exception {
        JSONArray routes = new JSONObject(suggestions.getStringExtra("resultAsJson")).getJSONArray("routes");
        List<JSONObject> legs = new ArrayList<>();
        for (int i = 0; i < routes.length(); i++)
            legs.add(routes.getJSONObject(i).getJSONArray("legs").getJSONObject(0));
        assertTrue(legs.size() > 0);
        return legs;
    }

    /** The device reports its position (a GPS fix). */
    private static void here(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped now, so it is current when it is simulated.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Collects texts depth-first, parent before children, including any TextView subclass such as
     * a Button.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof android.widget.TextView)
            texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
