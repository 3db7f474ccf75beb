/*
 * Lets the user pick a transport line, then one of its routes, and lists that route's stops, with
 * a sliding panel that fetches and shows the route's timetables. Lines, routes and stops are read
 * from the local database by three AsyncTasks; each replaces a list field in the background and
 * rebinds its view on the main thread. Selecting a line starts the routes load, and selecting a
 * route starts the stops load. Loading stops arms isSelectedRouteChanged, and expanding the panel
 * then fetches schedules over the network with Volley, groups them into categories for a spinner
 * and filters the list by the chosen category. A static search result set by newInstance
 * preselects a line and a route once.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterScheds;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.adapter.AdapterSpinnerShcedulesCats;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActRouteMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class FragmentRoute extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number that onAttach passes to the
     * hosting ActivityHome.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    public Menu menu;
    View rootView;
    private String TAG = getClass().getSimpleName();
    private ActivityHome parent;
    private Spinner linesSpinner;
    private Spinner routesSpinner;
    private ListView stopsListView;
    private AdapterSpinnerLines linesAdapter;
    private AdapterSpinnerRoutes routesAdapter;
    private AdapterListViewRouteStops routeStopsAdapter;
    public SlidingUpPanelLayout timetablesSlidingLayer;
    private ListView list_toScheds;
    private AdapterScheds adapterScheds;
    private Spinner spinner_cats;

    /**
     * True when stops for a new route have been loaded but schedules for it not yet fetched.
     * web_getSchedules consumes it, loadStopsListView and a failed fetch set it, and picking the
     * route placeholder clears it.
     */
    boolean isSelectedRouteChanged = false;

    private Routes selectedRoute;
    private static SearchResults searchItem;
    static boolean isRouteDetails;

    /**
     * Index 0 holds the "select line" placeholder with id -1 once initLines has run. LoadDB swaps
     * in the database list, which loadLinesSpinner then prefixes the same way.
     */
    private List<Lines> lines = new ArrayList<Lines>();
    private List<Routes> routes = new ArrayList<Routes>();
    private List<RouteStop> routeStops = new ArrayList<RouteStop>();
    /**
     * Null until the first schedule fetch; web_getSchedules sets it to an empty list before each
     * request and the response fills it.
     */
    private List<Schedules> list_schedules;

    public Routes getSelectedRoute() {
        return selectedRoute;
    }

    public void setSelectedRoute(Routes selectedRoute) {
        this.selectedRoute = selectedRoute;
    }


    /**
     * searchItem and isRouteDetails are static, so the values set here are shared by every
     * FragmentRoute and outlive this instance. isRouteDetails takes the routeDetails flag.
     */
    public static FragmentRoute newInstance(int sectionNumber, SearchResults _searchItem, boolean routeDetails) {
        FragmentRoute fragment = new FragmentRoute();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        searchItem = _searchItem;
        isRouteDetails = routeDetails;
        return fragment;
    }

    public FragmentRoute() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // parent is cast here and used throughout for its progress bar and fragment switching, so
        // the fragment works only inside ActivityHome.
        parent = (ActivityHome) getActivity();
        FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View-Routes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_route1, container, false);
        setupFields();
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState is null");
        }
        // Lines are loaded on every view creation, whether or not there is saved state; the
        // spinners are filled only when LoadDB finishes.
        new LoadDB().execute("");
        return rootView;
    }






    public void setupFields() {
        linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
        routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
        list_toScheds = (ListView) rootView.findViewById(R.id.list_toScheds);
        spinner_cats = (Spinner) rootView.findViewById(R.id.spinner_cats);
        // This adapter is replaced in loadLinesSpinner once the lines are read from the database.
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), R.layout.custom_spinner_item, lines);
        // Prepends the placeholder so the lines list is not empty before the database read
        // finishes.
        initLines();


        spinner_cats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Categories come from the adapter built in setupNewAdapter, so this runs only
                // after a successful schedule fetch, when list_schedules is filled.
                SchedulesCats category = (SchedulesCats) adapter.getAdapter().getItem(position);
                if (category != null) {
                    bindOnlyCategorizedSheds(category);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Clearing stops first means a change of line never leaves the previous route's
                // stops on screen. A real line loads its routes in the background; the placeholder
                // (-1) instead resets routes to the single placeholder and rebinds it.
                Lines line = linesAdapter.getItem(position);
                initStops();
                if (line.getLINE_ID() != -1){
                    new LoadDB2().execute(String.valueOf(line.getLINE_ID()));
                }
                else {
                    initRoutes();
                    loadRoutesSpinner();
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // A real route and a route reached through the search branch both fall through to
                // the code below, which records the route and loads its stops. Only the
                // placeholder with no pending search item takes the early return.
                Routes route = routesAdapter.getItem(position);

                // A pending search result preselects its route once, then is cleared
                if (searchItem != null) {
                    // setSelection makes the spinner report the matched route in a later callback,
                    // when searchItem is already null and the normal path runs. Example: a search
                    // route code found at position 3 selects index 3.
                    for (int i = 0; i < routesSpinner.getAdapter().getCount(); i++) {
                        if (((Routes) routesSpinner.getAdapter().getItem(i)).getROUTE_ID() == searchItem.getRoute_Code()) {
                            routesSpinner.setSelection(i);
                            break;
                        }
                    }
                    searchItem = null;

                } else if (route.getROUTE_ID() != -1) {

                }
                else {
                    // With the placeholder chosen, stops and selection are cleared and the flag is
                    // reset, so expanding the panel fetches nothing and the map menu item shows
                    // its warning.
                    initRoutes();
                    initStops();
                    selectedRoute = null;
                    isSelectedRouteChanged = false;
                    return;
                }
                selectedRoute = route;
                System.out.println(route.getROUTE_DESCR());
                new LoadDB3().execute(String.valueOf(route.getROUTE_ID()));
            }
            public void onNothingSelected(AdapterView<?> arg0){
            }
        });
        stopsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View _view, int position, long id) {
                RouteStop item = (RouteStop) parent.getItemAtPosition(position);
                // Opens the tapped row's stop in ActivityStop, passed under the "Stop" extra key.
                startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", item.getStop()));
            }
        });

        timetablesSlidingLayer = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        timetablesSlidingLayer.setOnClickListener(null);
        timetablesSlidingLayer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.d(TAG, "onPanelExpanded");
                // Expansion is the trigger for the network fetch; web_getSchedules returns at once
                // unless a new route's stops were loaded since the last fetch.
                web_getSchedules();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.d(TAG, "onPanelCollapsed");

            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.d(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d(TAG, "onPanelHidden");

            }
        });
    }

    private void bindOnlyCategorizedSheds(SchedulesCats category) {
        // Keeps the schedules whose sdc_code equals the category's. Example: codes 1, 2, 1 with
        // category 1 keep the first and third schedules. Each call sets a fresh adapter instead of
        // updating the old one.
        List<Schedules> categorizedSchedules = new ArrayList<>();
        for (Schedules schedule : list_schedules){
            if (schedule.getSdc_code() == category.getSdc_code()){
                categorizedSchedules.add(schedule);
            }
        }
        adapterScheds = new AdapterScheds(getActivity().getApplicationContext(),
                R.layout.row_scheds, categorizedSchedules, null);
        list_toScheds.setAdapter(adapterScheds);
    }

    /**
     * Fetches schedules at most once per route selection. loadStopsListView sets the flag, and a
     * failure sets it again so the next expansion retries.
     */
    public void web_getSchedules() {
        if (!isSelectedRouteChanged)
            return;
        isSelectedRouteChanged = false;
        // Starting from an empty list means the response appends only this route's schedules.
        list_schedules = new ArrayList<>();
        if (adapterScheds != null)
            adapterScheds.notifyDataSetChanged();
        parent.progressBar.progressiveStart();
        // The language code follows MyUtils.isNotGreek: "en" when it is true, "el" otherwise.
        // selectedRoute is dereferenced for the URL, so it must be set whenever the flag is true.
        String language = MyUtils.isNotGreek() ? "en" : "el";
        String mUrl = Api.getSchedules(language, selectedRoute.getROUTE_ID(), 1, "null");
        StringRequest stringReq = new StringRequest(mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response is: " + response);
                        Log.d(TAG, "end");
                        try {
                            // The body must be a JSON array of objects carrying line_id_gr,
                            // line_code, sdc_code, sdc_desc and cd. A missing key or malformed
                            // text throws and lands in the failure path, which re-arms the flag so
                            // the next expansion retries.
                            JSONArray jArray = new JSONArray(response);

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                Schedules schedules = new Schedules();
                                schedules.setLine_id_gr(json_data.getString("line_id_gr"));
                                schedules.setLine_code(json_data.getInt("line_code"));
                                schedules.setSdc_code(json_data.getInt("sdc_code"));
                                schedules.setSdc_des(json_data.getString("sdc_desc"));
                                schedules.setCd(json_data.getInt("cd"));
                                list_schedules.add(schedules);


                            }
                            setupNewAdapter(true);
                        } catch (Throwable t) {
                            setupNewAdapter(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());
                setupNewAdapter(false);
            }
        });
        // Set the tag on the request.
        stringReq.setTag("getSchedules");
        // Add the request to the RequestQueue.
        volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(stringReq);
    }

    public void onMyBackPressed() {
        SuperCardToast.cancelAllSuperCardToasts();
        // Back first collapses an expanded or anchored timetable panel; otherwise it asks the home
        // activity to switch to fragment 0.
        if (timetablesSlidingLayer != null && (timetablesSlidingLayer.isPanelExpanded() || timetablesSlidingLayer.isPanelAnchored())) {
            timetablesSlidingLayer.collapsePanel();
        } else {
            parent.changeFragment(0);
        }
    }

    /**
     * On success the panel is expanded and the category spinner is filled from the fetched
     * schedules. Because the flag was already cleared, any expansion callback this triggers
     * returns without fetching again. On failure the flag is set back to true and a toast is
     * shown. The progress bar is stopped in both cases.
     */
    private void setupNewAdapter(boolean isAllOK) {
        if (isAllOK) {
            timetablesSlidingLayer.expandPanel();
            spinner_cats.setAdapter(new AdapterSpinnerShcedulesCats(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, getCatsFromScheds(list_schedules)));
            parent.progressBar.progressiveStop();
        } else {
            isSelectedRouteChanged = true;
            somethingWentWrong();
            parent.progressBar.progressiveStop();
        }
    }

    public List<SchedulesCats> getCatsFromScheds(List<Schedules> list) {
        List<SchedulesCats> mList = new ArrayList<>();
        boolean isListFound;
        // Walks list_schedules and builds one category per distinct sdc_code in first-seen order,
        // taking the description and cd from the first schedule with that code. Example: codes 5,
        // 3, 5 give categories 5 then 3. Each schedule is checked against every category found so
        // far.
        for (Schedules schedules : list_schedules) {
            isListFound = false;
            for (SchedulesCats category : mList) {
                if (category.getSdc_code() == schedules.getSdc_code()) {
                    isListFound = true;
                    break;
                }
            }
            if (!isListFound) {
                mList.add(new SchedulesCats(schedules.getSdc_code(),
                        schedules.getSdc_des(), schedules.getCd()));
            }
        }
        return mList;
    }

    public void somethingWentWrong() {
        Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces routes with a new list holding only the "select route" placeholder (-1). The
     * adapter sees it only after loadRoutesSpinner.
     */
    public void initRoutes() {
        parent.progressBar.progressiveStop();
        routes = new ArrayList<Routes>();
        routes.add(0, new Routes(-1, getResources().getString(R.string.select_route)));

    }

    public void initLines() {
        parent.progressBar.progressiveStop();
        // Inserts at index 0 of the existing list rather than replacing it, so each call adds one
        // more placeholder to that list.
        lines.add(0, new Lines(-1, getResources().getString(R.string.select_line)));
    }

    public void initStops() {
        // A new empty list and adapter replace the old ones, so the view shows no stops until
        // LoadDB3 rebinds it.
        routeStops = new ArrayList<RouteStop>();
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(),
                R.layout.row_routestops, routeStops);
        stopsListView.setAdapter(routeStopsAdapter);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ActivityHome) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tagged schedule request so its listeners do not run after the fragment is
        // destroyed.
        volleyRequestSingletton.getInstance(getActivity()).cancel("getSchedules");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();
    }


    public void loadLinesSpinner() {
        // The adapter is built before initLines prepends the placeholder to the same lines list.
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, lines);
        initLines();
        linesSpinner.setAdapter(linesAdapter);
        // A pending search result selects its line by line code, which in turn loads routes, where
        // the routes spinner applies the search's route code. Without one, a list holding the
        // placeholder plus exactly one line (size 2) selects that line automatically.
        if (searchItem != null) {
            for (int i = 0; i < linesSpinner.getAdapter().getCount(); i++) {
                if (((Lines) linesSpinner.getAdapter().getItem(i)).getLINE_ID() == searchItem.getLine_Code()) {
                    linesSpinner.setSelection(i);
                    break;
                }
            }
        } else if (lines.size() == 2)
            linesSpinner.setSelection(1, true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getActivity().getMenuInflater().inflate(R.menu.fragmentroute, menu);
        // Tints the menu icons with the project colour and keeps the menu in the public menu
        // field.
        int colorIconMenu = getActivity().getResources().getColor(R.color.project_color);
        MyUtils.fillColorMenu(menu, colorIconMenu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == R.id.map_view) {
            // The map needs a chosen route; without one a red, centred notice is shown for 1500 ms
            // instead. The method returns the superclass result in either case.
            if (selectedRoute != null) {
                startActivity(new Intent(getActivity(), ActRouteMap.class).putExtra("Route", selectedRoute));
            } else {
                Configuration configuration = new Configuration.Builder()
                        .setDuration(1500)
                        .build();
                Style customStyle = new Style.Builder()
                        .setBackgroundColorValue(Color.RED)
                        .setGravity(Gravity.CENTER_HORIZONTAL)
                        .setConfiguration(configuration)
                        .setHeight(70)
                        .setTextColorValue(Color.WHITE).build();
                Crouton.makeText(getActivity(), R.string.please_select_a_route, customStyle).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    public void loadRoutesSpinner() {
        routesAdapter = new AdapterSpinnerRoutes(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, routes);
        routesSpinner.setAdapter(routesAdapter);
    }

    public void loadStopsListView() {
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(),
                R.layout.row_routestops, routeStops);
        stopsListView.setAdapter(routeStopsAdapter);
        isSelectedRouteChanged = true;
        // The flag arms the next panel expansion to fetch schedules. The panel gets a height of
        // 100 only in route-details mode with routes loaded and a route selected; otherwise a zero
        // height leaves no visible handle.
        if (isRouteDetails && routes.size() > 0 && selectedRoute != null) {
            timetablesSlidingLayer.setPanelHeight(100);
        } else {
            timetablesSlidingLayer.setPanelHeight(0);
        }
    }

    /**
     * Loads the routes of the line id given as the sole string parameter, which must parse as an
     * int. The database is opened on the main thread before the background read and closed once it
     * finishes.
     */
    private class LoadDB2 extends AsyncTask<String, Void, String> {

        MyDatabase db;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = new MyDatabase(getActivity().getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces the routes field off the main thread; the spinner sees the new list only
            // when onPostExecute rebinds it.
            routes = db.getRoute(Integer.parseInt(params[0]), -1);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            db.close();
            parent.progressBar.progressiveStop();
            // Rebinds only while attached to an activity, since loadRoutesSpinner needs
            // getActivity for its context.
            if (getActivity() != null)
                loadRoutesSpinner();
        }

        @Override
        protected void onCancelled(String result) {
            // A cancelled task still stops the progress bar it started.
            super.onCancelled(result);
            parent.progressBar.progressiveStop();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Loads the stops of the route id passed as a string; its result arms the schedule fetch
     * through loadStopsListView.
     */
    private class LoadDB3 extends AsyncTask<String, Void, String> {

        MyDatabase db;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = new MyDatabase(getActivity().getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces routeStops in the background. The list view is rebound to it in
            // onPostExecute.
            routeStops = db.getRouteStop(Integer.parseInt(params[0]), -1);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            db.close();
            parent.progressBar.progressiveStop();
            // Skipped when the fragment is detached, so isSelectedRouteChanged then keeps its
            // current value.
            if (getActivity() != null)
                loadStopsListView();


        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            parent.progressBar.progressiveStop();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Loads every line from the database at view creation and hands the result to
     * loadLinesSpinner, which adds the placeholder and applies any search preselection.
     */
    private class LoadDB extends AsyncTask<String, Void, String> {

        MyDatabase db;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = new MyDatabase(getActivity().getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {
            lines = db.getLines();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike the other two tasks, this one checks db and parent for null before using
            // them.
            if (db!=null) db.close();
            if (parent != null) {
                parent.progressBar.progressiveStop();
            }
            if (getActivity() != null)
                loadLinesSpinner();
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            if (parent != null) {
                parent.progressBar.progressiveStop();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
