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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity activity = Host.launch();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Host.texts()) {
            System.out.println(text);
        }
        File png = new File("target/home.png");
        Host.screenshot(activity, png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
