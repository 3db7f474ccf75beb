/*
 * Tests the news screen reached from the dashboard's sixth row: the list's rows, the slide-up
 * panel an item opens, the link inside it, the language of the request, a close before the answer
 * and the offline case. openNews taps the row, settles, and requires the container's fragment to
 * be exactly FragmentNewsList. frames draws the window and advances the main looper clock so that
 * the panel's animation can finish before it is checked.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import adep.mobile.transport.R;
import fenteza.transport.app.ui.activity.ActivityHome;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News (job 13): the dashboard's news row, the list from the server in the app's language, a tap
 * on an item shows it in the slide-up panel; offline the app says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class FragmentNewsListTest {

    /**
     * Expects three items, newest first, and checks the first item's panel text and its link.
     */
    @Test
    public void listsNewsAndShowsTheTappedItem() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity home = Host.launch();
        FragmentNewsList news = openNews(home);

        ListView list = (ListView) news.getView().findViewById(R.id.PageList);
        assertEquals(3, list.getAdapter().getCount());
        // Host.texts lists each row's title then its date, so item i's title is at 2i and its date
        // at 2i+1.
        List<String> texts = Host.texts();
        String[] titles = {"New line 40: Centre Circular", "Roadworks on Thalassis Avenue", "Winter timetables"};
        String[] dates = {"2026-12-01T09:00", "2026-11-20T12:30", "2026-11-05T08:00"};
        for (int i = 0; i < titles.length; i++) {
            // Each date is read as a local time in the system zone and formatted with the device's
            // own date format, so the check holds in any zone or locale.
            Date added = Date.from(LocalDateTime.parse(dates[i]).atZone(ZoneId.systemDefault()).toInstant());
            assertEquals(titles[i], texts.get(2 * i));
            assertEquals(DateFormat.getDateFormat(home).format(added), texts.get(2 * i + 1));
        }

        // getView with a null convertView builds a fresh row to pass to the click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        frames(home);
        Host.settle();
        assertTrue(news.newsSlidingLayer.isPanelExpanded());
        TextView content = (TextView) news.getView().findViewById(R.id.news_content);
        String shown = content.getText().toString();
        // The panel shows the title, a newline and then the body, with no HTML tags left in the
        // text.
        assertTrue(shown, shown.startsWith(titles[0] + "\nFrom Monday line 40 links the Cathedral"));
        assertTrue(shown, shown.contains("The new circular line 40 leaves Central Square every 15 minutes"));
        assertFalse(shown, shown.contains("<"));
        // Link clicks need LinkMovementMethod; the single URLSpan, when clicked, must start an
        // ACTION_VIEW intent for its URL.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.example.org/timetables/40"), opened.getData());
    }

    /** The app closed before the list arrives: the list's answer is dropped with the screen. */
    @Test
    public void closedBeforeTheListArrives() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Context app = RuntimeEnvironment.getApplication();
        // Built with a controller instead of Host.launch so that the test can later destroy the
        // activity itself.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Host.settle();
        Activity home = controller.get();
        ListView dashboard = (ListView) container(home).getView().findViewById(R.id.PageList);
        dashboard.performItemClick(dashboard.getAdapter().getView(5, null, dashboard), 5, 5);
        // Runs the fragment swap without a settle, so the list's request is still pending when the
        // activity is destroyed.
        home.getFragmentManager().executePendingTransactions();
        assertSame(FragmentNewsList.class, container(home).getClass());
        // The settle after destroy delivers the answer; the test passes only if nothing fails when
        // it arrives.
        controller.pause().stop().destroy();
        Host.settle();
    }

    /** The app's language is Greek: the list comes from the server's Greek news. */
    @Test
    @Config(qualifiers = "el-w400dp-h780dp")
    public void greekAppGetsGreekNews() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity home = Host.launch();
        openNews(home);

        // With the Greek qualifier, the first text shown is the Greek title of the same item.
        assertEquals("Νέα γραμμή 40: Κυκλική Κέντρου", Host.texts().get(0));
    }

    /** Offline the news row says there is no connection and the home screen stays. */
    @Test
    public void offlineSaysSo() throws Exception {
        Host.network(-1);
        Activity home = Host.launch();
        ListView dashboard = (ListView) container(home).getView().findViewById(R.id.PageList);
        // The same sixth-row tap as openNews, but without its check of the fragment class.
        dashboard.performItemClick(dashboard.getAdapter().getView(5, null, dashboard), 5, 5);
        Host.settle();

        assertTrue(Host.texts().contains(home.getString(R.string.no_internet)));
        // The container still holds FragmentHome, so no news screen replaced it.
        assertTrue(container(home) instanceof FragmentHome);
    }

    private static Fragment container(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the dashboard's news row (its sixth) and waits for the list. */
    private static FragmentNewsList openNews(Activity home) throws Exception {
        ListView dashboard = (ListView) container(home).getView().findViewById(R.id.PageList);
        // Position 5 is the sixth row; the id is passed as 5 as well.
        dashboard.performItemClick(dashboard.getAdapter().getView(5, null, dashboard), 5, 5);
        Host.settle();
        Fragment shown = container(home);
        // assertSame on the class requires exactly FragmentNewsList, not a subclass.
        assertSame(FragmentNewsList.class, shown.getClass());
        return (FragmentNewsList) shown;
    }

    /** The display's frames for a second: the window draws and the clock moves (the panel). */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The 400 by 780 bitmap matches the size set in the qualifiers.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 780, Bitmap.Config.ARGB_8888));
        // Ten draws, each followed by 100 ms of clock, make one second.
        for (int i = 0; i < 10; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
