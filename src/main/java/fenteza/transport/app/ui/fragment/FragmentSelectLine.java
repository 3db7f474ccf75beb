/*
 * Lists every line stored in the local database in an indexable, fast-scrolling list. Choosing a
 * line looks up its master line and opens ActivityRouteDetail, passing along the action string
 * this fragment was created with. onCreateView inflates the layout and wires the click handler,
 * then starts loadFavorites. That task replaces routes with a fresh database read and binds a new
 * AdapterLines to it. A cancelled return from request 1 or 2 repeats the load.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterLines;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.libs.IndexableListView.IndexableListView;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import utils.MyUtils;

public class FragmentSelectLine extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Key for the action string given to newInstance; the click handler reads it and forwards it
     * as "actionToTake".
     */
    private static final String ARG_ACTION = "action_to_take";
    AdapterLines adapter;
    loadFavorites loadTask;
    public Menu menu;
    public ActivityHome parent;
    RequestQueue queue;
    View rootView;
    private String TAG = getClass().getSimpleName();
    int requestCount = 0;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    ActivityHome parentAct = (ActivityHome) getActivity();
    private List<Lines> routes = new ArrayList<Lines>();
    MyUtils myUtils = new MyUtils();
    private IndexableListView stopsListView;

    public FragmentSelectLine() {
        Log.d(TAG, "FragmentNearBy()");
    }

    public static FragmentSelectLine newInstance(int sectionNumber, String actionFired) {
        FragmentSelectLine fragment = new FragmentSelectLine();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_ACTION, actionFired);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Taken from the activity here; onViewCreated, setupFields and the load task use it to set
        // the subtitle and drive the progress bar.
        parent = (ActivityHome) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {

            // Both request codes trigger the same full reload from the database.
            switch (requestCode) {
                case 1:
                    initStart();
                    Log.v(TAG, "onActivityResult");
                    break;
                case 2:
                    initStart();
                    break;
            }
        }
    }

    public void initStart() {
		/* Load the lines from the local database */
        loadTask = (loadFavorites) new loadFavorites().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_select_masterline, container, false);
        setupFields();
        // A load starts with every new view, so returning to this fragment always shows the
        // current database contents.
        initStart();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parent.setSubTitle(getString(R.string.select_master_line));
    }

    public void setupFields() {
        parentAct = (ActivityHome) getActivity();
        stopsListView = (IndexableListView) rootView.findViewById(R.id.listView_stops);
        stopsListView.setFastScrollEnabled(true);
        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final Lines line = (Lines) parent.getAdapter().getItem(position);
                // A Handler created in the click callback runs on the main thread, so the runnable
                // and its database query run there one message later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Uses the application context so the lookup does not depend on this
                        // fragment still being attached; this db is closed once read.
                        MyDatabase db = new MyDatabase(ApplicationController.getContext());

                        // Both branches are empty, so every action builds the same Intent;
                        // the action only travels on as an extra.
                        if (getArguments().getString(ARG_ACTION).compareTo("showTimetables") == 0) {
                        } else {
                        }

                        Intent linesIntent = new Intent(parentAct, ActivityRouteDetail.class);
                        // The master line for the chosen LINE_ID is sent under the key
                        // "showTimetables" whatever action was requested; the database is closed
                        // right after this single read.
                        linesIntent.putExtra("showTimetables", db.getMasterLine(line.getLINE_ID()));
                        db.close();
                        linesIntent.putExtra("showSpecificLine", line);
                        linesIntent.putExtra("actionToTake", getArguments().getString(ARG_ACTION));
                        parentAct.startActivity(linesIntent);
                    }
                }, 1);

            }
        });
        // Stops the progress bar that the load task starts in onPreExecute.
        parent.progressBar.progressiveStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.fragmentempty, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setupActionBarText() {
        // The size is read but not used, so the subtitle stays as onViewCreated set it.
        if (routes != null) {
            routes.size();
        }
    }

    public void loadDataToList() {

        // Bound to the current routes reference, which each load replaces, so a new adapter is
        // needed to show the new list.
        adapter = new AdapterLines(getActivity().getApplicationContext(),
                R.layout.rowlist_select_masterline, routes);

        stopsListView.setAdapter(adapter);

        setupActionBarText();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (queue != null) {
            queue.cancelAll("getArrivals");
        }
        // Cancelling makes the framework call onCancelled(String) instead of onPostExecute, and
        // that callback still closes the database.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (parentAct != null) {
            if (parentAct.progressBar != null) {
                parentAct.progressBar.progressiveStart();
                parentAct.progressBar.progressiveStop();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        ((ActivityHome) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

   /* 
    * The main async class that makes all the calls and then
	 * makes the adapter to load the data to the list.
	 */

    private class loadFavorites extends AsyncTask<Object, String, String> {
        Location location;
        private MyDatabase db;

        @Override
        protected void onPreExecute() {
            // Opened on the main thread before the background work; either onPostExecute or
            // onCancelled closes it.
            db = new MyDatabase(getActivity().getApplicationContext());
            parent.progressBar.progressiveStart();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Object... params) {
            if (isCancelled()) {
                cancel(true);
            }
            Log.d(TAG, "doInBackground");

            if (db != null) {
                // The whole list is replaced rather than appended to, so repeated loads do not
                // duplicate lines.
                routes = db.getLines();
            }
            return "Executed";
        }


        @Override
        protected void onPostExecute(String result) {
            if (db != null)
                db.close();
            parent.progressBar.progressiveStop();
            // Runs only when the task was not cancelled, after the database is closed and the
            // progress bar stopped.
            loadDataToList();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Overriding this variant means the framework calls it instead of the no-argument
         * onCancelled above.
         */
        @Override
        protected void onCancelled(String result) {
            if (db != null)
                db.close();
            // On cancel the list is still bound to whatever routes holds, which may be the
            // previous list or an empty one, unless the fragment has already left its activity.
            if (getActivity() != null)
                loadDataToList();
            parent.progressBar.progressiveStop();
        }
    }
}
