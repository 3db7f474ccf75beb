/*
 * Checks the settings screen opened from drawer position 8: the first row toggles the push-enabled
 * flag in LocalPrefs, the second clears only the favourite stops, and the third clears only the
 * recent searches, each with its own toast. A favourite and a recent search are written into
 * MyDatabase before home is launched. The home search box is probed by filtering on empty text,
 * once before and once after returning from settings, so the cleared recent search must no longer
 * be offered.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.model.data.MyDatabase;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14, settings: drawer 8 opens them; notifications on and off, clearing the favourite stops
 * and the recent searches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerSettingsSwitchAndClear() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        // One database handle seeds the rows and checks them, and is closed before home resumes.
        MyDatabase db = new MyDatabase(app);
        db.insertFavorite(1, 10001);
        SearchResults recent = new SearchResults();
        recent.setKeyword("Central Square (1001)");
        recent.setType(4);
        db.insertSearchRecent(recent);
        // Launched with the package's launch intent, as a launcher would start it.
        ActivityController<ActivityHome> start = Robolectric.buildActivity(ActivityHome.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Host.settle();
        ActivityHome home = start.get();
        // Before clearing, the empty search box offers the one recent search.
        assertEquals(1, offeredOnEmptyText(home));
        assertEquals(1, db.getFavoritesStops().size());
        assertEquals(1, db.getSearchRecent().size());

        ListView drawer = (ListView) home.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 8, 8);
        Host.settle();
        // Home is paused and stopped while settings is in front, so restart().resume() later
        // mimics coming back to it.
        start.pause().stop();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Host.settle();
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        assertTrue(Host.texts().containsAll(java.util.Arrays.asList(app.getString(R.string.settings_notifications),
                app.getString(R.string.settings_clear_favorites), app.getString(R.string.settings_clear_recent_searches))));

        assertTrue(LocalPrefs.getGCMEnabled(app));
        // Toggling twice checks both directions of the flag.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertFalse(LocalPrefs.getGCMEnabled(app));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(LocalPrefs.getGCMEnabled(app));

        // Clearing favourites must leave the recent searches untouched.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(app.getString(R.string.settings_favorites_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getFavoritesStops().size());
        assertEquals(1, db.getSearchRecent().size());

        // Clearing recent searches is checked on its own, after favourites are already empty.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals(app.getString(R.string.settings_recent_searches_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getSearchRecent().size());
        db.close();

        start.restart().resume(); // back on home, the empty search box offers no cleared search
        Host.settle();
        assertEquals(0, offeredOnEmptyText(home));
    }

    private static int offeredOnEmptyText(ActivityHome home) throws Exception {
        // Filtering is asynchronous, so the count is read only after Host.settle().
        AutoCompleteTextView box = (AutoCompleteTextView) home.findViewById(R.id.search_box);
        ((Filterable) box.getAdapter()).getFilter().filter("");
        Host.settle();
        return box.getAdapter().getCount();
    }
}
