/*
 * Robolectric tests of the rules beneath the data update and the stop search. The first test runs
 * on mobile data, so the update waits for its question to be confirmed. It then checks that a
 * later launch refetches only the set whose local number differs from the server's. The other
 * tests check that a second launch with no network still searches from the stored data, and how a
 * Greek-locale query matches, highlights and filters. Shared helpers come statically from
 * JobsStopSearchTest, and one instance of it is kept for its after-test reset.
 */
package fenteza.transport.app.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import adep.mobile.transport.R;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.MyDatabase;
import stubs.host.Host;
import stubs.host.HostGeocoder;

import static fenteza.transport.app.ui.activity.JobsStopSearchTest.assertVersionsAreTheServers;
import static fenteza.transport.app.ui.activity.JobsStopSearchTest.db;
import static fenteza.transport.app.ui.activity.JobsStopSearchTest.launchNextDay;
import static fenteza.transport.app.ui.activity.JobsStopSearchTest.stopsAndRoutes;
import static fenteza.transport.app.ui.activity.JobsStopSearchTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the data update and the search: version comparison, offline search, matching. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class JobsStopSearchRulesTest {

    /**
     * Kept only because serverClock there is an instance method; every other helper is used
     * statically.
     */
    private final JobsStopSearchTest jobs = new JobsStopSearchTest();

    /**
     * Runs the other class's reset after each test here, so a fixed server clock or changed
     * default time zone cannot reach the next test.
     */
    @After
    public void serverClock() {
        jobs.serverClock();
    }

    /**
     * Returns null both when no fragment has the tag "dialog" and when it has another type, so
     * assertNull(asked(...)) means no update question was shown.
     */
    private static ActivityHome.UpdateDialogFragment asked(ActivityHome home) {
        Fragment f = home.getFragmentManager().findFragmentByTag("dialog");
        return f instanceof ActivityHome.UpdateDialogFragment ? (ActivityHome.UpdateDialogFragment) f : null;
    }

    /**
     * If no question is showing, asked returns null and this throws, so the test fails instead of
     * going on without a download.
     */
    private static void download(ActivityHome home) throws Exception {
        ((AlertDialog) asked(home).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void onMobileDataTheUpdateAsksFirstAndFetchesOnlyTheSetsWhoseNumberDiffers() throws Exception {
        Host.network(ConnectivityManager.TYPE_MOBILE);
        ActivityHome home = (ActivityHome) Host.launch();
        MyDatabase db = db();
        // Before the question is answered nothing is stored: 0 stops and 0 routes.
        assertTrue(Arrays.equals(new int[]{0, 0}, stopsAndRoutes(db)));
        download(home);
        assertTrue(Arrays.equals(new int[]{25, 7}, stopsAndRoutes(db)));
        assertVersionsAreTheServers(db);

        // nothing changed: no question the next day
        assertNull(asked((ActivityHome) launchNextDay()));

        // the routes' number differs (even ahead of the server's): only the routes come again
        for (UVersions v : db.getUVersions())
            if (v.getDescr().equals("ROUTES")) {
                // One more than the stored value makes the local ROUTES number ahead of the
                // server's, showing that any difference, not only an older number, causes a
                // refetch.
                v.setLASTUPDATE(v.getLASTUPDATE() + 1);
                db.updateUVersions(v);
            }
        // Both tables are emptied so the counts below show which sets came again: {0, 7} means
        // routes were refetched and stops were not.
        db.getWritableDatabase().delete("Routes", null, null);
        db.getWritableDatabase().delete("Stops", null, null);
        home = (ActivityHome) launchNextDay();
        download(home);
        assertTrue(Arrays.equals(new int[]{0, 7}, stopsAndRoutes(db)));
        assertVersionsAreTheServers(db);
    }

    @Test
    public void offlineTheSearchListsLoadFromTheDatabase() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Host.launch();
        // Network type -1 for the second launch, so the search lists can only come from what the
        // first launch stored.
        Host.network(-1);
        ActivityHome home = (ActivityHome) Host.launch();
        assertEquals(Arrays.asList("Market (1003)"), type(home, "mark"));
    }

    @Test
    @Config(qualifiers = "el")
    public void searchIgnoresCaseAndAccentsFindsOnlyLineNumbersInShortTextAndKeepsAddressesInTheArea() throws Exception {
        // Same street at two coordinates; the test expects only the first, which lies near the
        // stops, to reach the suggestions.
        HostGeocoder.add("Οδός Εμπόρων 5, Πόλη", 37.973, 23.7135);
        HostGeocoder.add("Οδός Εμπόρων 5, Θεσσαλονίκη", 40.64, 22.94);
        Host.network(ConnectivityManager.TYPE_WIFI);
        ActivityHome home = (ActivityHome) Host.launch();
        // Upper-case text without accents still finds "Αγορά".
        assertEquals(Arrays.asList("Αγορά (1003)"), type(home, "ΑΓΟΡΑ"));
        // the typed text is highlighted where it matched, accents or not
        TextView title = home.searchBox.getAdapter().getView(0, null, new FrameLayout(home)).findViewById(R.id.title);
        Spanned shown = (Spanned) title.getText();
        // Indexing [0] throws if no highlight span was set, which fails the test.
        BackgroundColorSpan mark = shown.getSpans(0, shown.length(), BackgroundColorSpan.class)[0];
        // Start 0 and end 5 cover the five letters of "Αγορά", so the accented title is marked
        // although the typed text had no accent.
        assertEquals(Arrays.asList(0, 5), Arrays.asList(shown.getSpanStart(mark), shown.getSpanEnd(mark)));

        assertEquals(Arrays.asList("24: Πανεπιστήμιο - Σιδηροδρομικός Σταθμός (Πανεπιστήμιο - Σιδηροδρομικός Σταθμός)",
                "24: Πανεπιστήμιο - Σιδηροδρομικός Σταθμός (Σιδηροδρομικός Σταθμός - Πανεπιστήμιο)"), type(home, "24"));
        // "αγ" begins "Αγορά" yet yields nothing, matching the test name's rule that short text
        // finds only line numbers.
        assertEquals(Arrays.asList(), type(home, "αγ"));
        assertEquals(Arrays.asList("Οδός Εμπόρων 5, Πόλη"), type(home, "Εμπόρων"));
    }
}
