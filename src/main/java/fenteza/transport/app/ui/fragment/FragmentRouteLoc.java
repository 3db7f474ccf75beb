/*
 * Lets the user drill down from a transit line to one of its routes and then to that route's
 * stops, reading each level from MyDatabase in an AsyncTask. onCreateView builds the views and
 * starts LoadDB. Once lines arrive, choosing a line runs LoadDB2 for its routes, and choosing a
 * route records it in selectedRoute and runs LoadDB3 for its stops. The tasks write the shared
 * lines, routes and routeStops fields on a background thread, and the matching load method then
 * wraps the new list in a fresh adapter on the UI thread. Tapping a stop opens ActivityStop, and
 * the map menu item opens ActRouteMap for the selected route.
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

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActRouteMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class FragmentRouteLoc extends Fragment {

    /**
     * getSimpleName gives the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Bundle key under which newInstance stores the section number that onAttach reports to
     * ActivityHome.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The load tasks replace these references rather than filling the old lists, so an adapter
     * built earlier keeps pointing at the previous list until a load method rebuilds it.
     */
    private List<Lines> lines = new ArrayList<>();
    private List<Routes> routes = new ArrayList<>();
    private List<RouteStop> routeStops = new ArrayList<>();

    private AdapterSpinnerLines linesAdapter;
    private AdapterListViewRouteStops routeStopsAdapter;
    private AdapterSpinnerRoutes routesAdapter;

    private Spinner linesSpinner, routesSpinner;
    private ListView stopsListView;

    /**
     * getActivity() returns null while the fragment is being constructed, so this starts null;
     * onAttach sets the real host before onCreate and the later lifecycle methods that use
     * progressBar run.
     */
    private ActivityHome parent = (ActivityHome) getActivity();

    public Menu menu;

	public Routes getSelectedRoute() {
		return selectedRoute;
	}

	public void setSelectedRoute(Routes selectedRoute) {
		this.selectedRoute = selectedRoute;
	}

	/**
	 * Set to the route picked in the routes spinner, or null when its placeholder is chosen; the
	 * map menu item reads it.
	 */
	private Routes selectedRoute ;
    
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentRouteLoc newInstance(int sectionNumber) {
        // The section number travels in the arguments Bundle, which onAttach reads back, so a
        // fragment created any other way has null arguments there.
        FragmentRouteLoc fragment = new FragmentRouteLoc();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public FragmentRouteLoc() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        FirebaseAnalyticsHelper.sendScreenName(getActivity(),"View-Routes");
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreateView");

        rootView = inflater.inflate(
                R.layout.fragment_route_loc, container, false);

        // Must run before LoadDB starts, since the task's onPostExecute calls loadLinesSpinner,
        // which uses the linesSpinner found in setupFields.
        setupFields();

        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState is null");

        }

        // LoadDB does not read its string argument.
        new LoadDB().execute("");

        return rootView;
    }

    public void setupFields() {

        linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
        routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);

        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, this.lines);

        initLines();

        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                Lines line = linesAdapter.getItem(position);

                // Stops are cleared on every line change so the list never shows stops belonging
                // to the previous line.
                initStops();

                // With one line loaded, loadLinesSpinner selects index 1, which lands here with
                // that line's id and starts LoadDB2; picking the placeholder instead resets the
                // routes spinner to its own placeholder.
                if (line.getLINE_ID() == -1) {

                    initRoutes();
                    loadRoutesSpinner();
                } else {
                    // The id is turned into a String for the AsyncTask and parsed back with
                    // Integer.parseInt in doInBackground.
                    new LoadDB2().execute(String.valueOf(line.getLINE_ID()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {

                Routes route = routesAdapter.getItem(position);

                if (route.getROUTE_ID() == -1) {
                    initRoutes();

                    initStops();
                    selectedRoute = null;

                } else {
                    // Stored before the stops load, so the map menu item can open this route even
                    // while LoadDB3 is still running.
                    selectedRoute = route;
                    System.out.println(route.getROUTE_DESCR());
                    new LoadDB3().execute(String.valueOf(route.getROUTE_ID()));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Each row's item is a RouteStop, and its stop is passed to ActivityStop under the
                // extra key "Stop".
                RouteStop rs = (RouteStop) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ActivityStop.class).putExtra("Stop", rs.getStop());

                startActivity(intent);

            }
        });

    }

    public void initRoutes() {
        parent.progressBar.progressiveStop();
        // This assigns a new list rather than clearing the old one, so the routes adapter keeps
        // the old data until loadRoutesSpinner rebuilds it from this list.
        routes = new ArrayList<>();
        // placeholder entry (id -1) prompting the user to pick a route
        routes.add(0, new Routes(-1, (getResources().getString(R.string.select_route))));
    }

    /**
     * Inserts at index 0 of whatever list lines holds now, so it must run after LoadDB has
     * replaced lines; each call on the same list adds another placeholder.
     */
    public void initLines() {

        parent.progressBar.progressiveStop();

        // placeholder entry (id -1) prompting the user to pick a line
        lines.add(0, new Lines(-1, (getResources().getString(R.string.select_line))));
    }

    /**
     * Gives the list view a new empty adapter; used to clear the stops whenever a line or the
     * route placeholder is selected.
     */
    public void initStops() {
        routeStops = new ArrayList<>();
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, routeStops);
        stopsListView.setAdapter(routeStopsAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is ActivityHome; getArguments() must
        // be non-null, which newInstance guarantees.
        parent = (ActivityHome) activity;
        ((ActivityHome) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending croutons, such as the select-a-route warning, so none appear after the
        // view is gone.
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
        
        parent.progressBar.progressiveStop();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        getActivity().getMenuInflater().inflate(
                R.menu.fragmentrouteloc, menu);

        // Tints the menu with the project colour; the menu is then kept in the public field for
        // callers outside this fragment.
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));

        this.menu = menu;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Without a selected route the map has nothing to draw, so a red, centred crouton asks the
        // user to choose one and stays for 1500 ms.
        if (id == R.id.map_view) {

            if (selectedRoute != null) {
                startActivity(new Intent(getActivity(), ActRouteMap.class).putExtra("Route", selectedRoute));
            } else {

                Configuration configuration = new Configuration.Builder()
                        .setDuration(1500) // in milliseconds
                        .build();

                Style style = new Style.Builder().setBackgroundColorValue(Color.RED)
                        .setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(configuration)
                        .setHeight(70).setTextColorValue(Color.WHITE).build();

                Crouton.makeText(getActivity(), R.string.please_select_a_route, style).show();
            }
        }

        // Returns the superclass result even when the map item was handled here.
        return super.onOptionsItemSelected(item);

    }

    public void loadLinesSpinner() {

        // The adapter is built on the list LoadDB returned, and initLines then inserts the
        // placeholder into that same list object before setAdapter.
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(),
                R.layout.custom_spinner_item, this.lines);

        initLines();

        linesSpinner.setAdapter(linesAdapter);

        // only the placeholder and one line: select that line right away
        if (lines.size() == 2)
            linesSpinner.setSelection(1, true);

    }

    public void loadRoutesSpinner() {

        // Shows whatever routes holds now: a placeholder-only list after initRoutes, or the list
        // LoadDB2 returned.
        routesAdapter = new AdapterSpinnerRoutes(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, routes);

        routesSpinner.setAdapter(routesAdapter);

    }

    public void loadStopsListView() {

        // A new adapter is needed because LoadDB3 swapped routeStops for a new list object.
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, routeStops);

        stopsListView.setAdapter(routeStopsAdapter);

    }


    /**
     * Loads all lines off the UI thread. The list is handed to the spinner only in onPostExecute,
     * where loadLinesSpinner prepends the placeholder.
     */
    private class LoadDB extends AsyncTask<String, Void, String> {

        MyDatabase db;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            // Each task opens its own database handle in onPreExecute and closes it in
            // onPostExecute on the UI thread. Each task keeps the handle in its own db field.
            db = new MyDatabase(getActivity().getApplicationContext());

        }

        @Override
        protected String doInBackground(String... arg0) {

            // Runs on a worker thread; the field is read again only after onPostExecute, which
            // AsyncTask runs on the UI thread once this returns.
            lines = db.getLines();

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            db.close();

            parent.progressBar.progressiveStop();
            // The fragment may have been detached while the query ran, and loadLinesSpinner needs
            // getActivity() for its Context, so the spinner is left alone then.
            if (getActivity() != null)
                loadLinesSpinner();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);

            // A cancelled task never reaches onPostExecute, so the progress bar is stopped here
            // instead.
            parent.progressBar.progressiveStop();
        }

    }

    /**
     * Loads the routes of one line, given the line id as a decimal string, and shows them through
     * loadRoutesSpinner.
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

            // The result replaces routes wholesale, and loadRoutesSpinner displays it exactly as
            // the database returns it.
            routes = db.getRoute(Integer.parseInt(params[0]), -1);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            db.close();
            parent.progressBar.progressiveStop();
            // Same detach guard as in LoadDB, since loadRoutesSpinner also needs getActivity().
            if (getActivity() != null)
                loadRoutesSpinner();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }


        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);

            // Stops the progress bar because onPostExecute will not run after a cancel.
            parent.progressBar.progressiveStop();
        }

    }

    /**
     * Loads the stops of the selected route by route id and shows them through loadStopsListView.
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

            // Same round trip as LoadDB2. The result list is shown only after loadStopsListView
            // wraps it in a new adapter.
            routeStops = db.getRouteStop(Integer.parseInt(params[0]), -1);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            db.close();

            parent.progressBar.progressiveStop();

            // Same detach guard; loadStopsListView needs getActivity() for its Context.
            if (getActivity() != null)
                loadStopsListView();

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);

            // Stops the progress bar because onPostExecute will not run after a cancel.
            parent.progressBar.progressiveStop();

        }

    }

}
