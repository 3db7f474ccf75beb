/*
 * Runs the app's home screen: a navigation drawer whose positions swap fragments or start other
 * activities, an action-bar search box, and a once-a-day sync of local tables with the server. The
 * sync compares the server's version list with the local one and, for each differing table, queues
 * a tagged Volley request whose response an AsyncDBUpdateData task writes to the database.
 * numberOfItemsToUpdate counts the tables in flight; each error, write or cancellation lowers it
 * and calls ckeckUpdateProcess, which at zero stores today's day number, dismisses the wait dialog
 * and loads the search lists. A search pick is saved as a recent search and kept in searchResult
 * for the next screen.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.services.RegistrationIntentService;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FragmentAbout;
import fenteza.transport.app.ui.fragment.FragmentFavorites;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNearBy;
import fenteza.transport.app.ui.fragment.FragmentNewsList;
import fenteza.transport.app.ui.fragment.FragmentRoute;
import fenteza.transport.app.ui.fragment.FragmentRouteLocMap;
import fenteza.transport.app.ui.fragment.FragmentRoutingInput;
import fenteza.transport.app.ui.fragment.FragmentSearchStops;
import fenteza.transport.app.ui.fragment.FragmentSelectLine;
import fenteza.transport.app.ui.fragment.FragmentSelectMasterLine;
import fenteza.transport.app.ui.fragment.NavigationDrawerFragment;
import fenteza.transport.app.ui.views.ClearableAutoCompleteTextView;

import utils.FirebaseAnalyticsHelper;
import utils.GZipRequest;
import utils.GooglePlayUtils;
import utils.MyUtils;

/**
 * Receives raw positions from the drawer callback and maps them to screens. Most state lives in
 * plain fields shared between the UI callbacks and the AsyncTask inner classes, which read and
 * write them directly, some of them from their background step.
 */
public class ActivityHome extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Null until setupActionSearch inflates the custom action bar; toggleSearch returns early
     * while it is null.
     */
    public ClearableAutoCompleteTextView searchBox;
    /**
     * Drawer titles indexed by raw drawer position, copied from NavigationDrawerFragment. It can
     * still be null after onCreate, in which case onSectionAttached asks the drawer fragment to
     * assign it first. Only positions below 20 are read from this array.
     */
    public String[] left_menu;
    /**
     * Corners of the search area, read as floats from dimen resources in onCreate; the adapter
     * passes them to the geocoder and then drops any address that falls outside them.
     */
    public double boundLeftDownLat;
    public double boundLeftDownLng;
    public double boundRightUpLat;
    public double boundRightUpLng;
    /**
     * Instance used for substring matching, match positions and address formatting in the adapter;
     * the static helpers are reached through MyUtils.getInstance instead.
     */
    public MyUtils myUtils;
    /**
     * Pulsed with progressiveStart followed by progressiveStop in several places as a short busy
     * cue.
     */
    public SmoothProgressBar progressBar;
    /**
     * Recent searches, listed when the search box is empty; assigned from the background step of
     * AsyncDbSearchResults and AsyncDbInsertSearchResults, and reloaded in onResume once it has
     * been loaded at least once.
     */
    public ArrayList<SearchResults> recentSearchResults;
    public DrawerLayout drawerLayout;
    /**
     * Weak handles to the last search-load and update tasks, so holding them here does not keep a
     * finished task reachable.
     */
    public WeakReference<AsyncDbSearchResults> asyncDbSearchResults;
    public WeakReference<AsyncWebUpdateData> asyncWebUpdateData;
    public MaterialMenuIcon materialMenu;
    public Menu menu;
    public ApplicationController myApp;
    /**
     * Scratch value reused for all four dimen reads in onCreate; each getFloat is taken before the
     * next getValue overwrites the same object.
     */
    public TypedValue outValue = new TypedValue();
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Home, nearby, favorites, routing input, stop search and news fragments are rebuilt on every
     * selection, while the line pickers further down are created once and reused.
     */
    private FragmentFavorites fragment_favorites;
    private FragmentHome fragment_home;
    private FragmentRouteLocMap fragment_routelocmap;
    private FragmentRoute fragment_routeinfo;
    private FragmentRoute fragment_route;
    private FragmentRoutingInput fragment_routing_input;
    private FragmentSearchStops fragment_search_stops;
    private FragmentNewsList fragment_newslist;
    /**
     * One picker per purpose: 1 for bus locations, 2 for route stops, 3 for timetables. The same
     * numbering holds for fragmentLine1 to fragmentLine3, which are used instead when
     * ApplicationController.MasterLinesNotUsedForUI is set.
     */
    private FragmentSelectMasterLine fragmentSelectMasterLine1;
    private FragmentSelectMasterLine fragmentSelectMasterLine2;
    private FragmentSelectMasterLine fragmentSelectMasterLine3;
    private FragmentAbout fragment_about;

    private FragmentSelectLine fragmentLine1;
    private FragmentSelectLine fragmentLine2;
    private FragmentSelectLine fragmentLine3;
    private FragmentNearBy fragment_nearby;
    private TextView actionBarTitle;
    private TextView actionBarSubTitle;
    private String TAG = getClass().getSimpleName();

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Raw drawer position of the screen shown, -1 before the first pick. Reselecting the same
     * position is ignored, and toggleMenu and onBackPressed branch on this value.
     */
    private int selectedFragment = -1;

    /**
     * Write task of each table, kept so CancelUpdatingProcess can cancel whichever are running;
     * each field is replaced when a new response for that table arrives.
     */
    AsyncDBUpdateData linesAsyncDB;
    AsyncDBUpdateData routesAsyncDB;
    AsyncDBUpdateData stopsAsyncDB;
    AsyncDBUpdateData routeStopsAsyncDB;
    AsyncDBUpdateData routeDetailsAsyncDB;
    AsyncDBUpdateData schedseriesAsyncDB;
    AsyncDBUpdateData SchedEntriesAsyncDB;
    AsyncDBUpdateData SchedLineCatsAsyncDB;
    AsyncDBUpdateData SchedCatsAsyncDB;
    AsyncDBUpdateData SchedMasterlinesAsyncDB;
    AsyncDBUpdateData SchedMasterlinesDetailsAsyncDB;
    /**
     * Set by the drawer listener in onCreate; drives the direction of the menu icon animation and
     * the first branch of onBackPressed.
     */
    private boolean isDrawerOpened;
    boolean firstLoad = true;
    /**
     * Whole days since the epoch in UTC, from integer division of the millisecond clock by
     * 86,400,000; for example 1,700,000,000,000 ms gives 19675. It is compared with the stored
     * LUTime, and set to -1 on cancel so the stored stamp cannot equal any real day.
     */
    long currentDayAsLong;
    /**
     * Every searchable entry from the database, read by the adapter's filter and by
     * AsyncDbInsertSearchResults to swap a pick for its full entry.
     */
    ArrayList<SearchResults> searchResults;

    /**
     * Logical screen numbers after the reminder shift in onNavigationDrawerItemSelected; the
     * remaining screens are matched there by literal numbers.
     */
    int FRAGMENT_HONE = 0;
    int FRAGMENT_NEARBY = 1;
    int FRAGMENT_SELECTMASTERLINE_BUS_LOCATION = 2;
    int FRAGMENT_SELECTMASTERLINE_BUS_ROUTE_STOPS = 3;
    /**
     * Pick handed over from the search box; the next onNavigationDrawerItemSelected passes it to
     * the stop search or route screen and then clears it.
     */
    public SearchResults searchResult;
    /**
     * True while the search box replaces the title; onBackPressed closes the search before
     * anything else except an open drawer.
     */
    boolean isSearching = false;

    /**
     * Tables still being fetched or written. It is raised once per queued request in
     * compareLocalVersionsWithWeb and lowered by that table's error listener or when its write
     * task ends or is cancelled, so it returns to zero when all queued tables are done.
     */
    int numberOfItemsToUpdate = 0;
    /**
     * Static so MyAlertDialogFragment can rebuild the changelog preference key;
     * showChangeLogDialog sets it before any dialog is shown.
     */
    static String version;
    /**
     * Counts write tasks whose insert returned false; the version rows of those tables are left as
     * they were.
     */
    int numberOfItemsFailedToUpdate = 0;

    public ArrayList<SearchResults> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(ArrayList<SearchResults> searchResults) {
        this.searchResults = searchResults;
    }

    public ArrayList<SearchResults> getRecentSearchResults() {
        return recentSearchResults;
    }

    public void setRecentSearchResults(ArrayList<SearchResults> recentSearchResults) {
        this.recentSearchResults = recentSearchResults;
    }

    public NavigationDrawerFragment getmNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }


    /**
     * Maps the raw drawer position to a screen and shows it. The raw position names the back-stack
     * entry, picks the title and becomes selectedFragment, while the shifted new_position picks
     * the screen. Fragments replace R.id.container, every one but home with a back-stack entry;
     * logical positions 7 to 9 start activities instead. Afterwards the title is refreshed and any
     * pending searchResult is dropped.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        FragmentManager fragmentManager = getFragmentManager();

        // Closes any open search, hides the keyboard and closes the drawer before the switch.
        toggleSearch(true);

        int new_position = position;

        ApplicationController myApp = (ApplicationController) getApplication();
        // Worked example: with reminders off, raw position 7 becomes 8 and opens settings, and 8
        // becomes 9; raw 25 and 26 keep their numbers.
        if (!myApp.isReminderEnabled && position >= 7 && position != 26 &&  position != 25) {
            // reminders are hidden from the menu, so later entries shift by one
            new_position++;
        }
        // Drawer picks other than home are logged for analytics, unless the pick was flagged as
        // coming from the dashboard; the flag is cleared right after, so it covers one pick only.
        if (new_position != FRAGMENT_HONE && (LocalPrefs.isService_selected_from_dashboard(getApplicationContext()) == false))
            FirebaseAnalyticsHelper.trackEvent(this, "Navigation", "Drawer", "");
        LocalPrefs.setService_selected_from_dashboard(false, getApplicationContext());
        firstLoad = false;

        // Picking the screen already shown does nothing unless a search pick is waiting; on home
        // it only collapses an expanded favorites panel. Both returns here also skip the title
        // refresh below.
        if (selectedFragment == position && searchResult == null) {
            if (fragment_home == null || !fragment_home.favoritesSlidingLayer.isPanelExpanded())
                return;
            fragment_home.favoritesSlidingLayer.collapsePanel();
        } else {

            // Home gets no back-stack entry and is passed position + 1, where the other screens
            // mostly get new_position + 1.
            if (new_position == FRAGMENT_HONE) {
                fragment_home = FragmentHome.newInstance(position + 1);
                fragment_home.setHasOptionsMenu(true);
                fragmentManager.beginTransaction().replace(R.id.container, fragment_home).commit();
            } else if (new_position == FRAGMENT_NEARBY) {
                fragment_nearby = FragmentNearBy.newInstance(new_position + 1);
                fragment_nearby.setHasOptionsMenu(true);
                // The back-stack entry is named by the raw position as text, for example "1" for
                // nearby.
                fragmentManager.beginTransaction().replace(R.id.container, fragment_nearby).addToBackStack(String.valueOf(position)).commit();
            } else if (new_position == FRAGMENT_SELECTMASTERLINE_BUS_LOCATION) {
                // The global flag chooses between the plain line list and the master line list;
                // whichever picker is used is created on the first visit and reused afterwards.
                if (ApplicationController.MasterLinesNotUsedForUI) {
                    if (fragmentLine1 == null) {
                        fragmentLine1 = FragmentSelectLine.newInstance(new_position + 1, "showBusLocations");
                        fragmentLine1.setHasOptionsMenu(true);
                    }

                    fragmentManager.beginTransaction().replace(R.id.container, fragmentLine1).addToBackStack(String.valueOf(position)).commit();
                } else {
                    if (fragmentSelectMasterLine1 == null) {
                        fragmentSelectMasterLine1 = FragmentSelectMasterLine.newInstance(new_position + 1, "showBusLocations");
                        fragmentSelectMasterLine1.setHasOptionsMenu(true);
                    }

                    fragmentManager.beginTransaction().replace(R.id.container, fragmentSelectMasterLine1).addToBackStack(String.valueOf(position)).commit();
                }
            } else if (new_position == FRAGMENT_SELECTMASTERLINE_BUS_ROUTE_STOPS) {
                if (ApplicationController.MasterLinesNotUsedForUI) {
                    if (fragmentLine2 == null) {
                        fragmentLine2 = FragmentSelectLine.newInstance(new_position + 1, "showRouteStops");
                        fragmentLine2.setHasOptionsMenu(true);
                    }

                    fragmentManager.beginTransaction().replace(R.id.container, fragmentLine2).addToBackStack(String.valueOf(position)).commit();
                } else {
                    if (fragmentSelectMasterLine2 == null) {
                        fragmentSelectMasterLine2 = FragmentSelectMasterLine.newInstance(new_position + 1, "showRouteStops");
                        fragmentSelectMasterLine2.setHasOptionsMenu(true);
                    }
                    fragmentManager.beginTransaction().replace(R.id.container, fragmentSelectMasterLine2).addToBackStack(String.valueOf(position)).commit();
                }
            } else if (new_position == 5) {
                // Position 5 with a waiting search pick opens the route screen for that pick;
                // without one it opens the timetable picker.
                if (searchResult != null) {
                    fragment_routeinfo = FragmentRoute.newInstance(new_position + 1, searchResult, true);
                    fragment_routeinfo.setHasOptionsMenu(true);
                    fragmentManager.beginTransaction().replace(R.id.container, fragment_routeinfo).addToBackStack(String.valueOf(position)).commit();
                } else {
                    if (ApplicationController.MasterLinesNotUsedForUI) {
                        if (fragmentLine3 == null) {
                            fragmentLine3 = FragmentSelectLine.newInstance(new_position + 1, "showTimetables");
                            fragmentLine3.setHasOptionsMenu(true);
                        }

                        fragmentManager.beginTransaction().replace(R.id.container, fragmentLine3).addToBackStack(String.valueOf(position)).commit();
                    } else {
                        if (fragmentSelectMasterLine3 == null) {
                            fragmentSelectMasterLine3 = FragmentSelectMasterLine.newInstance(new_position + 1, "showTimetables");
                            fragmentSelectMasterLine3.setHasOptionsMenu(true);
                        }
                        fragmentManager.beginTransaction().replace(R.id.container, fragmentSelectMasterLine3).addToBackStack(String.valueOf(position)).commit();
                    }
                }
            } else if (new_position == 25) {
                // searchResult is null here unless a search pick led to this screen.
                fragment_search_stops = FragmentSearchStops.newInstance(new_position + 1, searchResult);
                fragment_search_stops.setHasOptionsMenu(true);
                fragmentManager.beginTransaction().replace(R.id.container, fragment_search_stops).addToBackStack(String.valueOf(position)).commit();
            } else if (new_position == 6) {
                fragment_favorites = FragmentFavorites.newInstance(new_position + 1);
                fragment_favorites.setHasOptionsMenu(true);
                fragmentManager.beginTransaction().replace(R.id.container, fragment_favorites).addToBackStack(String.valueOf(position)).commit();
            } else if (new_position == 7) {
                // Reminders need the network. Offline, a swipe-dismissable card stays up for 10 *
                // 60 * 1000 = 600,000 ms and home is selected again; the return skips the title
                // refresh and leaves selectedFragment as it was.
                if (MyUtils.getInstance(this).isNetworkAvailable(this) == false) {
                    SuperCardToast superCardToast = new SuperCardToast(this, SuperToast.Type.BUTTON);
                    superCardToast.setDuration(10 * 60 * 1000);
                    superCardToast.setSwipeToDismiss(true);
                    superCardToast.setText(getResources().getString(R.string.no_internet));
                    superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "");
                    superCardToast.show();
                    changeFragment(0);
                    return;
                } else
                    startActivity(new Intent(ActivityHome.this, ActivityReminders.class));

            } else if (new_position == 8) {
                // Activities started from the drawer still update mTitle and selectedFragment
                // below, although the container keeps its current fragment.
                startActivity(new Intent(ActivityHome.this, SettingsActivity.class));
            } else if (new_position == 9) {
                startActivity(new Intent(ActivityHome.this, GeneralActivity.class));
            }
            else if (new_position == 26) {
                // Passed position + 1 like home; here it equals new_position + 1 because 26 is
                // never shifted.
                fragment_newslist = FragmentNewsList.newInstance(position + 1);
                fragment_newslist.setHasOptionsMenu(true);
                fragmentManager.beginTransaction().replace(R.id.container, fragment_newslist).addToBackStack(String.valueOf(position)).commit();
            } else {
                // Position 4 opens the routing input; any other unmatched number only shows a
                // toast.
                if(new_position == 4)
                {
                    fragment_routing_input = FragmentRoutingInput.newInstance(position + 1);
                    fragment_routing_input.setHasOptionsMenu(true);

                    fragmentManager.beginTransaction().replace(R.id.container, fragment_routing_input).addToBackStack(String.valueOf(position)).commit();
                }
                else {
                    Toast.makeText(this, R.string.not_implemented_yet, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Titles for positions below 20 come from the menu array; higher ones come from a string
        // resource named "left_menu" plus the position, so 26 reads left_menu26, and that resource
        // must exist. The else belongs to the inner position check.
        if (left_menu != null)
            if (position < 20)
                mTitle = left_menu[position];
            else {
                Resources res = getResources();
                int resId;
                resId = res.getIdentifier("left_menu" + String.valueOf(position), "string", getPackageName());


                mTitle = res.getString(resId);
            }
        // Drops the pick so it is consumed by one screen change only.
        searchResult = null;

        selectedFragment = position;
        restoreActionBar();
    }

    /**
     * Selects the drawer row for the raw position, then sets mTitle through onSectionAttached,
     * which takes a 1-based number; for example changeFragment(4) selects row 4 and reads
     * left_menu[4].
     */
    public void changeFragment(int position) {
        getmNavigationDrawerFragment().selectItem(position);
        onSectionAttached(position + 1);
    }

    /**
     * Sets mTitle from a 1-based section number without touching the views. Below 20 it reads
     * left_menu[number - 1], first copying the array from the drawer fragment and asking it to
     * assign one if still null; otherwise it reads the resource "left_menu" plus number - 1, so 26
     * reads left_menu25. Any failure, such as a missing resource, is sent to Crashlytics and
     * leaves mTitle unchanged.
     */
    public void onSectionAttached(int number) {

        try {
            if (mNavigationDrawerFragment == null)
                mNavigationDrawerFragment = (NavigationDrawerFragment)
                        getFragmentManager().findFragmentById(R.id.navigation_drawer);
            if (number < 20) {
                if (left_menu == null) {
                    left_menu = mNavigationDrawerFragment.left_menu;
                    if (left_menu == null) {
                        mNavigationDrawerFragment.assignLeftMenu();
                        left_menu = mNavigationDrawerFragment.left_menu;
                    }
                }
                mTitle = left_menu[number - 1];
            } else {
                Resources res = getResources();
                int resId;
                resId = res.getIdentifier("left_menu" + String.valueOf(number - 1), "string", getPackageName());

                mTitle = res.getString(resId);
            }
        } catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows mTitle with an empty subtitle and pulses the progress bar; on home, selectedFragment
     * 0, the title becomes the app name and the subtitle the home label. The null checks let it
     * run before setupActionSearch has built the views.
     */
    public void restoreActionBar() {
        if (actionBarTitle != null)
            actionBarTitle.setText(mTitle);
        if (actionBarSubTitle != null)
            actionBarSubTitle.setText(null);
        if (progressBar != null) {
            progressBar.progressiveStart();
            progressBar.progressiveStop();
        }

        if (selectedFragment == 0) {
            if (actionBarTitle != null)
                actionBarTitle.setText(R.string.app_name);
            if (actionBarSubTitle != null)
                actionBarSubTitle.setText(R.string.home);
        }
    }

    /**
     * Builds the screen in a fixed order: layout and menu icon, day number, search bounds, drawer,
     * progress bar, update check, search bar, changelog, then launch extras and deep links, and
     * last the notification registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        materialMenu = new MaterialMenuIcon(this, this.getResources().getColor(R.color.project_color), MaterialMenuDrawable.Stroke.THIN);
        // Must be set before startCheckForUpdate, which compares it with the stored stamp.
        currentDayAsLong = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        myApp = ApplicationController.getInstance(getApplicationContext());

        // Each bound must be stored as a float resource, because getFloat reads the raw float bits
        // of the value rather than a converted dimension.
        getResources().getValue(R.dimen.boundLeftDownLng, outValue, true);
        boundLeftDownLng = outValue.getFloat();
        getResources().getValue(R.dimen.boundLeftDownLat, outValue, true);
        boundLeftDownLat = outValue.getFloat();
        getResources().getValue(R.dimen.boundRightUpLat, outValue, true);
        boundRightUpLat = outValue.getFloat();
        getResources().getValue(R.dimen.boundRightUpLng, outValue, true);
        boundRightUpLng = outValue.getFloat();

        // Whether the user has ever opened the drawer, kept in this activity's private preferences
        // and set on the first open.
        mUserLearnedDrawer = getPreferences(MODE_PRIVATE).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // May be null at this point; onSectionAttached fills it later.
        left_menu = mNavigationDrawerFragment.left_menu;

        // Set up the drawer.
        myUtils = new MyUtils();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout
        );
        drawerLayout.closeDrawers();
        // Drives the burger-to-arrow icon from the slide offset, persists the learned flag on the
        // first open and rebuilds the options menu on every open and close.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While opening from closed the offset runs 0 to 1 and is passed as is, burger to
                // arrow; once open, a closing slide from 1 to 0 is passed as 2 - offset, 1 to 2,
                // arrow back to burger. Halfway through closing, 0.5 becomes 1.5.
                materialMenu.setTransformationOffset(
                        MaterialMenuDrawable.AnimationState.BURGER_ARROW,
                        isDrawerOpened? 2 - slideOffset : slideOffset
                );
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawerOpened = true;
                super.onDrawerOpened(drawerView);
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = getPreferences(MODE_PRIVATE);
                    Log.d("learned", "learned");
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                // Rebuilds the options menu, since onCreateOptionsMenu behaves differently while
                // the drawer is open.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawerOpened = false;
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

                // At rest the icon is set to its final state, replacing whatever offset an
                // unfinished slide left behind.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (isDrawerOpened) {
                        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        materialMenu.setState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }

            }
        });

        progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
        progressBar.setProgressiveStartActivated(false);
        int nmberOfTimesDailogShown = getPreferences(MODE_PRIVATE).getInt("numberOfTimesMessageShown", 0);

        // On the first start of this app version the update-check value is reset through
        // LocalPrefs and the flag is set, so this block runs once per version.
        if (LocalPrefs.isFirstOpenAtCurrentVersion(this) == false) {
            LocalPrefs.setLongCheckForUpdateNUll(getApplicationContext());
            LocalPrefs.setFirstOpenAtCurrentVersion(true, this);
        }
        // The search box is built by the next call; results of anything started here can only
        // arrive after onCreate returns, because both Volley and AsyncTask deliver them on the
        // main thread.
        startCheckForUpdate(false);
        setupActionSearch();
        // Placed after the progress bar lookup, which the changelog code uses.
        showChangeLogDialog();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An absent extra reads as 0, so a start screen is applied only for non-zero
            // positions; home is the default anyway.
            if (bundle.getInt("startAtFragment") != 0)
                changeFragment(bundle.getInt("startAtFragment"));

        }

        Uri intentData = getIntent().getData();
        if (intentData != null) {

            // deep links
            String scheme = intentData.getScheme();
            String host = intentData.getHost();
            // The deep link must have at least one path segment; a first segment of "bestroute"
            // opens raw position 4, the routing input.
            String extra = intentData.getPathSegments().get(0);
            if (extra.compareTo("bestroute") == 0) {
                changeFragment(4);
            }
        }


        registerGCM();
        Log.d(TAG,"enabled notifications: " + String.valueOf(LocalPrefs.getGCMEnabled(this) ));
    }

    /**
     * Starts the registration service only when GooglePlayUtils.checkPlayServices passes;
     * otherwise nothing is registered here.
     */
    private void registerGCM() {
        if (GooglePlayUtils.checkPlayServices(this)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Starts the daily update only when it is due and the device is online: on mobile data
     * startUpdateProc(false) leads to a question before downloading, on any other connection
     * startUpdateProc(true) downloads at once behind a wait dialog. When not due or offline it
     * goes straight to loading the search lists.
     */
    public void startCheckForUpdate(boolean showDialogWholeProcess)
    {
        // Once a day: the version query runs only when today's check is due.
        if (needToCheckforUpdate() && MyUtils.getInstance(this).isNetworkAvailable(this)) {
            if (MyUtils.getInstance(this).isMobileInternet(this)) {
                startUpdateProc(false);

            } else {
                startUpdateProc(true);
            }
        } else
            new AsyncDbSearchResults(this).execute();
    }
    /**
     * Set by the update dialog's Wi-Fi button; onResume then reruns the check with an immediate
     * download and clears it. Static so the static nested dialog can reach it.
     */
    static boolean needTocheckForUpdate;

    /**
     * Due whenever the stored LUTime differs from today's day number: a missing key reads -1 and
     * is due, and a stamp of 19675 on day 19676 is due too. Any mismatch counts, not only an older
     * day.
     */
    private boolean needToCheckforUpdate() {
        boolean res = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        long lup = sp.getLong("LUTime", -1);
        if (lup != currentDayAsLong)
            res = true;

        return res;

    }

    /**
     * Stores currentDayAsLong as LUTime in the default shared preferences; apply writes it in the
     * background.
     */
    private void setLongCheckForUpdate() {
        Context cxt = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("LUTime", currentDayAsLong);
        editor.apply();
    }

    /**
     * Stops the whole sync: cancels every request tag used by updateData and the table fetches,
     * interrupts any write task, stores -1 as LUTime so the next start checks again, and tells the
     * user. Write tasks cancelled before finishing end through onCancelled, which lowers the
     * counter and calls ckeckUpdateProcess.
     */
    public void CancelUpdatingProcess() {
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateData");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateLines");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateStops");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateRouteStops");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateRoutes");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateRouteDetails");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateSchedSeries");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateSchedLineCats");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateSchedEntries");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateSchedCats");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateMasterlines");
        volleyRequestSingletton.getInstance(getApplicationContext()).cancel("updateMasterlinesDetails");

        if (linesAsyncDB != null) {
            linesAsyncDB.cancel(true);
        }
        if (routesAsyncDB != null) {
            routesAsyncDB.cancel(true);
        }
        if (stopsAsyncDB != null) {
            stopsAsyncDB.cancel(true);
        }
        if (routeStopsAsyncDB != null) {
            routeStopsAsyncDB.cancel(true);
        }
        if (routeDetailsAsyncDB != null) {
            routeDetailsAsyncDB.cancel(true);
        }
        if (SchedCatsAsyncDB != null) {
            SchedCatsAsyncDB.cancel(true);
        }
        if (SchedEntriesAsyncDB != null) {
            SchedEntriesAsyncDB.cancel(true);
        }
        if (SchedLineCatsAsyncDB != null) {
            SchedLineCatsAsyncDB.cancel(true);
        }
        if (SchedMasterlinesAsyncDB != null) {
            SchedMasterlinesAsyncDB.cancel(true);
        }
        if (SchedMasterlinesDetailsAsyncDB != null) {
            SchedMasterlinesDetailsAsyncDB.cancel(true);
        }
        if (schedseriesAsyncDB != null) {
            schedseriesAsyncDB.cancel(true);
        }

        Toast.makeText(ActivityHome.this, R.string.cancelled_update, Toast.LENGTH_SHORT).show();
        currentDayAsLong = -1;
        setLongCheckForUpdate();

    }

    /**
     * With the flag set, the wait dialog is shown and changed tables are later downloaded without
     * asking; without it, the comparison shows the question dialog for the first changed table.
     */
    public void startUpdateProc(boolean showDialogWholeProcess) {
        if (showDialogWholeProcess)
            showPleaseWaitDialog();
        AsyncWebUpdateData asyncTask = new AsyncWebUpdateData(this, showDialogWholeProcess);
        asyncWebUpdateData = new WeakReference<AsyncWebUpdateData>(asyncTask);
        asyncTask.execute();
    }

    /**
     * Wait dialog of the current sync; ckeckUpdateProcess dismisses it when the counter reaches
     * zero.
     */
    MaterialDialog dialog;

    /**
     * Shows an indeterminate progress dialog. Cancelling it opens a confirmation: the positive
     * button reopens the wait dialog while tables are still pending, and the negative one calls
     * CancelUpdatingProcess. Each reopen installs the same pair of listeners again.
     */
    private void showPleaseWaitDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (numberOfItemsToUpdate != 0)
                            showPleaseWaitDialog();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        CancelUpdatingProcess();

                        break;
                }
            }
        };

        // The field is replaced on every call, so only the newest wait dialog is the one
        // ckeckUpdateProcess dismisses.
        dialog = new MaterialDialog.Builder(ActivityHome.this)
                .title(R.string.updatingdata)
                .content(R.string.itmaketakelong)
                .progress(true, 0)
                .show();


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHome.this);
                builder.setMessage(R.string.cancel_update).setPositiveButton(android.R.string.yes, dialogClickListener)
                        .setNegativeButton(android.R.string.no, dialogClickListener).show();
            }
        });
    }

    /**
     * Syncs the menu icon with any saved state once onCreate has finished.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        materialMenu.syncState(savedInstanceState);
    }

    /**
     * Saves the icon state that onPostCreate restores.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        materialMenu.onSaveInstanceState(outState);
    }

    //alert dialog
    void showChangeLogDialog() {
        // Shows the changelog once per app version. The preference key is "changeLog" plus
        // versionName and the text is a string resource named "cl_" plus versionName; with no such
        // resource nothing is shown. The key is only set to true by the dialog's confirm button.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;


        if (sharedPref.getBoolean("changeLog" + version, false) == false) {
            Resources res = this.getResources();
            int resId;
            resId = res.getIdentifier("cl_" + version, "string", getPackageName());
            // The bar is stopped whether or not a changelog follows.
            progressBar.progressiveStop();
            if (resId != 0) {
                MyAlertDialogFragment newFragment = MyAlertDialogFragment.newInstance(
                        R.string.changelog, resId);
                newFragment.show(getFragmentManager(), "dialog");
            }


        }

    }

    private boolean mUserLearnedDrawer;
    /**
     * Key of the drawer-learned flag in this activity's own preferences, not the default ones that
     * hold the update stamp.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Replaces the action bar content with a custom view holding the title, subtitle, a search
     * icon and the search box, which starts invisible. The icon opens search, clearing the box
     * closes it, and picking a suggestion starts AsyncDbInsertSearchResults.
     */
    private void setupActionSearch() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_search, null);
        ImageView search_icon = (ImageView) v.findViewById(R.id.search_icon);
        actionBarTitle = (TextView) v.findViewById(R.id.title);
        actionBarSubTitle = (TextView) v.findViewById(R.id.subTitle);
        searchBox = (ClearableAutoCompleteTextView) v.findViewById(R.id.search_box);
        // Lets the box shrink its text to fit its width.
        AutofitHelper.create(searchBox);
        searchBox.setVisibility(View.INVISIBLE);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch(false);
            }
        });
        searchBox.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                toggleSearch(true);
            }
        });
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Dismisses any card toast, such as the offline notice, before acting on the pick.
                SuperCardToast.cancelAllSuperCardToasts();
                // Reads the pick from the adapter's current filtered list, so position refers to
                // the rows visible in the dropdown.
                SearchResults item = (SearchResults) searchBox.getAdapter().getItem(position);
                WeakReference<AsyncDbInsertSearchResults> async_insertSearchRecent;
                // Logs both the chosen keyword and the text typed before the box contents are
                // replaced.
                FirebaseAnalyticsHelper.trackEvent(ActivityHome.this, "Search", "item",
                        "itemSelected:" + item.getKeyword() + "-stringTyped:" + searchBox.getEditableText().toString());
                searchBox.setText(item.getKeyword());
                // Read after setText, so st holds the chosen keyword; the insert task only uses it
                // to test for an empty box.
                String st = searchBox.getText().toString();
                AsyncDbInsertSearchResults insertSearchResults = new AsyncDbInsertSearchResults(ActivityHome.this, item, st);
                async_insertSearchRecent = new WeakReference<AsyncDbInsertSearchResults>(insertSearchResults);
                insertSearchResults.execute();
            }

        });
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the search when reset is false and closes it when true, swapping the box with the
     * title and icon, showing or hiding the keyboard, and hiding or showing the current fragment's
     * menu items. Closing also empties the box and closes the drawer.
     */
    public void toggleSearch(boolean reset) {

        // Returns before setupActionSearch has built the box.
        if (null == searchBox) return;
        toggleMenu(reset);
        ImageView search_icon = (ImageView) findViewById(R.id.search_icon);
        isSearching = !reset;

        if (reset) {
            searchBox.setText("");
            searchBox.setVisibility(View.GONE);
            search_icon.setVisibility(View.VISIBLE);
            actionBarTitle.setVisibility(View.VISIBLE);
            actionBarSubTitle.setVisibility(View.VISIBLE);
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }

        } else {
            search_icon.setVisibility(View.GONE);
            actionBarTitle.setVisibility(View.GONE);
            actionBarSubTitle.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            searchBox.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
            final Handler myHandler = new Handler();
            // The dropdown is opened 300 ms later through the main thread's queue, once the box is
            // visible and focused, and the progress bar pulses once.
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    searchBox.showDropDown();
                    progressBar.progressiveStart();
                    progressBar.progressiveStop();
                }
            }, 300);

        }
    }

    /**
     * Shows or hides every item of the current fragment's menu, chosen by selectedFragment:
     * positions 0, 2 and 3 use the home fragment's menu, 5 uses the first master line picker's
     * only while a search pick is waiting, and 7 has none. A fragment that was never created makes
     * the lookup throw; that is logged to Crashlytics and the menus stay as they were.
     */
    private void toggleMenu(boolean reset) {

        Menu tmenu = null;
        try {
            if (selectedFragment == 0) {
                tmenu = fragment_home.menu;
            } else if (selectedFragment == 1) {
                tmenu = fragment_nearby.menu;
            } else if (selectedFragment == 2) {
                tmenu = fragment_home.menu;
            } else if (selectedFragment == 3) {
                tmenu = fragment_home.menu;
            } else if (selectedFragment == 5) {
                if (searchResult != null) tmenu = fragmentSelectMasterLine1.menu;
            } else if (selectedFragment == 6) {
                tmenu = fragment_favorites.menu;
            } else if (selectedFragment == 7) {
                // reminders open in their own activity
            } else if (selectedFragment == 4) {
                tmenu = fragment_routing_input.menu;
            } else if (selectedFragment == 25) {
                tmenu = fragment_search_stops.menu;
            } else if (selectedFragment == 26) {
                tmenu = fragment_newslist.menu;
            }
            if (tmenu != null)
                for (int i = 0; i < tmenu.size(); i++) {
                    tmenu.getItem(i).setVisible(reset);
                }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Overloads the framework's setTitle with a String parameter, so String arguments land here
     * and only the custom title view changes.
     */
    public void setTitle(String abTitle) {
        if (actionBarTitle != null)
            actionBarTitle.setText(abTitle);
    }

    /**
     * Sets the custom subtitle; a null argument clears it, as restoreActionBar does.
     */
    public void setSubTitle(String subTitle) {
        if (actionBarSubTitle != null)
            actionBarSubTitle.setText(subTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.progressiveStop();
        // Back from Settings, the recent searches follow the table (they may have been cleared).
        if (recentSearchResults != null)
            setRecentSearchResults(MyDatabase.getInstance(this).getSearchRecent());
        // True after returning from the Wi-Fi settings opened by the update dialog; the check then
        // downloads behind the wait dialog instead of asking again.
        if (needTocheckForUpdate) {
            startCheckForUpdate(true);
            needTocheckForUpdate = false;
            Log.d(TAG,"needTocheckForUpdate");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FragmentNearBy asks through this activity; its handler runs the granted request.
        if (fragment_nearby != null)
            fragment_nearby.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the menu in the public field. With the drawer closed it returns true without
     * inflating anything here, leaving the items to fragments created with setHasOptionsMenu, and
     * refreshes the home title; with the drawer open it defers to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;

        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.

            if (selectedFragment == 0)
                restoreActionBar();
            return true;
        } else
            return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is handled in order: close the drawer, else close the search, else leave a non-home
     * screen for home through changeFragment(0) without popping the back stack, else hand it to
     * the home fragment. The news screen gets its own back hook before leaving. Exceptions are
     * ignored and the superclass is not called.
     */
    @Override
    public void onBackPressed() {

        try {
            // Cards are dismissed and the title restored before any branch runs.
            SuperCardToast.cancelAllSuperCardToasts();
            restoreActionBar();

            if (isDrawerOpened) {
                drawerLayout.closeDrawers();
            } else if (isSearching) {
                toggleSearch(true);
            } else if (selectedFragment != 0) {
                if (selectedFragment == 26)
                    if (fragment_newslist != null)
                        fragment_newslist.onMyBackPressed();
                changeFragment(0);
            } else if (selectedFragment == 0) {
                if (fragment_home != null)
                    fragment_home.onMyBackPressed();
            } else
                finish();

        } catch (Exception e) {

        }
    }

    //Load Data Async Task

    private class AsyncWebUpdateData extends AsyncTask<Object, String, String> {

        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;

        Boolean updateNow;
        Context context;
        private MyDatabase db;

        /**
         * updNow decides whether changed tables are downloaded at once or the user is asked first.
         */
        private AsyncWebUpdateData(ActivityHome activity, boolean updNow) {
            activityWeakRef = new WeakReference<ActivityHome>(activity);
            appControl = ApplicationController.getInstance(getApplicationContext());
            this.updateNow = updNow;
            this.context = activity;

        }

        @Override
        protected void onPreExecute() {
            // Opens a new database helper on the main thread; doInBackground reads the local
            // version rows through it, and onPostExecute or onCancelled closes it.
            db = new MyDatabase(getApplicationContext());

        }

        @Override
        protected String doInBackground(Object... params) {
            //get version from local db
            List<UVersions> localVersions = db.getUVersions();
            //get version from web
            updateData(updateNow, localVersions);
            // updateData only queues a Volley request and returns, so this task ends and closes db
            // before the version list arrives; the later comparison works from the localVersions
            // list already read.
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String result) {
            db.close();
        }

        @Override
        protected void onCancelled(final String result) {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Fetches the server's version list, a JSON array of objects with UV_DESCR and
     * UV_LASTUPDATELONG; for example [{"UV_DESCR":"STOPS","UV_LASTUPDATELONG":120}] gives one
     * UVersions. The list goes to compareLocalVersionsWithWeb on the main thread. A network error
     * or any parsing failure calls ckeckUpdateProcess with the counter unchanged, which at zero
     * stamps today and loads the search data.
     */
    private void updateData(boolean updateNow, List<UVersions> localUVersions) {
        String url = "";
        url = "http://api.transit-data.example" + "/el/api/getUVersions" + "/?a=1";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray resultJSONArray = new JSONArray(response);
                    List<UVersions> serverUVersions = new ArrayList<UVersions>();
                    for (int i = 0; i < resultJSONArray.length(); i++) {
                        JSONObject jsonobject = resultJSONArray.getJSONObject(i);
                        UVersions uVersions = new UVersions();
                        uVersions.setLASTUPDATE(jsonobject.getLong("UV_LASTUPDATELONG"));
                        uVersions.setDescr(jsonobject.getString("UV_DESCR"));
                        serverUVersions.add(uVersions);
                    }
                    Log.d(TAG, "got UVersions");
                    compareLocalVersionsWithWeb(serverUVersions, updateNow, localUVersions);

                } catch (Throwable t) {
                    ckeckUpdateProcess();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ckeckUpdateProcess();
            }
        });
        // The tag lets CancelUpdatingProcess drop this request.
        stringRequest.setTag("updateData");
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Pairs each local version row with the server row of the same description; any difference
     * between the stamps, higher or lower, marks that table stale. Server rows without a local row
     * are ignored, as are stale descriptions not listed below. With updateNow each stale table's
     * fetch is queued and counted; without it the first stale table opens the question dialog and
     * both loops stop.
     */
    private void compareLocalVersionsWithWeb(List<UVersions> serverUVersions, boolean updateNow, List<UVersions> localUVersions) {
        outer:
        for (UVersions localuversion : localUVersions) {
            for (UVersions serverUVersion : serverUVersions) {
                if (localuversion.getDescr().compareTo(serverUVersion.getDescr()) == 0) {
                    if (localuversion.getLASTUPDATE() != serverUVersion.getLASTUPDATE()) {
                        // The counter is raised after queuing; a response cannot be handled first,
                        // since Volley delivers it on the main thread, which is busy running this
                        // loop.
                        if (updateNow) {
                            String descr = localuversion.getDescr();
                            if (descr.compareTo("LINES") == 0) {
                                Log.d(TAG, "need to update Lines");
                                updateLines(serverUVersion);
                                numberOfItemsToUpdate++;
                            } else if (descr.compareTo("STOPS") == 0) {
                                Log.d(TAG, "need to update Stops");
                                updateStops(serverUVersion);
                                numberOfItemsToUpdate++;
                            } else if (descr.compareTo("ROUTES") == 0) {
                                Log.d(TAG, "need to update Routes");
                                updateRoutes(serverUVersion);
                                numberOfItemsToUpdate++;
                            } else if (descr.compareTo("ROUTE STOPS") == 0) {
                                Log.d(TAG, "need to update ROUTE STOPS");
                                updateRouteStops(serverUVersion);
                                numberOfItemsToUpdate++;
                            } else if (descr.compareTo("ROUTE DETAIL") == 0) {
                                Log.d(TAG, "need to update ROUTE DETAIL");
                                updateRouteDetails(serverUVersion);
                                numberOfItemsToUpdate++;
                            }

                            else if (descr.compareTo("MASTERLINES") == 0) {

                                Log.d(TAG, "need to update " + descr);

                                updateMasterlines(serverUVersion);
                                numberOfItemsToUpdate++;
                            } else if (descr.compareTo("MASTERLINES_DETAIL") == 0) {
                                Log.d(TAG, "need to update " + descr);

                                updateMasterlinesDetails(serverUVersion);
                                numberOfItemsToUpdate++;



                            }

                            else if (descr.compareTo("SCHED_CATS") == 0) {
                                Log.d(TAG, "need to update " + descr);

                                updateSchedCats(serverUVersion);
                                numberOfItemsToUpdate++;

                            } else if (descr.compareTo("SCHED_SERIES") == 0) {
                                Log.d(TAG, "need to update " + descr);

                                updateSchedSeries(serverUVersion);
                                // SCHED_SERIES counts two tables because it also queues
                                // SCHED_LINE_CATS below; for example stale SCHED_SERIES and STOPS
                                // give a counter of 3.
                                numberOfItemsToUpdate++;

                                //add SCHED_LINE_CATS here
                                UVersions tmp = new UVersions();
                                // The SCHED_LINE_CATS row is built locally with a fixed stamp, and
                                // that stamp is what its write task stores on success.
                                tmp.setDescr("SCHED_LINE_CATS");
                                tmp.setLASTUPDATE(1111111111);
                                Log.d(TAG, "need to update SchedLineCats ");

                                updateSchedLineCats(tmp);
                                numberOfItemsToUpdate++;
                            } else if (descr.compareTo("SCHED_ENTRIES") == 0) {
                                Log.d(TAG, "need to update " + descr);
                                updateSchedEntries(serverUVersion);
                                numberOfItemsToUpdate++;


                            }

                        } else {
                            //show Dialog
                            ActivityHome.UpdateDialogFragment.newInstance(
                                    R.string.updatedata, R.string.chargecost, this).show(this.getFragmentManager(), "dialog");
                            // Leaving both loops shows one question at most; its download button
                            // restarts the whole check with updateNow set.
                            break outer;
                        }

                    }
                }
            }
        }
        // Called once after queuing. With nothing queued the counter is zero, so today is stamped
        // and the search data loads; this also happens right after the question dialog is shown,
        // so declining waits until the next day. With tables queued it does nothing, and the last
        // table to finish triggers it instead.
        ckeckUpdateProcess();
    }




    /**
     * Fetches the ROUTE DETAIL table with a GZipRequest. A response starts an AsyncDBUpdateData
     * write kept in routeDetailsAsyncDB, which lowers the counter when it ends; an error lowers it
     * at once. The tag must match the list in CancelUpdatingProcess.
     */
    private void updateRouteDetails(final UVersions uVersions) {
        String uri = "/el/api/getRoute_Detail";


        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A new write task per response; the field keeps the latest one so it can be
                // cancelled.
                routeDetailsAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                routeDetailsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error lowers the counter here, since no write task will run for this table.
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateRouteDetails");
        Log.d(TAG, "RouteDetail request data");
        // Timeout of 3 * 10000 = 30,000 ms with one retry; with the default backoff multiplier of
        // 1 the retry waits up to 30,000 + 30,000 * 1 = 60,000 ms.
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }


    /**
     * Same flow for the ROUTES table; its write task is kept in routesAsyncDB.
     */
    private void updateRoutes(final UVersions uVersions) {
        String uri = "/el/api/getRoutes";


        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                routesAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                routesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateRoutes");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }

    /**
     * Same flow for the ROUTE STOPS table; its write task is kept in routeStopsAsyncDB.
     */
    private void updateRouteStops(final UVersions uVersions) {
        String uri = "/el/api/getRouteStops";


        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                routeStopsAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                routeStopsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateRouteStops");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }

    /**
     * Same flow for the STOPS table; its write task is kept in stopsAsyncDB.
     */
    private void updateStops(final UVersions uVersions) {
        String uri = "/el/api/getStopsB";

        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopsAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                stopsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateStops");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }

    /**
     * Same flow for the LINES table; its write task is kept in linesAsyncDB.
     */
    private void updateLines(final UVersions uVersions) {
        String uri = "/el/api/getLines";


        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                linesAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                linesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateLines");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }


    /**
     * Same flow for the SCHED_SERIES table; its write task is kept in schedseriesAsyncDB.
     */
    private void updateSchedSeries(final UVersions uVersions) {
        String uri = "/el/api/getSched_series";


        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedseriesAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                schedseriesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateSchedSeries");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }

    /**
     * Same flow for SCHED_LINE_CATS, queued only together with SCHED_SERIES and given the locally
     * built row from compareLocalVersionsWithWeb.
     */
    private void updateSchedLineCats(final UVersions uVersions) {
        String uri = "/el/api/getSched_line_cats";


        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedLineCatsAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                SchedLineCatsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateSchedLineCats");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }


    /**
     * Same flow for the SCHED_ENTRIES table; its write task is kept in SchedEntriesAsyncDB.
     */
    private void updateSchedEntries(final UVersions uVersions) {
        String uri = "/el/api/getSched_entries";


        String url = "";
        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedEntriesAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                SchedEntriesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateSchedEntries");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }

    /**
     * Same flow for the SCHED_CATS table; its write task is kept in SchedCatsAsyncDB.
     */
    private void updateSchedCats(final UVersions uVersions) {
        String uri = "/el/api/getSched_Cats";

        String url = "";


        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedCatsAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                SchedCatsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateSchedCats");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }


    /**
     * Same flow for the MASTERLINES table; its write task is kept in SchedMasterlinesAsyncDB.
     */
    private void updateMasterlines(final UVersions uVersions) {
        String uri = "/el/api/getMasterlines";

        String url = "";


        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedMasterlinesAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                SchedMasterlinesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateMasterlines");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }

    /**
     * Same flow for the MASTERLINES_DETAIL table; its write task is kept in
     * SchedMasterlinesDetailsAsyncDB.
     */
    private void updateMasterlinesDetails(final UVersions uVersions) {
        String uri = "/el/api/getMasterlinesDetails";

        String url = "";

        url = "http://api.transit-data.example" + uri + "/?a=1";
        GZipRequest gZipRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                SchedMasterlinesDetailsAsyncDB = new AsyncDBUpdateData(ActivityHome.this, uVersions, response);
                SchedMasterlinesDetailsAsyncDB.execute();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                numberOfItemsToUpdate--;
                ckeckUpdateProcess();

            }
        });

        gZipRequest.setTag("updateMasterlinesDetails");
        gZipRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(gZipRequest);
    }


    /**
     * Finishes the sync once no table is pending: stores currentDayAsLong as LUTime, dismisses the
     * wait dialog and reloads the search lists so new data reaches the suggestions. It runs after
     * every error, write and cancellation, and only a call that finds zero acts; with 3 tables,
     * the third completion takes the counter from 1 to 0 and triggers it. After
     * CancelUpdatingProcess the stored value is -1, keeping the check due.
     */
    private void ckeckUpdateProcess() {
        if (numberOfItemsToUpdate == 0) {
            setLongCheckForUpdate();
            if (dialog != null)
                dialog.dismiss();
            AsyncDbSearchResults asyncTask = new AsyncDbSearchResults(this);
            asyncDbSearchResults = new WeakReference<AsyncDbSearchResults>(asyncTask);
            asyncTask.execute();

        }

    }


    /**
     * Asks whether to download changed data now. Title and message resource ids travel in the
     * arguments, and the activity is held in a static field set by newInstance, which the download
     * button calls back into.
     */
    public static class UpdateDialogFragment extends DialogFragment {
        static ActivityHome act;

        public static UpdateDialogFragment newInstance(int title, int message, Activity activity) {
            UpdateDialogFragment frag = new UpdateDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("message", message);
            frag.setArguments(args);
            act = (ActivityHome) activity;

            return frag;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            int message = getArguments().getInt("message");

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.downloadnow,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {


                                    // Restarts the whole check with an immediate download and a
                                    // wait dialog; the version list is fetched again.
                                    act.startUpdateProc(true);
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // Cancel does nothing more; today's stamp is already written, so
                                // the question returns on a later day.
                                public void onClick(DialogInterface dialog, int whichButton) {


                                }
                            }
                    )
                    .setNeutralButton(R.string.enablewifi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read and cleared by onResume, which then downloads behind the wait
                            // dialog.
                            needTocheckForUpdate = true;
                            // Asked for again: today's check is due once more on the way back.
                            LocalPrefs.setLongCheckForUpdateNUll(getActivity());
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                        }
                    })
                    .create();
        }
    }

    /**
     * Same argument and static-activity pattern, with a single cancel button that calls
     * CancelUpdatingProcess on the stored activity.
     */
    public static class UpdatingDialogFragment extends DialogFragment {
        static ActivityHome act;

        public static UpdatingDialogFragment newInstance(int title, int message, Activity activity) {
            UpdatingDialogFragment frag = new UpdatingDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("message", message);
            frag.setArguments(args);
            act = (ActivityHome) activity;

            return frag;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            int message = getArguments().getInt("message");

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    act.CancelUpdatingProcess();
                                }
                            }
                    )
                    .create();
        }
    }


    /**
     * Plain title-and-message dialog used for the changelog; it keeps no activity reference and
     * reads the static version when confirmed.
     */
    public static class MyAlertDialogFragment extends DialogFragment {

        public static MyAlertDialogFragment newInstance(int title, int message) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            int message = getArguments().getInt("message");

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.got_it,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // remember that the changelog of this version was seen
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // Must match the key read in showChangeLogDialog; both are
                                    // built from the static version set there.
                                    editor.putBoolean("changeLog" + version, true);
                                    editor.apply();

                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel stores nothing, so the changelog is shown again at the
                                // next start.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }
                    )
                    .create();
        }
    }


    /**
     * Loads the recent and full search lists from the shared database instance in the background,
     * then installs a fresh AutoCompleteAdapter on the search box.
     */
    private class AsyncDbSearchResults extends AsyncTask<Object, String, String> {
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;
        Context context;
        private MyDatabase db;

        private AsyncDbSearchResults(ActivityHome activity) {
            activityWeakRef = new WeakReference<ActivityHome>(activity);
            appControl = ApplicationController.getInstance(getApplicationContext());
            this.context = activity;
        }

        @Override
        protected void onPreExecute() {
            // Uses MyDatabase.getInstance rather than a new helper, and closes it only when the
            // task is cancelled.
            db = MyDatabase.getInstance(context.getApplicationContext());
            // Empties searchResults first, so a filter running during the load walks an empty
            // list.
            searchResults = new ArrayList<SearchResults>();

        }


        @Override
        protected String doInBackground(Object... params) {
            // Both lists are assigned from the background thread; the adapter reads them when
            // filtering.
            recentSearchResults = db.getSearchRecent();
            searchResults = db.getSearchResults();
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String result) {
            //creating adapter for autocompletetextview
            AutoCompleteAdapter adapter =
                    new AutoCompleteAdapter
                            (ActivityHome.this, android.R.id.text1);
            // A new adapter on every run, so suggestions come from the lists just loaded.
            searchBox.setAdapter(adapter);
            searchBox.setThreshold(0);
        }

        @Override
        protected void onCancelled(final String result) {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Writes one table's response into the database, chosen by the row's description, and on
     * success stores the row so the next comparison sees no difference. Tasks started with execute
     * run one after another on AsyncTask's serial executor, so these table writes do not overlap.
     */
    private class AsyncDBUpdateData extends AsyncTask<Object, String, String> {
        UVersions uVersion;
        Context context;
        String response;
        private MyDatabase db;
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;


        private AsyncDBUpdateData(ActivityHome activity, UVersions uVersion, String response) {
            activityWeakRef = new WeakReference<ActivityHome>(activity);
            appControl = ApplicationController.getInstance(getApplicationContext());
            this.uVersion = uVersion;
            this.response = response;
            this.context = activity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A separate helper per write, closed in whichever of onPostExecute or onCancelled
            // runs.
            db = new MyDatabase(getApplicationContext());

        }

        /**
         * Cancellation replaces onPostExecute, so for each started write exactly one of the two
         * lowers the counter and calls ckeckUpdateProcess.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (db != null) {
                db.close();
            }
            numberOfItemsToUpdate--;
            ckeckUpdateProcess();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (db != null) {
                db.close();
            }
            numberOfItemsToUpdate--;
            ckeckUpdateProcess();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                boolean inserted = false;
                // Dispatches on the description to the matching insert method, each of which takes
                // the raw response text.
                String descr = uVersion.getDescr();
                try {
                    if (descr.compareTo("LINES") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);
                        inserted = db.insertOrUpdateLines(response);
                        Log.d(TAG, "End insert data for: " + descr);

                    } else if (descr.compareTo("STOPS") == 0) {

                        Log.d(TAG, "Start insert data for: " + descr);

                        inserted = db.insertOrUpdateStops(response);

                        Log.d(TAG, "End insert data for: " + descr);


                    } else if (descr.compareTo("ROUTES") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);

                        inserted = db.insertOrUpdateRoutes(response);

                        Log.d(TAG, "End insert data for: " + descr);


                    } else if (descr.compareTo("ROUTE STOPS") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);

                        inserted = db.insertOrUpdateRouteStops(response);

                        Log.d(TAG, "End insert data for: " + descr);



                    } else if (descr.compareTo("ROUTE DETAIL") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);


                        inserted = db.insertOrUpdateRouteDetail(response);

                        Log.d(TAG, "End insert data for: " + descr);

                    } else if (descr.compareTo("MASTERLINES") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);
                        inserted = db.insertOrUpdateMASTERLINES(response);

                        Log.d(TAG, "End insert data for: " + descr);


                    } else if (descr.compareTo("MASTERLINES_DETAIL") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);
                        inserted = db.insertOrUpdateMASTERLINESDetails(response);

                        Log.d(TAG, "End insert data for: " + descr);

                    } else if (descr.compareTo("SCHED_CATS") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);
                        inserted = db.insertOrUpdateSchedCats(response);

                        Log.d(TAG, "End insert data for: " + descr);

                    } else if (descr.compareTo("SCHED_SERIES") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);
                        inserted = db.insertOrUpdateSchedSeries(response);

                        Log.d(TAG, "End insert data for: " + descr);
                    } else if (descr.compareTo("SCHED_ENTRIES") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);

                        inserted = db.insertOrUpdateSchedEntries(response);

                        Log.d(TAG, "End insert data for: " + descr);



                    } else if (descr.compareTo("SCHED_LINE_CATS") == 0) {
                        Log.d(TAG, "Start insert data for: " + descr);

                        inserted = db.insertOrUpdateSchedLineCats(response);
                        Log.d(TAG, "End insert data for: " + descr);

                    } else {
                        // Unlisted descriptions are treated as written, so their version row is
                        // still stored.
                        inserted = true;
                    }
                    // A false result leaves the version row untouched, so the table stays stale
                    // and is fetched again on the next check; success stores uVersion's stamp.
                    if (inserted == false) {
                        numberOfItemsFailedToUpdate++;
                    } else {
                        db.updateUVersions(uVersion);
                    }

                } catch (Exception ex) {
                    // An exception from an insert is logged and swallowed; the version row is not
                    // updated, and the task still ends normally and lowers the counter.
                    Log.d(TAG, ex.toString());
                }
            } catch (Throwable t) {
                throw t;
            }
            return "Executed";
        }
    }

    /**
     * Saves a search pick and acts on it. The background step inserts it into the recent table,
     * reloads the recent list and, for type 2 picks, loads the master line by line code; the
     * main-thread step resolves the pick to its full entry and opens its screen.
     */
    private class AsyncDbInsertSearchResults extends AsyncTask<Object, String, String> {

        ApplicationController appControl;
        SearchResults item;
        Context context;
        String SearchBoxText;
        private WeakReference<ActivityHome> activityWeakRef;
        private MyDatabase db;
        MasterLine ml;

        private AsyncDbInsertSearchResults(ActivityHome activity, SearchResults item, String st) {
            activityWeakRef = new WeakReference<ActivityHome>(activity);
            appControl = ApplicationController.getInstance(activity);
            this.item = item;
            this.context = activity;
            this.SearchBoxText = st;
        }

        @Override
        protected void onPreExecute() {
            // Own helper, closed at the end of onPostExecute or in onCancelled.
            db = new MyDatabase(context.getApplicationContext());
        }


        @Override
        protected String doInBackground(Object... params) {
            db.insertSearchRecent(item);
            recentSearchResults = db.getSearchRecent();
            // Only type 2 picks, the kind the adapter matches for numeric input, are looked up by
            // line code here.
            if (item.getType() == 2) {
                ml = db.getMasterLine(item.getLine_Code());

            }


            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String result) {
            // replace the selected item with the matching full search result
            if (SearchBoxText != null && SearchBoxText.compareTo("") != 0) {
                // Geocoded addresses, which the adapter builds with type 3, stay as they are;
                // other picks are swapped for the last entry in searchResults with the same
                // keyword, which carries the full fields.
                if (item.getType() != 3)
                    for (SearchResults x : searchResults) {
                        if (x.getKeyword().compareTo(item.getKeyword()) == 0) {
                            item = x;
                        }
                    }
            }

            // Left in searchResult for the screen opened next; types not handled below, such as 1,
            // stay there until the next drawer pick consumes them.
            searchResult = item;
            if (item.getType() == 0 || item.getType() == 3 || item.getType() == 4) {
                // Types 0, 3 and 4 open the stop search screen at raw position 25, which receives
                // searchResult.
                changeFragment(25);
            } else if (item.getType() == 2) {
                // Type 2 closes the search and, if the master line was found, opens
                // ActivityRouteDetail for its timetables; with
                // ApplicationController.MasterLinesNotUsedForUI set, the specific line is also
                // read and added to the intent.
                toggleSearch(true);

                if (ml != null) {
                    // Posted with a delay of 0x01, that is 1 ms, through the main thread's queue,
                    // so the activity starts only after this method and the search close have
                    // finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyDatabase dbb = new MyDatabase(ApplicationController.getContext());
                            android.content.Intent mpIntent = new android.content.Intent(ActivityHome.this, ActivityRouteDetail.class);
                            mpIntent.putExtra("showTimetables", ml).putExtra("actionToTake", "showTimetables");
                            if (ApplicationController.MasterLinesNotUsedForUI) {
                                progressBar.progressiveStart();
                                mpIntent.putExtra("showSpecificLine", dbb.getLine(item.getLine_Code()));
                                progressBar.progressiveStop();
                            }
                            startActivity(mpIntent);

                        }

                    }, 0x01);


                } else
                    Toast.makeText(context, R.string.somethingwentworng, Toast.LENGTH_LONG).show();
            }
            // Closed after the type branches; the posted start opens its own MyDatabase when it
            // runs.
            if (db != null) {
                db.close();
            }

        }

        @Override
        protected void onCancelled(final String result) {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Supplies the search dropdown. getFilter builds a new Filter on each call, and its results
     * replace mData, which getCount, getItem and getView read. The items come from searchResults,
     * recentSearchResults and live geocoder lookups rather than the ArrayAdapter's own list.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<SearchResults> implements Filterable {

        private LayoutInflater mInflater = null;
        Geocoder mGeocoder;
        Context context;
        /**
         * Trimmed text of the last non-empty filter run; getView highlights it in each title.
         */
        private String searchString;
        private String prevSearchString = "";
        private List<SearchResults> mData = new ArrayList<SearchResults>();
        List<Address> addressList;

        public AutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mInflater = (LayoutInflater) ActivityHome.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Geocoder for the given context, called from the filter's worker thread for address
            // lookups.
            mGeocoder = new Geocoder(context);
            this.context = context;

        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public SearchResults getItem(int position) {
            return mData.get(position);
        }

        @Override
        public Filter getFilter() {

            return new Filter() {
                // Runs on the filter's worker thread. Empty or null text lists all recent
                // searches. Text longer than 2 characters matches every entry's keyword through
                // myUtils.contains and, when online, adds up to 5 geocoded addresses inside the
                // bounds. Shorter text is used only if numeric and then matches type 2 entries
                // only: "12" can list lines, "ab" lists nothing.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<SearchResults> filterList = new ArrayList<SearchResults>();
                    if (constraint != null && constraint.toString().compareTo("") != 0) {

                        searchString = constraint.toString().trim();
                        try {
                            // Length is measured before trimming while matching uses the trimmed
                            // text, so "ab " has length 3 and searches everything for "ab".
                            if (constraint.length() > 2) {

                                for (SearchResults x : searchResults) {
                                    if (x.getKeyword() != null)
                                        if (myUtils.contains(x.getKeyword(), searchString)) {
                                            filterList.add(x);
                                        }
                                }
                                if (MyUtils.getInstance(context).isNetworkAvailable(context)) {

                                    // Asks for at most 5 results, passing the corners in the order
                                    // the geocoder takes them: lower-left latitude, lower-left
                                    // longitude, upper-right latitude, upper-right longitude.
                                    addressList = mGeocoder.getFromLocationName(searchString, 5, boundLeftDownLat,
                                            boundLeftDownLng, boundRightUpLat, boundRightUpLng);

                                    for (Address addr : addressList) {
                                        // Re-checks each returned address against the bounds,
                                        // edges included, and keeps only those inside.
                                        if (!(addr.getLatitude() < boundLeftDownLat || addr.getLatitude() > boundRightUpLat || addr.getLongitude() < boundLeftDownLng || addr.getLongitude() > boundRightUpLng)) {
                                            SearchResults ca = new SearchResults();
                                            ca.setKeyword(myUtils.createFormattedAddressFromAddress(addr));
                                            ca.setType(3);
                                            ca.setObj(addr);
                                            ca.setLng(addr.getLongitude());
                                            ca.setLat(addr.getLatitude());
                                            // Address entries get type 3, which
                                            // AsyncDbInsertSearchResults keeps unchanged and sends
                                            // to the stop search, plus item id -100 and an empty
                                            // subtitle.
                                            ca.setItemId(-100);
                                            ca.setKeywordSubTitle("");
                                            filterList.add(ca);
                                        }
                                    }
                                }
                            } else {

                                if (MyUtils.isNumeric(constraint.toString()))
                                    for (SearchResults x : searchResults) {
                                        if (x.getType() == 2) {
                                            if (x.getKeyword() != null)
                                                if (myUtils.contains(x.getKeyword(), searchString)) {
                                                    filterList.add(x);
                                                }
                                        }
                                    }
                            }
                        } catch (Exception e) {
                            // A failure, such as a geocoder error, keeps the entries gathered so
                            // far; they are still published below.
                            Log.d("myException", e.getMessage());
                        }
                        results.values = filterList;
                        results.count = filterList.size();
                    } else {
                        // Empty input lists the recent searches in their stored order.
                        for (SearchResults x : recentSearchResults) {
                            filterList.add(x);
                        }
                        results.values = filterList;
                        results.count = filterList.size();

                    }
                    if (constraint != null)
                        prevSearchString = constraint.toString();
                    return results;


                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread and replaces the shown list; an empty result
                    // invalidates the dropdown instead of refreshing it.
                    mData = (List<SearchResults>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }


        /**
         * Reuses rows through ViewHolder, highlights the last search text inside the title and
         * picks an icon by type, tinted with the project colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.search_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                AutofitHelper.create(holder.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SearchResults item = mData.get(position);
            String title = item.getKeyword();
            holder.title.setText(title);
            // highlight the typed text inside the title
            try {
                if (searchBox != null && searchBox.getText().toString().compareTo("") != 0) {
                    // The returned index is taken as the start of the match; if it is 5 for
                    // "Street" in "Main Street", the span covers 5 to 11. Errors, such as a null
                    // searchString or a span past the end, are ignored and the plain title stays.
                    int textIndex = myUtils.containsIndex(title, searchString);
                    if (textIndex != -1) {
                        holder.spanText = Spannable.Factory.getInstance().newSpannable(title);
                        holder.spanText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.yellow_light)), textIndex, textIndex + searchString.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.title.setText(holder.spanText);

                    }
                }
            } catch (Exception e) {

            }
            // Types 0 and 4 show the bus icon, 1 and 3 share one icon, 2 shows the route icon, and
            // any other type a transparent one.
            if (item.getType() == 0 || item.getType() == 4) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic__bus_icon04));
            } else if (item.getType() == 1 || item.getType() == 3) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_make_available_offline));
            } else if (item.getType() == 2) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic_route_path_bus13));
            } else {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.transparent));

            }
            int color = getResources().getColor(R.color.project_color);
            holder.img.setColorFilter(color);
            return convertView;
        }


        /**
         * Row views found once per inflated row and stored as its tag; spanText keeps the last
         * highlighted title.
         */
        public class ViewHolder {
            public TextView title;
            public Spannable spanText;
            public ImageView img;
        }
    }
}
