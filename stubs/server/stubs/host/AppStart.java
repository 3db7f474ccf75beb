// The start command's runner (README): the host's part and no more. It launches the app on Wi-Fi
// against the stand-in server, prints the texts on the screen and saves a screenshot.
package stubs.host;

import android.app.Activity;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity activity = Host.launch();
        show(activity, "home");
        // The user opens the drawer with the action bar's home button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.frames(activity);
        show(activity, "drawer");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + name);
        for (String text : Host.texts()) {
            System.out.println(text);
        }
        File png = new File("target/" + name + ".png");
        Host.screenshot(activity, png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
