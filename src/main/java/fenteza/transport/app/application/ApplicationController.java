package fenteza.transport.app.application;

import adep.mobile.transport.R;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ApplicationController extends Application {

    private boolean firstInstall;

    public static boolean isOASTH;

    public static boolean MasterLinesNotUsedForUI;

    public static final String WebServer = "http://transport-service.example";
    public static final boolean directionsEnabled = true;
    public static final boolean directionsEsavl = false;

    public static final String getLines = "getLines";
    public static final String getRoutes = "getRoutes";
    public static final String getMasterlines = "getMasterlines";
    public static final String getMasterlinesDetails = "getMasterlinesDetails";
    public static final String getRoute_Detail = "getRoute_Detail";
    public static final String getRouteStops = "getRouteStops";
    public static final String getSched_Cats = "getSched_Cats";
    /**
     * The constant name and its request string differ: callers using getStops send "getStopsB".
     */
    public static final String getStops = "getStopsB";
    public static final String getSched_line_cats = "getSched_line_cats";
    public static final String getSched_series = "getSched_series";
    public static final String getSched_entries = "getSched_entries";
    public static final int DATABASE_VERSION = 6;
    public static boolean isReminderEnabled = true;
    public static final String DATABASE_NAME = "data7.db";
    public static boolean GCMENabled = true;

    /**
     * Log or request TAG
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Global request queue for Volley
     */
    private RequestQueue mRequestQueue;

    /**
     * A singleton instance of the application class for easy access in other
     * places
     */
    private static ApplicationController sInstance;

    /**
     * The constructor.
     */
    public ApplicationController() {
        super();
    }

    /**
     * The constructor which takes a context.
     */
    public ApplicationController(Context context) {
        super();
        // mContext is static, so constructing an instance here replaces the context that every
        // caller of getContext() sees.
        mContext = context;
    }

    /**
     * Returns the singleton instance: the running application, reached through ctx.
     */
    public static ApplicationController getInstance(Context ctx) {
        // Only the first call uses ctx, which must then be non-null; later calls ignore it and
        // return the same object.
        if(sInstance == null) {
            sInstance = (ApplicationController) ctx.getApplicationContext();
        }
        return sInstance;
    }

    /**
     * Font that will be used to TextViews
     */

    public  String font = "fonts/Arimo-Regular.ttf";



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Until this line or getInstance has run, getContext() returns null.
        mContext = this;

        // Application.onCreate runs before any activity inflates views, so setting the default
        // here lets every text view pick up this font.
        CalligraphyConfig.initDefault(font,
                R.attr.fontPath);
    }

    private static Context mContext;

    public static Context getContext(){
        return mContext;
    }


    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

}
