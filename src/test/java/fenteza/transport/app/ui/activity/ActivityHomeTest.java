/*
 * Robolectric UI tests that launch the app on Wi-Fi through Host on a 400x780 dp screen and drive
 * ActivityHome's navigation drawer. They check four things: the home fragment and its texts; that
 * drawer rows 0 to 6 swap the fragment in R.id.container (with its action_to_take argument) while
 * rows 7 to 9 start other activities; the action-bar title and search box layout; and the About
 * screen's version lines. Host.frames and Host.settle run after each interaction so that layout
 * and posted work finish before anything is asserted.
 */
package fenteza.transport.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import adep.mobile.transport.R;
import fenteza.transport.app.ui.fragment.FragmentFavorites;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNearBy;
import fenteza.transport.app.ui.fragment.FragmentRoutingInput;
import fenteza.transport.app.ui.fragment.FragmentSelectMasterLine;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (job 1) and the drawer's sections, and About (job 15), from the launcher's start on
 * Wi-Fi against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class ActivityHomeTest {

    /** The launcher starts ActivityHome on its dashboard; the action bar's home opens the drawer. */
    @Test
    public void startsToHomeAndItsDrawer() throws Exception {
        // The network type is set before launch, because the app reads the connection while
        // starting.
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity home = Host.launch();

        assertTrue(home instanceof ActivityHome);
        assertTrue(container(home) instanceof FragmentHome);
        List<String> texts = Host.texts();
        // Every service title and its description from the arrays must be on screen in the home
        // fragment.
        assertTrue(texts.containsAll(Arrays.asList(home.getResources().getStringArray(R.array.service_info))));
        assertTrue(texts.containsAll(Arrays.asList(home.getResources().getStringArray(R.array.service_info_desc))));

        openDrawer(home);
        assertTrue(Host.texts().containsAll(Arrays.asList(home.getResources().getStringArray(R.array.left_menu))));
    }

    /** Each drawer row opens its screen: 0-6 in the container, 7-9 as their own activities. */
    @Test
    public void eachDrawerPositionOpensItsScreen() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity home = Host.launch();

        // Each row holds a drawer position, the expected fragment class, and the expected
        // action_to_take argument (null when none is checked). Position 0 comes last so the loop
        // ends back on FragmentHome.
        Object[][] inContainer = {{1, FragmentNearBy.class, null}, {2, FragmentSelectMasterLine.class, "showBusLocations"},
                {3, FragmentSelectMasterLine.class, "showRouteStops"}, {4, FragmentRoutingInput.class, null},
                {5, FragmentSelectMasterLine.class, "showTimetables"}, {6, FragmentFavorites.class, null},
                {0, FragmentHome.class, null}};
        for (Object[] row : inContainer) {
            tapDrawer(home, (Integer) row[0]);
            Fragment shown = container(home);
            assertSame("position " + row[0], row[1], shown.getClass());
            if (row[2] != null)
                assertEquals(row[2], shown.getArguments().getString("action_to_take"));
            TextView title = (TextView) home.findViewById(R.id.title);
            // The title must be visible, non-empty, and at least as wide as its measured text, so
            // no section name is cut off.
            assertTrue("position " + row[0], title.isShown() && title.getText().length() > 0
                    && title.getWidth() >= title.getPaint().measureText(title.getText().toString()));
            View icon = home.findViewById(R.id.search_icon);
            // The search icon's right edge equals its parent's width: it sits flush at the bar's
            // end on every section.
            assertEquals("position " + row[0], ((View) icon.getParent()).getWidth(), icon.getRight());
        }
        // The open search box takes the bar's free width.
        home.findViewById(R.id.search_icon).performClick();
        Host.frames(home);
        TextView box = (TextView) home.findViewById(R.id.search_box);
        assertTrue(box.getWidth() > home.getWindow().getDecorView().getWidth() / 2);
        // Its x closes it, and the icon is back at the bar's end.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 1, 1, 0));
        Host.frames(home);
        View icon = home.findViewById(R.id.search_icon);
        assertTrue(icon.isShown());
        assertEquals(((View) icon.getParent()).getWidth(), icon.getRight());
        // Nearby asked for the location permission.
        shadowOf(home).clearNextStartedActivities();

        // Index position - 7 maps positions 7, 8 and 9 to the three activity classes.
        Class<?>[] started = {ActivityReminders.class, SettingsActivity.class, GeneralActivity.class};
        for (int position = 7; position <= 9; position++) {
            tapDrawer(home, position);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(started[position - 7].getName(), intent.getComponent().getClassName());
            // Rows 7 to 9 start activities rather than swapping fragments, so the container still
            // holds FragmentHome.
            assertTrue(container(home) instanceof FragmentHome);
            // Each started intent is also run through setup, so the target activity must come up
            // from exactly that intent.
            Robolectric.buildActivity(started[position - 7].asSubclass(Activity.class), intent).setup();
            Host.settle();
        }
    }

    /** Drawer 9 opens GeneralActivity with FragmentAbout: the app's and the database's versions. */
    @Test
    public void aboutShowsVersions() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity home = Host.launch();

        tapDrawer(home, 9);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The About activity is built from the intent that drawer row 9 started.
        Activity about = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        Host.frames(about);

        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.contains("Version: 1.0"));
        assertTrue(texts.toString(), texts.contains("Database: v.6.0"));

        // Left again before its database line is shown (600 ms): the screen closes quietly.
        Robolectric.buildActivity(GeneralActivity.class, intent).setup().pause().stop().destroy();
        // Running frames after destroy lets delayed work posted by the destroyed screen run, and
        // it must not throw.
        Host.frames(about);
    }

    private static Fragment container(Activity activity) {
        // The framework FragmentManager is used, not a support one.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The user taps the action bar's home button to open the drawer, then the row. */
    private static void tapDrawer(Activity home, int position) throws Exception {
        openDrawer(home);
        ListView list = (ListView) home.findViewById(R.id.navigation_drawer);
        // The adapter's own view for the row is passed, with the position used as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.frames(home);
        Host.settle();
    }

    private static void openDrawer(Activity home) throws Exception {
        // clickMenuItem returns whether the home item was handled, so a home button that does
        // nothing fails here.
        assertTrue(shadowOf(home).clickMenuItem(android.R.id.home));
        Host.frames(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigation_drawer).getVisibility());
    }
}
