/*
 * When its view is created, the fragment starts LoadMasterLines. On the main thread, that task
 * opens the local database and starts the activity's progress bar. It then reads all master lines
 * in the background, and finally closes the database, stops the bar and puts an AdapterMasterLines
 * over the result into the list. onStop cancels the task, and the cancelled path also closes the
 * database and stops the bar. The host must be ActivityHome: the fragment casts to it, reports its
 * section number, sets the subtitle and uses its progress bar.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterMasterLines;
import fenteza.transport.app.libs.IndexableListView.IndexableListView;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import utils.MyUtils;

/**
 * Lists the master lines with a fast-scroll index; a tap opens the line's detail screen on the tab
 * that the action names (showTimetables, showRouteStops or showBusLocations).
 */
public class FragmentSelectMasterLine extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The action is kept in each instance's arguments, since the activity keeps one instance per
     * action.
     */
    private static final String ARG_ACTION = "action_to_take";
    AdapterMasterLines adapter;
    LoadMasterLines loadMasterLines;
    public Menu menu;
    public ActivityHome parent;
    View rootView;
    /**
     * Takes the runtime class name for log tags.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Replaced as a whole by the background read rather than filled in place, so the adapter is
     * only created once the read is done.
     */
    private List<MasterLine> masterLines = new ArrayList<MasterLine>();
    private IndexableListView linesListView;

    public FragmentSelectMasterLine() {
    }

    public static FragmentSelectMasterLine newInstance(int sectionNumber, String actionFired) {
        FragmentSelectMasterLine fragment = new FragmentSelectMasterLine();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_ACTION, actionFired);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any host other than ActivityHome fails here with a ClassCastException; parent is used
        // later by the task and the click handler.
        parent = (ActivityHome) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_masterline, container, false);
        setupFields();
        // A new load starts each time the view is created, for example when the fragment comes
        // back from the back stack. The task is kept so onStop can cancel it.
        loadMasterLines = (LoadMasterLines) new LoadMasterLines().execute();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subtitle is set only once the view exists.
        parent.setSubTitle(getString(R.string.select_master_line));
    }

    public void setupFields() {
        // The layout's listView_stops must be an IndexableListView or this cast fails.
        linesListView = (IndexableListView) rootView.findViewById(R.id.listView_stops);
        linesListView.setFastScrollEnabled(true);
        linesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The item comes from the adapter, so the position follows the order of
                // masterLines as read from the database.
                MasterLine ml = (MasterLine) adapterView.getAdapter().getItem(position);
                Intent linesIntent = new Intent(parent, ActivityRouteDetail.class);
                // The chosen line always travels under the "showTimetables" key, whatever the
                // action. The action string goes separately under "actionToTake", read from this
                // instance's arguments.
                linesIntent.putExtra("showTimetables", ml);
                linesIntent.putExtra("actionToTake", getArguments().getString(ARG_ACTION));
                parent.startActivity(linesIntent);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.fragmentempty, menu);
        // Tints the menu's items with the project colour; the menu is then kept in the public
        // field.
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void loadDataToList() {
        // The adapter is given the application context rather than the activity.
        adapter = new AdapterMasterLines(getActivity().getApplicationContext(),
                R.layout.rowlist_select_masterline, masterLines);
        linesListView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadMasterLines != null) {
            // cancel(true) may interrupt a running doInBackground; onCancelled then runs in place
            // of onPostExecute.
            loadMasterLines.cancel(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreate, and the section number is read from the arguments, so the
        // fragment must be made through newInstance.
        super.onAttach(activity);
        ((ActivityHome) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Reads the master lines from the local database and then shows them in the list.
     */
    private class LoadMasterLines extends AsyncTask<Object, String, String> {
        private MyDatabase db;

        @Override
        protected void onPreExecute() {
            // The database is opened on the main thread, before the background read begins.
            db = new MyDatabase(getActivity().getApplicationContext());
            parent.progressBar.progressiveStart();
        }

        @Override
        protected String doInBackground(Object... params) {
            Log.d(TAG, "doInBackground");
            // Reassigns the field with the freshly read list.
            masterLines = db.getMasterLine();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The database is closed and the bar stopped first. The list is filled only if the
            // fragment still has an activity, so a detached fragment builds no adapter.
            db.close();
            parent.progressBar.progressiveStop();
            if (getActivity() != null)
                loadDataToList();
        }

        @Override
        protected void onCancelled(String result) {
            // The cancelled path releases the database and stops the bar too, so the bar does not
            // keep spinning after onStop.
            db.close();
            parent.progressBar.progressiveStop();
        }
    }
}
