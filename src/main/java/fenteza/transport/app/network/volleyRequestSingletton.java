package fenteza.transport.app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue over HttpURLConnection, cached in the app's cache folder.
 * It is put together here rather than by Volley.newRequestQueue, whose fallback for pre-2.3
 * devices names the Apache HTTP client, which newer Android platforms no longer ship.
 */
public class volleyRequestSingletton {

    private static volleyRequestSingletton mInstance;
    private RequestQueue mRequestQueue;

    private volleyRequestSingletton(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized volleyRequestSingletton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new volleyRequestSingletton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    /**
     * Cancels every queued or running request carrying this tag.
     */
    public void cancel(String tag) {
        mRequestQueue.cancelAll(tag);
    }
}
