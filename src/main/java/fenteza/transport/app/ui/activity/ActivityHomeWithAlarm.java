/*
 * Hosts a navigation drawer and one content container, swapping fragments or starting activities
 * by drawer position, and adds an action-bar search box with autocomplete. onCreate reads a
 * lat/lng bounding box from resources, sets up the drawer and starts AsyncDbSearchResults, which
 * loads searchResults and recentSearchResults from MyDatabase and then attaches
 * AutoCompleteAdapter to the search box. The adapter's filter matches typed text against those
 * lists and against geocoded addresses inside the box. Picking a suggestion runs
 * AsyncDbInsertSearchResults, which stores it as a recent search, sets searchResult and either
 * opens drawer position 25 or starts a route detail screen. searchResult is read and then cleared
 * by the next onNavigationDrawerItemSelected, and selectedFragment, the last handled drawer
 * position, drives menu hiding, titles and back handling.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.app.ActionBar;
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
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.services.EsavlUpdater;
import fenteza.transport.app.services.RegistrationIntentService;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FragmentFavorites;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNearBy;
import fenteza.transport.app.ui.fragment.FragmentNewsList;
import fenteza.transport.app.ui.fragment.FragmentRoute;
import fenteza.transport.app.ui.fragment.FragmentRoutingInput;
import fenteza.transport.app.ui.fragment.FragmentSearchStops;
import fenteza.transport.app.ui.fragment.FragmentSelectMasterLine;
import fenteza.transport.app.ui.fragment.NavigationDrawerFragment;
import fenteza.transport.app.ui.views.ClearableAutoCompleteTextView;

import utils.FirebaseAnalyticsHelper;
import utils.GooglePlayUtils;
import utils.MyUtils;

/**
 * The type Activity home.
 */
public class ActivityHomeWithAlarm extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    public ApplicationController myApp;
    public MyUtils myUtils;
    /**
     * Scratch holder reused for all four bound dimensions; each getValue call overwrites it, so
     * onCreate reads each float right after loading it.
     */
    public TypedValue outValue = new TypedValue();
    public String[] left_menu;
    public Menu menu;
    public ClearableAutoCompleteTextView searchBox;
    public MaterialMenuIcon materialMenu;
    public SearchResults searchResult;
    /**
     * Starts true so the drawer selection made during setup is not reported to analytics; cleared
     * on the first selection.
     */
    boolean firstLoad = true;
    /**
     * True while the search box is shown in place of the title; onBackPressed closes the search
     * before doing anything else.
     */
    boolean isSearching = false;
    /**
     * Whole days since the Unix epoch in UTC, computed once in onCreate.
     */
    long currentDayAsLong;
    /**
     * Corners of a lat/lng box read from dimension resources; the geocoder query uses them and the
     * filter drops any returned address that lies outside them.
     */
    public double boundLeftDownLat;
    public double boundLeftDownLng;
    public double boundRightUpLat;
    public double boundRightUpLng;
    /**
     * Held weakly so this reference does not keep the loading task reachable.
     */
    public WeakReference<AsyncDbSearchResults> asyncDbSearchResults;
    /**
     * Written on background threads by both database tasks; the filter copies it when the search
     * text is empty.
     */
    public ArrayList<SearchResults> recentSearchResults;
    public SmoothProgressBar progressBar;
    public DrawerLayout drawerLayout;
    private String TAG = getClass().getSimpleName();
    private CharSequence mTitle;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private TextView actionBarTitle, actionBarSubTitle;
    private boolean isDrawerOpened;
    /**
     * Static so the static MyAlertDialogFragment can build the same "changeLog" + version
     * preference key that showChangeLogDialog checks.
     */
    static String version;
    /**
     * Key in this activity's private preferences; it becomes true the first time the drawer is
     * opened.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private FragmentHome fragment_home;
    private FragmentNearBy fragment_nearby;
    private FragmentSearchStops fragment_search_stops;
    private FragmentRoute fragment_routeinfo;
    /**
     * Raw drawer position of the last handled selection, not the shifted index; -1 until the first
     * selection, so the first call never takes the same-position branch.
     */
    private int selectedFragment = -1;
    private FragmentRoutingInput fragment_routing_input;
    private FragmentNewsList fragment_newslist;
    private FragmentSelectMasterLine fragmentSelectMasterLine;
    private FragmentFavorites fragment_favorites;
    /**
     * Full list of searchable entries; set to an empty list in onPreExecute and replaced from the
     * database in doInBackground, and iterated by the filter.
     */
    ArrayList<SearchResults> searchResults;
    private boolean mUserLearnedDrawer;

    /**
     * Instantiates a new Activity home.
     */
    public ActivityHomeWithAlarm() {
    }

    /**
     * Returns the live list, which is an empty placeholder until AsyncDbSearchResults finishes
     * loading.
     */
    public ArrayList<SearchResults> getSearchResults() {
        return searchResults;
    }

    public NavigationDrawerFragment getmNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    /**
     * Closes any open search, maps the drawer position to a screen index, opens the fragment or
     * activity for that index, then sets the title, clears the pending searchResult and stores the
     * position.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        // Hides the search box, keyboard and drawer before switching screens; it does nothing
        // while searchBox is still null during early setup.
        toggleSearch(true);
        ApplicationController appControl = (ApplicationController) ActivityHomeWithAlarm.this.getApplication();
        // Skips the analytics event for the first selection only.
        if (!firstLoad) {
            FirebaseAnalyticsHelper.trackEvent(this, "Navigation", "Drawer", "");
        }
        firstLoad = false;
        int position_idx = position;
        // without reminders the drawer has one item less, so later positions shift by one
        if (!ApplicationController.isReminderEnabled) {
            // For example, with reminders off, position 7 maps to index 8 (settings) and 8 to 9;
            // positions 0 to 6 and the search and news positions 25 and 26 are unchanged.
            if (position >= 7 && position != 25 && position != 26) {
                position_idx = position + 1;
            }
        }
        // Reselecting the current position with no pending search does not rebuild the screen: an
        // expanded favorites panel in fragment_home is collapsed and the title is refreshed,
        // otherwise the method returns with nothing changed.
        if (this.selectedFragment == position && searchResult == null) {
            if (fragment_home != null) {
                if (fragment_home.favoritesSlidingLayer.isPanelExpanded()) {
                    fragment_home.favoritesSlidingLayer.collapsePanel();
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            // Home replaces the container without addToBackStack, so it is the root; every other
            // fragment branch pushes a back-stack entry named after the raw position.
            if (position_idx == 0) {
                fragment_home = FragmentHome.newInstance(position + 1);
                fragment_home.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_home)
                        .commit();

            } else if (position_idx == 1) {

                // Fragments receive the shifted index plus one as their section number.
                fragment_nearby = FragmentNearBy.newInstance(position_idx + 1);
                fragment_nearby.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_nearby)
                        .addToBackStack(String.valueOf(position))
                        .commit();

            } else if (position_idx == 2) {

                // Indices 2, 3 and 5 share FragmentSelectMasterLine and differ only by the action
                // string it receives.
                fragmentSelectMasterLine = FragmentSelectMasterLine.newInstance(position_idx + 1, "showBusLocations");
                fragmentSelectMasterLine.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragmentSelectMasterLine)
                        .addToBackStack(String.valueOf(position))
                        .commit();

            } else if (position_idx == 3) {
                fragmentSelectMasterLine = FragmentSelectMasterLine.newInstance(position_idx + 1, "showRouteStops");
                fragmentSelectMasterLine.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragmentSelectMasterLine)
                        .addToBackStack(String.valueOf(position))
                        .commit();

            } else if (position_idx == 5) {
                // A pending searchResult left by AsyncDbInsertSearchResults opens FragmentRoute
                // for that result directly; otherwise the user picks a line for timetables.
                if (searchResult != null) {
                    fragment_routeinfo = FragmentRoute.newInstance(position_idx + 1, searchResult, true);
                    fragment_routeinfo.setHasOptionsMenu(true);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment_routeinfo)
                            .addToBackStack(String.valueOf(position))
                            .commit();
                } else {
                    fragmentSelectMasterLine = FragmentSelectMasterLine.newInstance(position_idx + 1, "showTimetables");
                    fragmentSelectMasterLine.setHasOptionsMenu(true);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragmentSelectMasterLine)
                            .addToBackStack(String.valueOf(position))
                            .commit();

                }

            } else if (position_idx == 25) {
                // Reached through changeFragment(25) after a search item of type 0, 3 or 4 is
                // picked; the pending searchResult is passed in before it is cleared below.
                fragment_search_stops = FragmentSearchStops.newInstance(position_idx + 1, searchResult);
                fragment_search_stops.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_search_stops)
                        .addToBackStack(String.valueOf(position))
                        .commit();

            } else if (position_idx == 6) {
                fragment_favorites = FragmentFavorites.newInstance(position_idx + 1);
                fragment_favorites.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_favorites)
                        .addToBackStack(String.valueOf(position))
                        .commit();

            } else if (position_idx == 7) {
                // Reminders need network; offline, a card toast is shown for 600000 ms (ten
                // minutes), dismissible by swipe, and home is selected instead.
                MyUtils myUtils = MyUtils.getInstance(this);
                if (myUtils.isNetworkAvailable(ActivityHomeWithAlarm.this)) {
                    Intent intent = new Intent(this, ActivityReminders.class);
                    startActivity(intent);
                } else {
                    SuperCardToast superCardToast = new SuperCardToast(ActivityHomeWithAlarm.this, SuperToast.Type.BUTTON);
                    superCardToast.setDuration(600000);
                    superCardToast.setSwipeToDismiss(true);
                    superCardToast.setText(getResources().getString(R.string.no_internet));
                    superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "");
                    superCardToast.show();
                    ActivityHomeWithAlarm.this.changeFragment(0);
                    // Returns before the title and selectedFragment updates below, leaving those
                    // to the changeFragment(0) call.
                    return;
                }
            } else if (position_idx == 8) {
                // Settings and the general screen are separate activities; the container keeps its
                // fragment, but the title and selectedFragment are still updated to this position.
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            } else if (position_idx == 9) {
                Intent intent = new Intent(this, GeneralActivity.class);
                startActivity(intent);
            } else if (position_idx == 26) {
                fragment_newslist = FragmentNewsList.newInstance(position + 1);
                fragment_newslist.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_newslist)
                        .addToBackStack(String.valueOf(position))
                        .commit();

            } else if (position_idx == 4) {
                fragment_routing_input = FragmentRoutingInput.newInstance(position + 1);
                fragment_routing_input.setHasOptionsMenu(true);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment_routing_input)
                        .addToBackStack(String.valueOf(position))
                        .commit();

            } else {
                // Any index without a branch leaves the current screen and only shows a short
                // toast.
                Toast.makeText(this, R.string.not_implemented_yet, Toast.LENGTH_SHORT).show();
            }
        }

        if (left_menu != null) {
            // Positions below 20 take their title from the drawer's left_menu array; higher ones
            // look up a string resource named "left_menu" plus the position, so position 25 reads
            // left_menu25, and a missing name makes getString(0) throw
            // Resources.NotFoundException.
            if (position < 20) {
                mTitle = left_menu[position];
            } else {
                mTitle = getResources().getString(getResources()
                        .getIdentifier("left_menu" + String.valueOf(position), "string", getPackageName()));
            }
        }
        // Clearing here means a pending search result is used by one navigation only.
        this.searchResult = null;
        this.selectedFragment = position;
        restoreActionBar();
    }

    /**
     * Change fragment.
     *
     * @param position the position
     */
    public void changeFragment(int position) {
        // Moves the drawer selection, then sets mTitle from a 1-based number; changeFragment(25),
        // for example, calls onSectionAttached(26), which resolves resource left_menu25.
        getmNavigationDrawerFragment().selectItem(position);
        onSectionAttached(position + 1);
    }

    /**
     * On section attached.
     *
     * @param number the number
     */
    public void onSectionAttached(int number) {
        // number is 1-based: below 20 it indexes left_menu[number - 1], fetching the array from
        // the drawer fragment if it is still null; from 20 up it uses the resource "left_menu" +
        // (number - 1).
        if (number < 20) {
            if (left_menu == null) {
                left_menu = mNavigationDrawerFragment.left_menu;
            }

            mTitle = left_menu[number - 1];
        } else {
            mTitle = getResources().getString(getResources()
                    .getIdentifier("left_menu" + String.valueOf(number - 1), "string", getPackageName()));
        }
    }

    /**
     * Restore action bar.
     */
    public void restoreActionBar() {
        // Shows mTitle and clears the subtitle; both views are null until setupActionSearch
        // inflates the custom bar, hence the checks.
        if (actionBarTitle != null) {
            actionBarTitle.setText(mTitle);
        }
        if (actionBarSubTitle != null) {
            actionBarSubTitle.setText(null);
        }
        if (progressBar != null) {
            // Start followed at once by stop, the same pairing toggleSearch uses after showing the
            // dropdown.
            progressBar.progressiveStart();
            progressBar.progressiveStop();
        }
        // Home overrides the navigation title with the app name and a "home" subtitle.
        if (selectedFragment == 0) {
            if (actionBarTitle != null) {
                actionBarTitle.setText(R.string.app_name);
            }
            if (actionBarSubTitle != null) {
                actionBarSubTitle.setText(R.string.home);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById and before the drawer fragment is looked up
        // in the fragment manager.
        setContentView(R.layout.activity_home);
        materialMenu = new MaterialMenuIcon(this, getResources().getColor(R.color.project_color), MaterialMenuDrawable.Stroke.THIN);
        // Integer division by the milliseconds in one day gives the day count since the epoch.
        currentDayAsLong = System.currentTimeMillis() / 86400000L;
        myApp = ApplicationController.getInstance(ActivityHomeWithAlarm.this.getApplicationContext());
        getResources().getValue(R.dimen.boundLeftDownLng, outValue, true);
        // Each pair loads one dimension into outValue and reads it as a float before the next load
        // overwrites it.
        boundLeftDownLng = outValue.getFloat();
        getResources().getValue(R.dimen.boundLeftDownLat, outValue, true);
        boundLeftDownLat = outValue.getFloat();
        getResources().getValue(R.dimen.boundRightUpLat, outValue, true);
        boundRightUpLat = outValue.getFloat();
        getResources().getValue(R.dimen.boundRightUpLng, outValue, true);
        boundRightUpLng = outValue.getFloat();
        // Read from getPreferences, this activity's private file, which differs from the default
        // preferences used for the change log.
        mUserLearnedDrawer = getPreferences(Context.MODE_PRIVATE).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // The drawer fragment must already exist in the layout, because its menu labels are read
        // here for titles.
        left_menu = mNavigationDrawerFragment.left_menu;
        myUtils = new MyUtils();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout
        );

        // The drawer starts closed, matching isDrawerOpened's default of false.
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Opening drives the icon offset from 0 to 1 as slideOffset rises; when the drawer
                // was open, 2 - slideOffset goes from 1 to 2 as it closes, e.g. halfway closed
                // gives 1.5.
                materialMenu.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, isDrawerOpened ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Recorded before invalidateOptionsMenu so later callbacks and onBackPressed see
                // the drawer as open.
                isDrawerOpened = true;
                super.onDrawerOpened(drawerView);
                // The learned flag is written only on the first opening; apply saves it without
                // blocking the UI thread.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
                    Log.d("learned", "learned");
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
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
                // When a drag settles, the icon snaps to arrow or burger so a partly applied
                // offset does not remain.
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
        // The bar is not started by the progressive start mechanism until code here calls
        // progressiveStart.
        progressBar.setProgressiveStartActivated(false);

        // Getting information from Shared Preferences
        SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        Integer numberOfTimesMessageShown = Integer.valueOf(sharedpreferences
                .getInt("numberOfTimesMessageShown", 0));

        // Resets the update-check value and marks the current version as opened, so this branch is
        // skipped while LocalPrefs reports that flag as set.
        if (!LocalPrefs.isFirstOpenAtCurrentVersion(ActivityHomeWithAlarm.this)) {
            LocalPrefs.setLongCheckForUpdateNUll(getApplicationContext());
            LocalPrefs.setFirstOpenAtCurrentVersion(true, ActivityHomeWithAlarm.this);

        }

        // Starts the data load here; its onPostExecute runs on the UI thread after onCreate
        // returns, by which point setupActionSearch below has assigned searchBox.
        startSearchInit();
        // Must run before any changeFragment call in this method so the title views exist when
        // restoreActionBar writes to them.
        setupActionSearch();
        showChangeLogDialog();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is missing, and 0 is also home, so only a nonzero
            // value causes a switch.
            int startAtFragment = bundle.getInt("startAtFragment");
            if (startAtFragment != 0) {
                changeFragment(startAtFragment);
            }


        }
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            // A link whose first path segment is "bestroute" opens drawer position 4, the routing
            // input screen.
            if (!params.isEmpty() && 0 == params.get(0).compareTo("bestroute")) {
                changeFragment(4);
            }

        }
        // Push registration is started only when the application-level flag is on.
        if (ApplicationController.GCMENabled) {
            registerGCM();
        }

        Log.d(TAG, "enabled notifications: " + LocalPrefs.getGCMEnabled(this));
    }

    private void initUpdate() {
        // The updater service starts only when a check is due and the network is up; otherwise
        // nothing is scheduled.
        if (LocalPrefs.needToCheckforUpdate(getApplicationContext()) && MyUtils.getInstance(this).isNetworkAvailable(this)) {
            Intent service = new Intent(getApplicationContext(), EsavlUpdater.class);
            startService(service);
        }
    }

    /**
     * Register gcm.
     */
    private void registerGCM() {
        // Registration is started only after GooglePlayUtils reports Play services as available.
        if (GooglePlayUtils.checkPlayServices(this)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Start search init.
     */
    public void startSearchInit() {
        AsyncDbSearchResults task;
        task = new AsyncDbSearchResults(this);
        // The activity keeps only a weak reference; the task itself holds the activity and writes
        // its list fields.
        asyncDbSearchResults = new WeakReference<AsyncDbSearchResults>(task);
        task.execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate so the icon state restored from the bundle matches the drawer.
        materialMenu.syncState(savedInstanceState);
    }

    /**
     * Save the MaterialMenu state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        materialMenu.onSaveInstanceState(outState);
    }

    /**
     * Show change log dialog.
     */
    void showChangeLogDialog() {
        // current version
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // versionName from the package info builds both the preference key and the resource name:
        // for versionName X, the key is changeLogX and the message resource is cl_X.
        PackageInfo pInfo = null;
        try {
            pInfo = ActivityHomeWithAlarm.this
                    .getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;

        // if user seen this version changes message, do not show it again
        if (!prefs.getBoolean("changeLog" + version, false)) {
            // get resource ID
            int resourceID = getResources().getIdentifier("cl_" + version, "string", getPackageName());
            progressBar.progressiveStop();
            // getIdentifier returns 0 when no cl_ resource exists for this version, in which case
            // no dialog is shown.
            if (resourceID != 0) {
                MyAlertDialogFragment.newInstance(R.string.changelog, resourceID).show(getFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Setup action search.
     */
    private void setupActionSearch() {
        final ActionBar actionBar = getActionBar();
        // The custom view shows alongside the home/up affordance and logo.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflator.inflate(R.layout.actionbar_search, null);

        //managing the search button
        final ImageView search_img = (ImageView) view.findViewById(R.id.search_icon);
        // These assignments give restoreActionBar, toggleSearch and setSubTitle their views;
        // before this they are null.
        actionBarTitle = (TextView) view.findViewById(R.id.title);
        actionBarSubTitle = (TextView) view.findViewById(R.id.subTitle);
        searchBox = (ClearableAutoCompleteTextView) view.findViewById(R.id.search_box);
        AutofitHelper.create(searchBox);
        // The box starts hidden with the title showing; the search icon swaps them through
        // toggleSearch(false).
        searchBox.setVisibility(View.INVISIBLE);
        search_img.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                toggleSearch(false);
            }
        });
        searchBox.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            public void onClear() {
                toggleSearch(true);
            }
        });
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuperCardToast.cancelAllSuperCardToasts();
                SearchResults item = (SearchResults) searchBox.getAdapter().getItem(position);
                // The typed text is read before setText replaces it, so the event records both the
                // chosen keyword and what the user actually typed.
                FirebaseAnalyticsHelper.trackEvent(ActivityHomeWithAlarm.this, "Search", "item", "itemSelected:" + item.getKeyword() + "-stringTyped:" + searchBox.getEditableText().toString());
                searchBox.setText(item.getKeyword());
                // After setText this equals the keyword, so it is empty only when the keyword is
                // empty; the insert task uses that to decide whether to look up a matching stored
                // entry.
                String SearchBoxText = searchBox.getText().toString();
                AsyncDbInsertSearchResults task = new AsyncDbInsertSearchResults(ActivityHomeWithAlarm.this, item, SearchBoxText);
                WeakReference<AsyncDbInsertSearchResults> taskWeak = new WeakReference<AsyncDbInsertSearchResults>(task);
                task.execute();

            }
        });

        actionBar.setCustomView(view);
    }

    /**
     * Toggle search.
     *
     * @param closeSearch the close search
     */
    public void toggleSearch(boolean closeSearch) {
        // Before setupActionSearch runs there is no box, so toggling is a no-op.
        if (searchBox == null) {
            return;
        }
        // Fragment menu items are visible exactly when the search is closed.
        toggleMenu(closeSearch);
        ImageView search_img = (ImageView) findViewById(R.id.search_icon);
        isSearching = !closeSearch;
        if (closeSearch) {
            // Clearing the text ends the current query, and the next opening starts from an empty
            // box.
            searchBox.setText("");
            searchBox.setVisibility(View.GONE);
            search_img.setVisibility(View.VISIBLE);
            actionBarTitle.setVisibility(View.VISIBLE);
            actionBarSubTitle.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed through the box's window token, which stays valid while
            // the box is GONE.
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        } else {
            search_img.setVisibility(View.GONE);
            actionBarTitle.setVisibility(View.GONE);
            actionBarSubTitle.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            searchBox.requestFocus();
            InputMethodManager keyboard = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
            // Showing the dropdown is deferred by 300 ms, after the visibility change, focus
            // request and keyboard request have been processed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchBox.showDropDown();
                    progressBar.progressiveStart();
                    progressBar.progressiveStop();
                }
            }, 300);

        }
    }

    /**
     * Finds the options menu of the fragment for selectedFragment and shows or hides all its
     * items; position 7 and positions without a branch leave menu null, so nothing changes.
     */
    private void toggleMenu(boolean visible) {
        Menu menu = null;
        if (selectedFragment == 0) {
            menu = fragment_home.menu;
        } else if (selectedFragment == 1) {
            menu = fragment_nearby.menu;
        } else if (selectedFragment == 2) {
            menu = fragmentSelectMasterLine.menu;
        } else if (selectedFragment == 3) {
            menu = fragmentSelectMasterLine.menu;
        } else if (selectedFragment == 4) {
            menu = fragment_routing_input.menu;
        } else if (selectedFragment == 5) {
            // At position 5 a menu is touched only while a search result is pending.
            if (searchResult != null) {
                menu = fragmentSelectMasterLine.menu;
            }
        } else if (selectedFragment == 6) {
            menu = fragment_favorites.menu;
        } else if (selectedFragment == 7) {
        } else if (selectedFragment == 25) {
            menu = fragment_search_stops.menu;
        } else if (selectedFragment == 26) {
            menu = fragment_newslist.menu;
        }
        if (menu != null) {
            // Every item gets the same visibility; there is no per-item exception.
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(visible);
            }
        }

    }

    /**
     * Shows the given title in the custom title view once it exists.
     */
    public void setTitle(String Title) {
        if (actionBarTitle != null) {
            actionBarTitle.setText(Title);
        }
    }

    /**
     * Sets sub title.
     *
     * @param SubTitle the sub title
     */
    public void setSubTitle(String SubTitle) {
        // Subtitle text is replaced directly; restoreActionBar later clears it on navigation.
        if (actionBarSubTitle != null) {
            actionBarSubTitle.setText(SubTitle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any progress animation left from a previous screen is stopped when the activity returns.
        progressBar.progressiveStop();
    }

    /**
     * On create options menu boolean.
     *
     * @param menu the menu
     * @return the boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for later use; with the drawer closed, returning true without calling super shows
        // the menu, and the home title is restored.
        this.menu = menu;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            if (selectedFragment == 0) {
                restoreActionBar();
            }
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * On destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close the drawer, close the search, return from any
        // other screen to home, and at home defer to the home fragment; any exception on the way
        // is discarded.
        try {
            SuperCardToast.cancelAllSuperCardToasts();
            restoreActionBar();
            if (isDrawerOpened) {
                drawerLayout.closeDrawers();
            } else if (isSearching) {
                toggleSearch(true);
            } else {
                if (selectedFragment != 0) {
                    // The news list gets its own back hook before home replaces it.
                    if (selectedFragment == 26) {
                        if (fragment_newslist != null) {
                            fragment_newslist.onMyBackPressed();
                        }
                    }
                    changeFragment(0);
                } else {
                    if (selectedFragment == 0) {
                        if (fragment_home != null) {
                            fragment_home.onMyBackPressed();
                        }
                    } else {
                        this.finish();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Static with arguments in a Bundle, so the framework can recreate it from the saved title and
     * message resource ids.
     */
    public static class MyAlertDialogFragment extends DialogFragment {

        /**
         * Create new instance alert dialog fragment.
         *
         * @param title   the title
         * @param message the message
         * @return the alert dialog fragment
         */
        public static MyAlertDialogFragment newInstance(int title, int message) {
            // Both values are string resource ids, not text.
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("message", message);
            frag.setArguments(args);
            return frag;
        }

        /**
         * On create dialog dialog.
         *
         * @param savedInstanceState the saved instance state
         * @return the dialog
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the arguments bundle, so the same values are shown after the dialog is
            // recreated.
            int title = getArguments().getInt("title");
            int message = getArguments().getInt("message");
            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.got_it,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Marks this version's change log as seen under the same
                                    // default-preference key showChangeLogDialog checks.
                                    SharedPreferences prefs = PreferenceManager
                                            .getDefaultSharedPreferences(getActivity()
                                                    .getApplicationContext());
                                    SharedPreferences.Editor editor = prefs
                                            .edit();
                                    editor.putBoolean("changeLog"
                                            + ActivityHomeWithAlarm.version, true);
                                    editor.apply();
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel stores nothing, so the change log appears again on the
                                // next launch.
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }
                    ).create();
        }

    }

    /**
     * Stores the chosen suggestion as a recent search on a background thread, then on the UI
     * thread sets searchResult and navigates by the item's type; it opens its own MyDatabase and
     * closes it when finished or cancelled.
     */
    private class AsyncDbInsertSearchResults extends AsyncTask<Object, String, String> {
        private MyDatabase db;

        private WeakReference<ActivityHomeWithAlarm> activityWeakRef;
        SearchResults item;
        Context context;
        String SearchBoxText;
        MasterLine ml;
        ApplicationController appControl;

        private AsyncDbInsertSearchResults(ActivityHomeWithAlarm context, SearchResults item, String SearchBoxText) {
            this.activityWeakRef = new WeakReference<ActivityHomeWithAlarm>(context);
            this.appControl = ApplicationController.getInstance(context);
            this.item = item;
            this.context = context;
            this.SearchBoxText = SearchBoxText;
        }

        @Override
        protected void onPreExecute() {
            // The database is opened on the UI thread before the background work starts.
            db = new MyDatabase(context.getApplicationContext());
        }

        @Override
        protected String doInBackground(Object... arg0) {
            // The recent list is re-read after the insert, so an empty search box next shows the
            // new item.
            db.insertSearchRecent(item);
            recentSearchResults = db.getSearchRecent();
            // Only type 2 items need their master line; ml stays null for all other types.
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
        protected void onPostExecute(String result) {

            // With non-empty text and a type other than 3, the item is swapped for the stored
            // entry with the same keyword; the loop does not break, so when several match, the
            // last one in searchResults wins. Type 3 addresses come only from the geocoder, so
            // they are kept as given.
            if (SearchBoxText != null && SearchBoxText.compareTo("") != 0) {
                if (item.getType() != 3) {
                    for (SearchResults item_it : searchResults) {
                        if (item_it.getKeyword().compareTo(item.getKeyword()) == 0) {
                            item = item_it;
                        }
                    }
                }
            }
            // Stays pending until the next onNavigationDrawerItemSelected reads and clears it.
            searchResult = item;

            // Types 0, 3 and 4 open the stop search screen at position 25; type 2 closes the
            // search and opens route detail with the loaded master line; any other type only
            // leaves searchResult set.
            if (searchResult.getType() == 0 || searchResult.getType() == 3 || searchResult.getType() == 4) {

                changeFragment(25);
            } else if (searchResult.getType() == 2) {
                toggleSearch(true);
                if (ml != null) {
                    Intent intent = new Intent(ActivityHomeWithAlarm.this, ActivityRouteDetail.class);
                    intent
                            .putExtra("showTimetables", ml)
                            .putExtra("actionToTake", "showTimetables");
                    startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.somethingwentworng, Toast.LENGTH_LONG).show();
                }
            }

            if (db != null) {
                db.close();
            }

        }

        @Override
        protected void onCancelled(String result) {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Loads the recent and full search lists, then attaches a fresh AutoCompleteAdapter to the
     * search box; it uses the shared MyDatabase instance and closes it only when cancelled.
     */
    private class AsyncDbSearchResults extends AsyncTask<Object, String, String> {
        private MyDatabase db;

        private WeakReference<ActivityHomeWithAlarm> activityWeakRef;
        Context context;
        ApplicationController appControl;

        private AsyncDbSearchResults(ActivityHomeWithAlarm context) {
            this.activityWeakRef = new WeakReference<ActivityHomeWithAlarm>(context);
            this.appControl = ApplicationController.getInstance(getApplicationContext());
            this.context = context;
        }

        @Override

        protected void onPreExecute() {
            db = MyDatabase.getInstance(context.getApplicationContext());
            // An empty list in place before the load means the filter iterates nothing instead of
            // failing while data is still loading.
            searchResults = new ArrayList<SearchResults>();
        }

        @Override
        protected String doInBackground(Object... arg0) {
            // Both outer fields are replaced from this worker thread; the adapter is created only
            // after the load completes.
            recentSearchResults = db.getSearchRecent();
            searchResults = db.getSearchResults();
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {

            // Created after loading so the first filter pass sees the full lists.
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(ActivityHomeWithAlarm.this, android.R.id.text1);
            searchBox.setAdapter(adapter);
            searchBox.setThreshold(0);

        }

        @Override
        protected void onCancelled(String result) {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Keeps its own mData list, replaced on each filter pass, and getCount, getItem and getView
     * read only that list, not ArrayAdapter's storage.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<SearchResults> implements Filterable {
        private LayoutInflater mInflater = null;
        private String prevSearchString = "";
        private List<SearchResults> mData = new ArrayList<SearchResults>();
        Geocoder mGeocoder;
        Context context;
        List<Address> addressList;
        /**
         * Trimmed text of the last non-empty query, written during filtering and used by getView
         * to size the highlight.
         */
        private String searchString;

        public AutoCompleteAdapter(Context context, int resource) {
            super(context, resource);
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mGeocoder = new Geocoder(context);
            this.context = context;
        }

        @Override
        public int getCount() {

            // A null list counts as empty.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public SearchResults getItem(int index) {
            return mData.get(index);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults flt = new FilterResults();
                    if (constraint != null && constraint.toString().compareTo("") != 0) {
                        List<SearchResults> results = new ArrayList<SearchResults>();
                        searchString = constraint.toString().trim();
                        try {
                            // Length is taken from the untrimmed text, so "ab " (three characters)
                            // takes this branch and searches for "ab".
                            if (constraint.length() > 2) {
                                for (SearchResults item : searchResults) {
                                    if (item.getKeyword() != null) {
                                        if (myUtils.contains(item.getKeyword(), searchString)) {
                                            results.add(item);
                                        }
                                    }
                                }
                                if (MyUtils.getInstance(context).isNetworkAvailable(context)) {
                                    // Asks for at most five addresses within the box; each is
                                    // checked against the box again below.
                                    addressList = mGeocoder.getFromLocationName(
                                            searchString, 5, boundLeftDownLat,
                                            boundLeftDownLng, boundRightUpLat,
                                            boundRightUpLng);
                                    // keep only addresses inside the configured bounds
                                    for (Address address : addressList) {
                                        // Any address with latitude or longitude outside the box
                                        // is skipped.
                                        if (address.getLatitude() < boundLeftDownLat || address.getLatitude() > boundRightUpLat || address.getLongitude() < boundLeftDownLng || address.getLongitude() > boundRightUpLng) {
                                            continue;
                                        }
                                        // Each address becomes a type 3 result with item id -100
                                        // and an empty subtitle, carrying its coordinates and the
                                        // Address object itself.
                                        SearchResults addressResult = new SearchResults();
                                        addressResult.setKeyword(myUtils.createFormattedAddressFromAddress(address));
                                        addressResult.setType(3);
                                        addressResult.setObj(address);
                                        addressResult.setLng(address.getLongitude());
                                        addressResult.setLat(address.getLatitude());
                                        addressResult.setItemId(-100);
                                        addressResult.setKeywordSubTitle("");
                                        results.add(addressResult);
                                    }
                                }
                            } else {
                                // For example "12" matches type 2 items whose keyword contains
                                // "12", while "ab" returns no results.
                                if (MyUtils.isNumeric(constraint.toString())) {
                                    for (SearchResults item : searchResults) {
                                        if (item.getType() == 2 && item.getKeyword() != null) {
                                            if (myUtils.contains(item.getKeyword(), searchString)) {
                                                results.add(item);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // On any failure, such as a geocoder error, the matches gathered so
                            // far are still published.
                            Log.d("myException", e.getMessage());
                        }
                        flt.values = results;
                        flt.count = results.size();
                    } else {
                        // A copy is published, so later changes to recentSearchResults do not
                        // alter the list being shown.
                        List<SearchResults> results = new ArrayList<SearchResults>();
                        for (SearchResults item : recentSearchResults) {
                            results.add(item);
                        }
                        flt.values = results;
                        flt.count = results.size();
                    }

                    // Kept whenever a constraint is given, including the empty string.
                    if (constraint != null) {
                        prevSearchString = constraint.toString();
                    }
                    return flt;
                }

                // handle the results
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Replaces the shown list; an empty result invalidates the view so stale rows
                    // disappear.
                    mData = (List<SearchResults>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused through the tag holder; only text, highlight and
            // icon are reset per row.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(
                        R.layout.search_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                AutofitHelper.create(holder.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SearchResults item = mData.get(position);
            String keyword = item.getKeyword();
            // Plain text is set first, so a row without a match, or one where highlighting fails,
            // still shows the keyword.
            holder.title.setText(keyword);

            try {
                if (searchBox != null && searchBox.getText().toString().compareTo("") != 0) {
                    // The highlight runs from pos to pos plus the search length, e.g. pos 8 with a
                    // four-character search string highlights characters 8 to 11; any exception
                    // leaves the plain text.
                    int pos = myUtils.containsIndex(keyword, searchString);
                    if (pos != -1) {
                        holder.spanText = Spannable.Factory.getInstance().newSpannable(keyword);

                        holder.spanText.setSpan(
                                new BackgroundColorSpan(getResources().getColor(R.color.yellow_light)), pos,
                                pos + searchString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.title.setText(holder.spanText);
                    }

                }

            } catch (Exception e) {
            }
            // Icons by type: 0 and 4 the bus icon, 1 and 3 the offline icon, 2 the route icon, any
            // other a transparent image, all tinted with the project color.
            if (item.getType() == 0 || item.getType() == 4) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic__bus_icon04));
            } else if (item.getType() == 1 || item.getType() == 3) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_make_available_offline));

            } else if (item.getType() == 2) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic_route_path_bus13));

            } else {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
            }
            holder.img.setColorFilter(getResources().getColor(R.color.project_color));


            return convertView;
        } // end getView()

        /**
         * View Holder for caching of layout components.
         */
        public class ViewHolder {
            /**
             * Holds the last highlighted text built for this row; it is replaced whenever a new
             * match is highlighted.
             */
            public Spannable spanText;

            /**
             * Image view
             */
            public ImageView img;
            /**
             * Text view title
             */
            public TextView title;
        }
    }

}
