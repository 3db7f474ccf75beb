/*
 * Hosts three swipeable tabs for one route (timetables, stops and a vehicle-location map) and
 * picks the starting tab and title from the launching intent's extras. The pager adapter builds
 * each tab's fragment from the route in `masterLine`. Child fragments register with this activity
 * in two ways. Refresh listeners run when the user taps the update button on the connectivity card
 * toast. Location-permission listeners run once coarse location is granted, either at once or when
 * EasyPermissions calls `requestLocationPermission` again after the system dialog. The tab
 * indicator colour is saved and restored when the activity is recreated.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.ui.fragment.FraRouteTimetables;
import fenteza.transport.app.ui.fragment.FragmentRouteLocMap;
import fenteza.transport.app.ui.fragment.FragmentRouteStops;

public class ActivityRouteDetail extends FragmentActivity {
    private static final int RC_LOCATION = 1;
    private String actionToTake;
    private PagerSlidingTabStrip tabs;
    public ViewPager pager;
    private MyPagerAdapter adapter;
    public SmoothProgressBar progressBar;
    public MasterLine masterLine;
    public Lines line;
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; the
     * drawable callback below uses it.
     */
    private final Handler handler = new Handler();
    private Drawable oldBackground = null;
    /**
     * Only holds a value until `onCreate` replaces it with the project colour.
     */
    private int currentColor = 0xFF666666;
    /**
     * Notified in the order they were added; because a List allows duplicates, a listener added
     * twice is notified twice.
     */
    List<ILocationPermissionListener> locationPermissionListeners = new ArrayList<>();


    private SuperCardToast toastInternetConnection;
    /**
     * Set to true when the toast's own button dismisses it, so the next
     * `showToastNeedInternetConnection` builds a new toast even if `isShowing()` still reports
     * true during the dismissal.
     */
    private boolean toastClosedButStillVisible = false;
    List<IRefreshListener> refreshListeners = new ArrayList<>();

    /**
     * Forwards redraw requests to the action bar background and runs a drawable's animation frames
     * on `handler` at their scheduled times.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };


    /**
     * Implemented by fragments that must reload their data when the user taps the update button on
     * the connectivity toast.
     */
    public interface IRefreshListener {
        void onRefresh();
    }

    public interface ILocationPermissionListener {
        void onLocationPermissionGranted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetail);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
        pager.setAdapter(adapter);

        // Converts 4dp to pixels for the current screen and truncates the result; at density 2.0
        // this gives 8px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // There are three pages, so a limit of 2 keeps every tab's fragment alive whichever tab is
        // showing.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        // The intent must carry extras that include "actionToTake"; without it, the `compareTo`
        // calls below fail on null.
        actionToTake = getIntent().getExtras().getString("actionToTake");
        masterLine = (MasterLine) getIntent().getExtras().get("showTimetables");
        line = (Lines) getIntent().getExtras().get("showSpecificLine");

        // The title is set only when a MasterLine was passed. When `MasterLinesNotUsedForUI` is
        // on, the "showSpecificLine" extra must also be non-null.
        if (masterLine != null) {

            if (ApplicationController.MasterLinesNotUsedForUI) {
                setTitle(line.getLINE_CODE() + ": " + line.getLINE_DESCR());
            } else {
                setTitle(masterLine.getCode() + ": " + masterLine.getDescription());
            }
        }


        changeColor(Color.parseColor(getResources().getString(R.color.project_color)));

        // "showTimetables" opens tab 0, "showRouteStops" opens tab 1, and any other value opens
        // the map tab, 2.
        if (actionToTake.compareTo("showTimetables") == 0) {
            pager.setCurrentItem(0);
        } else if (actionToTake.compareTo("showRouteStops") == 0) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(2);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_route_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button closes this activity and reports the item as not consumed.
        if (id == android.R.id.home) {
            this.finish();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Changes only the tab indicator, and stores the colour so `onSaveInstanceState` can persist
     * it.
     */
    private void changeColor(int newColor) {

        tabs.setIndicatorColor(newColor);

        currentColor = newColor;
    }

    /**
     * The clicked view's tag must be a colour string that `Color.parseColor` accepts, such as
     * "#FF0000"; any other value throws IllegalArgumentException.
     */
    public void onColorClicked(View v) {

        int color = Color.parseColor(v.getTag().toString());
        changeColor(color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // `getInt` returns 0 when the key is missing, which would make the indicator fully
        // transparent; `onSaveInstanceState` always writes the key.
        currentColor = savedInstanceState.getInt("currentColor");

        changeColor(currentColor);
    }

    /**
     * The three titles define the page count. `getItem` is called only when the FragmentManager
     * holds no fragment for a position, and it keeps a reference to each fragment it creates.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Field initialisers read activity resources, so the adapter must be created after the
         * activity has a context, as happens in `onCreate`.
         */
        private final String[] TITLES = {getResources().getString(R.string.timetables), getResources().getString(R.string.stops_label), getResources().getString(R.string.bus_locations)};

        FraRouteTimetables fraRouteTimetables;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        FragmentRouteStops fragmentRouteStops;
        FragmentRouteLocMap fragmentRouteLocMap;

        @Override
        public Fragment getItem(int position) {


            if (position == 0) {
                // Fragments receive 1-based section numbers, so positions 0 to 2 become 1 to 3.
                fraRouteTimetables = FraRouteTimetables.newInstance(position + 1, masterLine);
                // Only the stops tab and the map tab add items to the options menu.
                fraRouteTimetables.setHasOptionsMenu(false);
                return fraRouteTimetables;
            } else if (position == 1) {

                fragmentRouteStops = FragmentRouteStops.newInstance(position + 1, null, false, masterLine);
               fragmentRouteStops.setHasOptionsMenu(true);
                return fragmentRouteStops;

            } else if (position == 2) {

                fragmentRouteLocMap = FragmentRouteLocMap.newInstance(position + 1, masterLine);
                fragmentRouteLocMap.setHasOptionsMenu(true);
                return fragmentRouteLocMap;
            } else {
                // Never reached while `getCount` returns 3.
                return null;
            }

        }

    }

    /**
     * `message` is a string resource id. A new toast is built only when none exists, none is
     * showing, or the last one was dismissed by its own button, so repeated calls do not stack
     * duplicates. The duration is 600000 ms, which is ten minutes. Any exception thrown while
     * building or showing the toast is discarded.
     */
    public void showToastNeedInternetConnection(final int message) {

        if (toastInternetConnection == null || !toastInternetConnection.isShowing() || toastClosedButStillVisible) {

            try {

                toastClosedButStillVisible = false;
                toastInternetConnection = new SuperCardToast(ActivityRouteDetail.this, SuperToast.Type.BUTTON);
                toastInternetConnection.setDuration(600000);
                toastInternetConnection.setSwipeToDismiss(true);
                toastInternetConnection.setText(getString(message));
                toastInternetConnection.setButtonIcon(SuperToast.Icon.Dark.REFRESH, getResources().getString(R.string.update));

                OnClickWrapper onClickWrapper = new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {
                    @Override
                    public void onClick(View view, Parcelable token) {
                        // Set before dismissing, so a listener that calls
                        // `showToastNeedInternetConnection` again while still offline gets a fresh
                        // toast.
                        toastClosedButStillVisible = true;
                        toastInternetConnection.dismissImmediately();

                        onRefreshAfterInternetConnection();
                    }
                });

                toastInternetConnection.setOnClickWrapper(onClickWrapper);
                toastInternetConnection.show();

            } catch (Exception e) {

            }
        }

    }

    // Notifies the registered listeners that they should refresh once the connection is back
    void onRefreshAfterInternetConnection() {
        for (IRefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    /**
     * Leaves `toastClosedButStillVisible` as it is.
     */
    public void hideToast() {
        if (toastInternetConnection != null && toastInternetConnection.isShowing()) {
            toastInternetConnection.dismissImmediately();
        }

    }

    public void addRefreshListener(IRefreshListener refreshListener) {
        refreshListeners.add(refreshListener);
    }

    public void removeRefreshListener(IRefreshListener refreshListener) {
        refreshListeners.remove(refreshListener);
    }

    public void addLocationPermissionListener(ILocationPermissionListener locationPermissionListener) {
        locationPermissionListeners.add(locationPermissionListener);
    }

    public void removeLocationPermissionListener(ILocationPermissionListener locationPermissionListener) {
        locationPermissionListeners.remove(locationPermissionListener);
    }

    @AfterPermissionGranted(RC_LOCATION)
    public void requestLocationPermission() {
        String[] perms = {android.Manifest.permission.ACCESS_COARSE_LOCATION};

        // If the permission is already held, listeners are notified at once. Otherwise the
        // rationale and the system dialog are shown, and a grant brings control back here through
        // the annotation. A denial notifies no listener.
        if (EasyPermissions.hasPermissions(this, perms)) {
            //Already have permission.

            for (ILocationPermissionListener locationPermissionListener : locationPermissionListeners) {
                locationPermissionListener.onLocationPermissionGranted();
            }
        } else {


            EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale_location),
                    RC_LOCATION, perms);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the app settings screen checks the permission again, so a grant made
        // there still reaches the listeners.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestLocationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to EasyPermissions so it can run the `@AfterPermissionGranted` method
        // for `RC_LOCATION`.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
