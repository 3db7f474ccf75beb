/*
 * Shows a home menu of service entries built from resource arrays, plus a sliding-up panel listing
 * favorite stops. Expanding the panel starts AsyncDbFavorites, which reads favorite stops from
 * MyDatabase on a worker thread into the shared stops field. Its onPostExecute calls
 * loadDataToList, which binds those stops to the paging list and starts mArrivalTimesChecker. That
 * runnable reposts itself on mHandler every 30 seconds until onPause or a panel collapse removes
 * it. getArrivngRoutes fetches a stop's arrivals as JSON through the Volley queue, attaches each
 * arrival to its matching route, reorders the routes and refreshes the favorites adapter.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.paging.listview.PagingListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

/**
 * Calls ActivityHome members such as progressBar, setSubTitle, toggleSearch, changeFragment and
 * onSectionAttached, so it must be hosted by ActivityHome; the cast in onCreate throws
 * ClassCastException for any other activity.
 */
public class FragmentHome extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    public ActivityHome parent;
    public Menu menu;

    private String TAG = getClass().getSimpleName();
    //Global Arrays info
    private ListView ListViewMenu;
    /**
     * ListIcons, ListNames and ListDescs are parallel arrays read at the same position, so the
     * icon and description arrays need at least as many entries as the names array.
     */
    private TypedArray ListIcons;
    private String[] ListNames;
    private String[] ListDescs;
    /**
     * Shows the favorite stops; loadDataToList turns paging off, because all favorites come from
     * one database read.
     */
    private PagingListView ListViewFavoriteStops;
    /**
     * Rebuilt on each loadDataToList call, and notified from the Volley response in
     * getArrivngRoutes, so it must exist before any arrival response is delivered.
     */
    private AdapterListViewStops AdapterListViewFavoriteStops;

    private View rootView;
    /**
     * Public so callers can check the panel state; onMyBackPressed uses it to decide between
     * collapsing the panel and finishing the activity.
     */
    public SlidingUpPanelLayout favoritesSlidingLayer;

    /**
     * Assigned on the AsyncTask worker thread in doInBackground and read on the main thread; it
     * stays null until the first database load finishes, which is why onResume checks it.
     */
    private List<Stops> stops;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so the
     * arrival checker runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Keeps only a weak handle to the most recent task, so holding it does not keep the task alive
     * after it finishes.
     */
    private WeakReference<AsyncDbFavorites> asyncDbFavorites;
    /**
     * Incremented once per getArrivngRoutes call made by this instance.
     */
    private int requestCount = 0;


    private Button favorites_button;

    /**
     * The section number goes into the arguments Bundle, so it survives recreation; onAttach reads
     * it back to report the section to ActivityHome.
     */
    public static FragmentHome newInstance(int sectionNumber) {
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // parent is set here, so it is null until onCreate runs. setRetainInstance(true) keeps
        // this instance across configuration changes; onAttach then sets the new activity.
        parent = (ActivityHome) getActivity();

        // For a retained instance onCreate is not called again after rotation, so this screen name
        // is sent once per instance, not once per configuration change.
        FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~Home");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // setup looks every view up in rootView, so it must run after the inflate above.
        setup();

        return rootView;
    }


    /**
     * Builds a new task on every call, because an AsyncTask instance can execute only once; it is
     * called on panel expansion and from onResume while the panel is expanded.
     */
    private void startAsyncTask(){
        AsyncDbFavorites asyncDbFound = new AsyncDbFavorites(this);
        asyncDbFavorites = new WeakReference<>(asyncDbFound);
        asyncDbFound.execute();
    }

    public void setup()
    {

    /* LOADING PROGRESS INDICATOR BAR START HERE*/


        parent.progressBar.progressiveStart();

        parent.progressBar.progressiveStop();


        Resources res = getActivity().getResources();



        // Kept as a field because FraServicesInfoAdapter reads drawables from it each time a row
        // is drawn.
        ListIcons = res.obtainTypedArray(R.array.service_info_img);
        ListNames = res.getStringArray(R.array.service_info);
        ListDescs = res.getStringArray(R.array.service_info_desc);

        ListViewMenu = (ListView) rootView.findViewById(R.id.PageList);


        ListViewFavoriteStops = (PagingListView) rootView.findViewById(R.id.favorites_listStops);




        favoritesSlidingLayer = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);


        favoritesSlidingLayer.setOnClickListener(null);



        // Expansion reloads favorites from the database and switches the subtitle; collapse
        // restores the home subtitle and halts the arrival checker.
        favoritesSlidingLayer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {

                Log.d(TAG,"onPanelExpanded");

                parent.toggleSearch(true);

                parent.setSubTitle(getString(R.string.favorites));

                // Each expansion reads the database again, so favorites added or removed since the
                // last expansion show up.
                startAsyncTask();

                FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~FavoritesSlideFromHome");

            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.d(TAG,"onPanelCollapsed");

                parent.setSubTitle(getString(R.string.home));

                // Drops the pending 30-second repost, so the checker stays idle while the panel is
                // closed.
                mHandler.removeCallbacks(mArrivalTimesChecker);

            }

            @Override
            public void onPanelAnchored(View panel) {

                Log.d(TAG,"onPanelAnchored");

            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d(TAG,"onPanelHidden");
            }
        });

        ListViewMenu.setAdapter(new FraServicesInfoAdapter(getActivity().getApplicationContext(), R.layout.rowlist_home_menu_item,ListNames, ListIcons, ListDescs));
        ListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View selected, int position, long idx) {

                SuperCardToast.cancelAllSuperCardToasts();
                FirebaseAnalyticsHelper.trackEvent(parent, "Navigation", "HomeScreen", "");

                // Records in LocalPrefs that the service was picked from this home list before the
                // fragment is switched.
                LocalPrefs.setService_selected_from_dashboard(true, getActivity());


                // Rows 0 to 4 open sections 1 to 5, and row 5 opens section 26. For example,
                // tapping the sixth row calls changeFragment(26); any other position does nothing.
                if (position == 0) {
                    parent.changeFragment(1);
                } else if (position == 1) {
                    parent.changeFragment(2);
                } else if (position == 2) {
                    parent.changeFragment(3);
                } else if (position == 3) {
                    parent.changeFragment(4);
                }else if (position == 4) {
                    parent.changeFragment(5);
                }else if (position == 5) {
                    parent.changeFragment(26);
                }

            }
        });

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // onAttach runs before onCreate, so parent is still null on the first attach and
        // onSectionAttached is only called on a later re-attach of a retained instance, which
        // then takes the new activity as its parent.
        if(parent!=null) {
            parent = (ActivityHome) activity;
            parent.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }



    /*
 * Called to prepare the Options menu for this Fragment
 *
 * */
    @Override
    public void onPrepareOptionsMenu(Menu prepareMenu) {
        super.onPrepareOptionsMenu(prepareMenu);

        // Recolors the inflated items with project_color and keeps the prepared menu in the public
        // menu field.
        getActivity().getMenuInflater().inflate(R.menu.fragmenthome, prepareMenu);
        MyUtils.fillColorMenu(prepareMenu,  getActivity().getResources().getColor(R.color.project_color));

        menu = prepareMenu;
    }


    /**
     * Handles no item itself; the base Fragment implementation returns false, so the selection is
     * left to the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }



    /**
     * Load data to the lists
     */
    public void loadDataToList() {

        // Reached from onPostExecute, which can run after the fragment is detached; getActivity is
        // null then and no adapter can be built.
        if (getActivity()==null) return;


        // Wraps the stops list itself, so stop objects later changed by getArrivngRoutes appear
        // after notifyDataSetChanged.
        AdapterListViewFavoriteStops  = new AdapterListViewStops(getActivity().getApplicationContext(), R.layout.rowlist_favorite_stop, stops, null, null);

        // No favorite Stops Found
        if (stops.size()==0) {
            //no favorites to load - hide progress bar
            parent.progressBar.progressiveStop();

            // change Activity Title
            parent.setSubTitle(getResources().getString(R.string.favorites_not_found));

            }


        // The adapter is set even when stops is empty, so rows from an earlier load give way to an
        // empty list.
        ListViewFavoriteStops.setAdapter(AdapterListViewFavoriteStops);

        // Set OnClick Listener
        ListViewFavoriteStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View selected, int position, long idx) {

                Log.d(TAG,"onItemClick");

                // Resolves the tapped row through the adapter to its Stops object.
                Stops stop = (Stops) adapterView.getItemAtPosition(position);
                // Route and line lists are replaced with empty ones before the stop goes into the
                // Intent extra, so ActivityStop receives the stop without the arrival data built
                // here.
                stop.setArrivingRoutes(new ArrayList<Routes>());
                stop.setLines(new ArrayList<>());
                startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", stop));

            }
        });

        // Tells the paging list that no further page exists, so it does not ask for more items.
        ListViewFavoriteStops.setHasMoreItems(false);

        //load arrival times online
        if(MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {
            if (mHandler != null) {
                // Removing any pending run first keeps a single repost chain; otherwise two chains
                // would each repost every 30 seconds.
                mHandler.removeCallbacks(mArrivalTimesChecker);
            }
            // run executes at once on the calling thread and schedules the next tick itself.
            mArrivalTimesChecker.run();
        }



    }


    public void onMyBackPressed() {
        SuperCardToast.cancelAllSuperCardToasts();

        // An expanded or anchored panel is collapsed first; only when it is already collapsed or
        // hidden does back finish the host activity.
        if (favoritesSlidingLayer!=null && (favoritesSlidingLayer.isPanelExpanded() || favoritesSlidingLayer.isPanelAnchored() )) {
            favoritesSlidingLayer.collapsePanel();
        } else {
            getActivity().finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the 30-second cycle while the fragment is not in the foreground.
        mHandler.removeCallbacks(mArrivalTimesChecker);

    }


    @Override
    public void onResume() {

        // Favorites are reloaded on resume only while the panel is open, matching the expansion
        // path.
        if (favoritesSlidingLayer!=null && favoritesSlidingLayer.isPanelExpanded()) {
            startAsyncTask();

        }

        // Restarts the cycle that onPause removed; stops stays null until the first database load
        // completes, so nothing runs before that.
        if (mArrivalTimesChecker!=null && stops!=null) {
            // load arrival routes online
            mArrivalTimesChecker.run();
        }

        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();

        super.onResume();
    }

    private void startNewAsyncTask() {}


    /**
     * Clears the stop's per-route arrivals, requests arrivals for the stop id, then rebuilds its
     * arrivingRoutes list in display order inside the response callback.
     */
    public void getArrivngRoutes(final Stops stop ) {

        Log.d(TAG,"getArrivngRoutes");
        requestCount++;

        Integer currentRequest = requestCount;

        ApplicationController myApp = parent.myApp;


        // The stop id is appended as a path segment of the arrivals endpoint.
        String url = "http://transit-api.example/el/api/getStopArrivals/"+stop.getSTOP_ID()+"/?a=1";
        Log.d(TAG, url);
        Log.d(TAG, "start");
        // Each route's arrival list is reset first, so a response replaces earlier arrivals
        // instead of appending to them; routes absent from the response end up with an empty list.
        for (Routes route : stop.getArrivingRoutes()) {

            route.setRoute_Arrivals(new ArrayList<Arrivals>());
        }

        // A StringRequest built with only a URL is a GET, and Volley delivers both listeners on
        // the main thread, which lets the adapter be touched here.
        StringRequest myReq = new StringRequest(url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Convert String to json object
                            JSONArray json = new JSONArray(response);


                            // add veh arrivals to routes

                            for (int i = 0; i < json.length(); i++) {

                                // Each element must carry integer route_code, veh_code and btime2
                                // fields; a missing one makes getInt throw, which lands in the
                                // catch below.
                                JSONObject object = json.getJSONObject(i);

                                // Get route code
                                int route_code = object.getInt("route_code");

                                for (Routes route : stop.getArrivingRoutes()) {

                                    // Only the first route with a matching id receives the
                                    // arrival, because of the break; arrivals whose route_code
                                    // matches no route are dropped.
                                    if (route.getROUTE_ID() == route_code) {

                                        route.getRoute_Arrivals().add(new Arrivals(object.getInt("veh_code"),object.getInt("btime2")));

                                        break;
                                    }

                                }

                            }

                            // sort routes - move routes without arrivals to the bottom
                            Collections.sort(stop.getArrivingRoutes());

                            // After the sort, routes are split into those with at least one
                            // arrival and those with none, each keeping its sorted order.
                            List<Routes> routesArrivals = new ArrayList();
                            List<Routes> routesNoArrivals = new ArrayList();


                            for (Routes route:stop.getArrivingRoutes()) {

                                if (route.getRoute_Arrivals().size() < 1) {
                                    routesNoArrivals.add(route);
                                } else {
                                    routesArrivals.add(route);
                                }

                            }


                            // A fresh list receives the two groups in their new order, while the
                            // group lists still hold every route.
                            stop.setArrivingRoutes(new ArrayList<Routes>());

                            // add routes with arrivals first, in reverse order
                            for (int i = routesArrivals.size()-1; i >= 0;i--) {

                                // Routes with arrivals are added back to front. Example: sorted
                                // routes A, B, C with arrivals and D without end up as C, B, A, D.
                                stop.getArrivingRoutes().add(routesArrivals.get(i));

                            }

                            // add routes without arrivals second
                            for (int i = 0; i < routesNoArrivals.size();i++) {

                                stop.getArrivingRoutes().add(routesNoArrivals.get(i));

                            }


                            // The favorites list holds these same stop objects, so notifying the
                            // adapter shows the new order and arrivals.
                            AdapterListViewFavoriteStops.notifyDataSetChanged();


                            Log.d("My App", response.toString());

                        } catch (Throwable t) {
                            // Catches any Throwable. Arrivals added before the failure stay on
                            // their routes, and the list is still refreshed.
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");

                            AdapterListViewFavoriteStops.notifyDataSetChanged();


                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the arrival lists cleared earlier stay empty until a
                // later call succeeds.
                Log.d(TAG, "That didn't work!"+error.toString());


            }
        });
        // Tags the request with the name of the calling method frame, so every request from here
        // shares one tag that Volley can cancel as a group.
        myReq.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        // Uses the application context, so the shared request queue does not hold the activity.
        volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(myReq);
    }

    /**
     * Loads the favorite stops from the database in the background.
     */
    private class AsyncDbFavorites extends AsyncTask<Object, String, String> {

        // Declare Variables
        private MyDatabase db;
        /**
         * Checked in onPostExecute and onCancelled before the progress bar is touched.
         */
        private  WeakReference<FragmentHome> fragmentWeakRef;

        private AsyncDbFavorites(FragmentHome fragment) {
            super();
            // Use a WeakReference to ensure the Fragment can be garbage collected
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }


        /**
         * Runs on the main thread; when the fragment is detached db stays null, and doInBackground
         * then leaves stops unchanged.
         */
        @Override
        protected void onPreExecute() {
            // Create our db helper
            if(FragmentHome.this.getActivity()!=null)
                this.db = new MyDatabase(FragmentHome.this.getActivity().getApplicationContext());
            // Show progressbar
            parent.progressBar.progressiveStart();
        }

        @Override
        protected String doInBackground(Object... params) {


            if(isCancelled()) cancel(true);


            Log.d(TAG,"doInBackground");


            // The query runs on the worker thread, and its result is stored straight into the
            // outer stops field that onPostExecute later reads on the main thread.
            if (db !=null)
                stops = db.getFavoritesStops();


            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {


            // Runs on the main thread after doInBackground; it stops the progress bar and binds
            // the loaded stops.
            if(fragmentWeakRef.get() !=null) {

                // hide progressbar
                parent.progressBar.progressiveStop();


                loadDataToList();



            }
        }

        @Override
        protected void onCancelled(String result) {

            // AsyncTask calls onCancelled in place of onPostExecute for a cancelled task, so the
            // database helper is closed here.
            if(db !=null)
                db.close();

            if(fragmentWeakRef.get() !=null) {
                // hide progressbar
                parent.progressBar.progressiveStop();
            }

        }
    }



    /**
     * Draws each menu row from its own name, icon and description arrays at the same position,
     * rather than from the ArrayAdapter's item list.
     */
    private class FraServicesInfoAdapter extends ArrayAdapter<String> {


        LayoutInflater mInflater;
        String[] mStrings;
        TypedArray mIcons;
        String[] mStringsDescription;
        int mViewResourceId;

        public FraServicesInfoAdapter(Context ctx, int viewResourceId,
                                      String[] strings, TypedArray icons, String[] stringsDescription) {

            super(ctx, viewResourceId, strings);

            mInflater = (LayoutInflater) ctx.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mStrings = strings;
            mIcons = icons;
            mStringsDescription = stringsDescription;
            mViewResourceId = viewResourceId;
        }

        @Override
        public int getCount() {
            // The row count comes from the names array alone, which is why the icon and
            // description arrays must be at least as long.
            return mStrings.length;
        }

        @Override
        public String getItem(int position) {
            return mStrings[position];
        }


        @Override
        public long getItemId(int position) {

            // Row ids are simply positions, so ids change if the resource arrays are reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            convertView = mInflater.inflate(mViewResourceId, null);

            ImageView img = (ImageView) convertView.findViewById(R.id.item_img);

            img.setImageDrawable(mIcons.getDrawable(position));
            // SRC_ATOP keeps the icon's alpha shape but paints it in project_color; getResources
            // here is the fragment's, because ArrayAdapter has none.
            img.setColorFilter(getResources().getColor(R.color.project_color), PorterDuff.Mode.SRC_ATOP);

            TextView txt = (TextView) convertView.findViewById(R.id.item_name);

            txt.setText(mStrings[position]);

            TextView txtD = (TextView) convertView.findViewById(R.id.item_name_desc);

            // A description array shorter than the names array throws
            // ArrayIndexOutOfBoundsException here for the last rows.
            txtD.setText(mStringsDescription[position]);


            return convertView;
        }

    }


    /****************************************
     *
     *              ARRIVAL TIMES
     *
     ***************************************/

    Runnable mArrivalTimesChecker = new Runnable() {
        // Each run reposts itself 30000 ms (30 seconds) later on mHandler, so the cycle goes on
        // until removeCallbacks runs in onPause, on panel collapse, or before a restart in
        // loadDataToList.
        @Override
        public void run() {

            for (Stops stop:stops) {

            }

            mHandler.postDelayed(mArrivalTimesChecker, 30000L);

        }
    };

}
