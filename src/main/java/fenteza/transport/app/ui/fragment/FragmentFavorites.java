/*
 * Shows the user's favorite stops in a list and keeps their arrival times current. On each resume
 * the fragment looks up its views, then either starts loadFavorites at once or, when no network is
 * available, shows a card toast whose button starts it. That task reads the stops from MyDatabase
 * in the background, and loadDataToList binds them to the list. Alongside this, a Handler loop
 * calls getArrivngRoutes for each stop in the shared stops list; each call queues a Volley request
 * tagged getArrivals whose response fills and reorders that stop's routes before the adapter
 * redraws. onPause ends the loop, and onStop cancels the tagged requests and the load task.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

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
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class FragmentFavorites extends Fragment {
    /**
     * Set in onPrepareOptionsMenu to the most recently prepared menu.
     */
    public Menu menu;
    /**
     * Host activity, set in onCreate; its progressBar is started and stopped by the load task and
     * by each arrivals request.
     */
    public ActivityHome parent;
    RequestQueue queue;
    private String TAG = this.getClass().getSimpleName();
    int requestCount = 0;
    private static final String ARG_SECTION_NUMBER = "section_number";
    View rootView;
    AdapterListViewStops adapter;
    private ListView stopsListView;
    TextView noFavorites;
    MyUtils utils = new MyUtils();
    Handler mHandler = new Handler();
    // Refreshes the arrival times of every favorite stop every 30 seconds
    Runnable mArrivalTimesChecker = new Runnable() {
        @Override
        public void run() {
            for (Stops stop : stops) {
                getArrivngRoutes(stop);
            }
            // Reposting from inside run keeps the loop going until onPause removes the callback.
            // onResume calls run directly, so the first pass is immediate and uses whatever stops
            // holds at that moment, which is the initial empty list on the first resume.
            mHandler.postDelayed(mArrivalTimesChecker, 30000);
        }
    };

    loadFavorites loadTask;
    /**
     * getActivity() returns null while the fragment is being constructed, so this holds null until
     * setupFields assigns it.
     */
    ActivityHome parentAct = (ActivityHome) getActivity();
    /**
     * Shared by the refresh loop, the adapter and the map action. loadFavorites replaces it with
     * the database result, and loadDataToList hands that same list to a new adapter.
     */
    private List<Stops> stops = new ArrayList<Stops>();
    MyUtils myUtils = new MyUtils();


    /**
     * Stores the section number in the arguments, which onAttach reads. A fragment built without
     * this method has no arguments, and onAttach would fail on getArguments().
     */
    public static FragmentFavorites newInstance(int sectionNumber) {
        FragmentFavorites fragment = new FragmentFavorites();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentFavorites() {
        Log.d(TAG, "FragmentNearBy()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        parent = (ActivityHome) getActivity();
        FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~FavoritesView");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result is acted on: request code 1 reloads the favorites and code 2
        // reruns the network check. Other codes and results are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    initStart();
                    Log.v(TAG, "onActivityResult");
                    break;
                case 2:
                    checkInternet();
                    break;
            }

        }
    }

    public void checkInternet() {
        if (!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {

            SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            // 600000 ms keeps the card up for ten minutes unless it is swiped away.
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
            OnClickWrapper onClickWrapper = new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {

                @Override
                public void onClick(View view, Parcelable parcelable) {
                    // The button retries by loading the favorites directly, without checking the
                    // network again.
                    initStart();

                }
            });
            superCardToast.setOnClickWrapper(onClickWrapper);
            superCardToast.show();
        } else {
            initStart();
        }

    }

    public void initStart() {


        // Each call starts a fresh task and keeps only the latest one in loadTask, which is the
        // one onStop cancels.
        loadTask = (loadFavorites) new loadFavorites().execute();


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
         rootView = inflater.inflate(R.layout.fragment_favorites,
                container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Needs rootView from onCreateView. onResume calls this before checkInternet, so the list view
     * and the empty-state text exist before loadDataToList uses them.
     */
    public void setupFields() {
        parentAct = (ActivityHome) getActivity();
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
        noFavorites = (TextView) rootView.findViewById(R.id.textView);

        parent.progressBar.progressiveStop();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        // The menu is inflated only into a menu that lacks its item, so preparing it again adds
        // no duplicate. Its icons are then tinted with the project color.
        if (menu.findItem(R.id.map_view) == null)
            menuInflater.inflate(R.menu.fragmentfavorites, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the empty-state text: visible when the loaded list is empty, hidden otherwise,
     * including when stops is null.
     */
    public void setupActionBarText() {

        if (stops != null && stops.size() == 0) {
            noFavorites.setVisibility(View.VISIBLE);
        } else {
            noFavorites.setVisibility(View.GONE);
        }

    }

    /**
     * Only the database read runs in the background; the other callbacks run on the main thread.
     * The finished path and the cancelled path both close the database, stop the progress bar and
     * rebuild the list.
     */
    private class loadFavorites extends AsyncTask<Object, String, String> {
        private MyDatabase db;
        Location location;

        @Override
        protected void onPreExecute() {

            // Opened here and closed in onPostExecute or onCancelled(String), whichever ends the
            // task.
            db = new MyDatabase(getActivity().getApplicationContext());
            parent.progressBar.progressiveStart();


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Object... args) {
            if (isCancelled()) {
                cancel(true);
            }
            Log.d(TAG, "doInBackground");
            //get stops from db
            if (db != null)
                stops = db.getFavoritesStops();

            return ("Executed");

        }

        @Override
        protected void onPostExecute(String result) {
            if (db != null)
                db.close();
            parent.progressBar.progressiveStop();
            loadDataToList();

        }

        @Override
        protected void onProgressUpdate(String... items) {
            super.onProgressUpdate(items);
        }

        @Override
        protected void onCancelled(String result) {
            if (db != null)
                db.close();
            // A cancelled load still rebuilds the list from whatever stops holds, so the list view
            // is not left without an adapter.
            loadDataToList();
            parent.progressBar.progressiveStop();
        }
    }


    /**
     * Builds a new adapter over the current stops on every load. The arrivals callbacks call
     * notifyDataSetChanged on the adapter field, so they redraw the latest list.
     */
    public void loadDataToList() {

        adapter = new AdapterListViewStops(
                getActivity().getApplicationContext(),
                R.layout.rowlist_favorite_stop,
                stops, null,null);
        stopsListView.setAdapter(adapter);


        // Clicks are wired only when there are stops; an empty list just shows the empty-state
        // text.
        if (stops.size() != 0) {
            stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {

                    Log.d(TAG, "onItemClick");

                    Stops stop = (Stops) parent.getItemAtPosition(position);
                    // The clicked stop is sent with empty route and line lists. It is the same
                    // object the shared list holds, so the change is seen there as well.
                    stop.setArrivingRoutes(new ArrayList<Routes>());
                    stop.setLines(new ArrayList<>());
                    // A new Location has a latitude and longitude of 0.0, so those are the
                    // coordinates passed along.
                    Location location = new Location("");

                    startActivity(new Intent(getActivity(), ActivityStop.class)
                            .putExtra("Stop", stop)
                            .putExtra("curLat", location.getLatitude())
                            .putExtra("curLon", location.getLongitude()));

                }
            });
        }
        setupActionBarText();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued or running request tagged by getArrivngRoutes, so their responses
        // are not delivered after the fragment stops.
        volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).cancel("getArrivals");

        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mArrivalTimesChecker);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh loop starts only when the stops list and the runnable are both non-null.
        if (mArrivalTimesChecker != null && stops != null)
            mArrivalTimesChecker.run();
        // The views are looked up before checkInternet can start a load that ends in
        // loadDataToList.
        setupFields();
        checkInternet();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    public void actionItemCliked(MenuItem menuItem) {
        Log.d(TAG, "actionItemCliked");

        switch (menuItem.getItemId()) {
            case R.id.map_view:
                // Copying into an ArrayList gives the extra a concrete serializable list type,
                // which the declared List type does not have.
                ArrayList<Stops> stopsForMap = new ArrayList<>();
                for (Stops stop : stops) {
                    stopsForMap.add(stop);
                }
                startActivity(new Intent(getActivity(), ActStopsMap.class)
                        .putExtra("Stops", stopsForMap));
                break;
        }


    }

    // Requests the arrivals of the stop and orders its routes: routes with arrivals first, then the rest
    public void getArrivngRoutes(final Stops stop) {
        requestCount++;
        Integer.valueOf(requestCount);

        ApplicationController.getInstance(parent.getApplicationContext());

        String url = "http://transit-api.example/el/api/getStopArrivals/" + stop.getSTOP_ID() + "/?a=1";


        Log.d(TAG, url);


        parent.progressBar.progressiveStart();

        Log.d(TAG, "start");
        // Every route's arrivals are emptied before the request, so each response rebuilds them
        // from scratch instead of adding to the previous refresh.
        for (Routes route : stop.getArrivingRoutes()) {
            route.setRoute_Arrivals(new ArrayList<Arrivals>());
        }
        // Request a string response from the provided URL.
        StringRequest jsObjRequest = new StringRequest
                (url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONArray array = new JSONArray(response);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        int routeCode = obj.getInt("route_code");

                                        for (Routes route : stop.getArrivingRoutes()) {
                                            if (route.getROUTE_ID() == routeCode) {
                                                // Only the first route whose id equals route_code
                                                // gets the arrival. Arrivals whose route_code
                                                // matches no route of this stop are dropped.
                                                route.getRoute_Arrivals().add(new Arrivals(obj.getInt("veh_code"), obj.getInt("btime2")));
                                                break;
                                            }
                                        }
                                    }

                                    // Orders the routes by Routes' own ordering before they are
                                    // split by whether they have arrivals.
                                    Collections.sort(stop.getArrivingRoutes());
                                    ArrayList<Routes> routesNoArrivals = new ArrayList<Routes>();
                                    ArrayList<Routes> routesArrivals = new ArrayList<Routes>();
                                    for (Routes route : stop.getArrivingRoutes()) {
                                        if (route.getRoute_Arrivals().size() < 1)
                                            routesNoArrivals.add(route);
                                        else
                                            routesArrivals.add(route);
                                    }
                                    stop.setArrivingRoutes(new ArrayList<Routes>());
                                    // Routes with arrivals are re-added in reverse of the sorted
                                    // order, followed by routes without arrivals in sorted order.
                                    // For example, sorted A (arrivals), B (none), C (arrivals)
                                    // becomes C, A, B.
                                    for (int i = routesArrivals.size() - 1; i >= 0; i--) {
                                        stop.getArrivingRoutes().add(routesArrivals.get(i));
                                    }
                                    for (int i = 0; i < routesNoArrivals.size(); i++) {
                                        stop.getArrivingRoutes().add(routesNoArrivals.get(i));
                                    }


                                    adapter.notifyDataSetChanged();
                                    // Starting and then stopping the bar leaves the indicator
                                    // stopped once this stop's data is in.
                                    parent.progressBar.progressiveStart();
                                    parent.progressBar.progressiveStop();

                                    Log.d("My App", response.toString());

                                } catch (Throwable t) {
                                    // A parse failure, such as a missing key, still redraws the
                                    // list. Routes keep whatever arrivals were added before the
                                    // failure, in their pre-sort order.
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");

                                    parent.progressBar.progressiveStart();
                                    parent.progressBar.progressiveStop();
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network error each route keeps the empty arrival list set before
                        // the request, so the row shows no arrivals until the next refresh.
                        Log.d(TAG, "That didn't work!" + error.toString());
                        parent.progressBar.progressiveStart();
                        parent.progressBar.progressiveStop();
                        adapter.notifyDataSetChanged();

                    }
                }
                );

        jsObjRequest.setTag("getArrivals");
        // The second setTag replaces the first with the same name, the one onStop cancels by.
        jsObjRequest.setTag("getArrivals");
        // Adds the request to the app-wide queue, where the tag lets onStop cancel it.
        volleyRequestSingletton.getInstance(
                getActivity().getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

}
