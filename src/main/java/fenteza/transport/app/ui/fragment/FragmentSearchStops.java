/*
 * Shows the stops that match one SearchResults (a keyword, a stop code or a place with
 * coordinates), read from the local database and added to a PagingListView. onCreate reads the
 * search from the arguments, and setupFields registers a paging listener that calls initStart each
 * time the list asks for more. Each AsyncDbStopsLoad run queries the database in the background.
 * Its onPostExecute appends the result to the shared stops list, decides whether more pages exist,
 * and rebuilds the adapter at the saved scroll position. The stops list, the starter offset,
 * location and scrollPosition persist across runs. The map menu item and row clicks open other
 * activities with the stops' routes and lines cleared.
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

import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class FragmentSearchStops extends Fragment {
    /**
     * Key under which newInstance stores the section number; onAttach reads it back so
     * ActivityHome learns which section is attached.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Read from the arguments Bundle in onCreate, so each instance keeps its own search, also
     * when the system recreates it.
     */
    private SearchResults searchItem;
    AdapterListViewStops adapter;
    AsyncDbStopsLoad asyncDbStops;
    Location location;
    public Menu menu;
    /**
     * First visible row, captured in onPostExecute before the adapter is replaced, so the rebuilt
     * list reopens where the user was.
     */
    int scrollPosition;
    /**
     * In this class it is only ever set to false, at the end of a load or on cancel.
     */
    public boolean searchingForLocation;
    private String TAG = getClass().getSimpleName();
    MyUtils stopUtils = new MyUtils();
    Handler mHandler = new Handler();
    private int pager = 0;
    /**
     * Offset of the next type 3 page; doInBackground advances it after each query.
     */
    private int starter = 0;
    /**
     * Page size, and also the threshold onPostExecute uses to detect the last page.
     */
    private int itemsPerPage = 8;
    /**
     * Makes the offline card appear at most once per fragment instance, even when onCreateView
     * runs again for a new view.
     */
    boolean alreadyshownInternetMessage = false;
    ActivityHome parentAct = (ActivityHome) getActivity();
    /**
     * Holds every page loaded so far; this class only appends to it and never clears it.
     */
    private List<Stops> stops = new ArrayList<Stops>();
    MyUtils myUtils = new MyUtils();
    private PagingListView stopsListView;
    private View rootView;

    public FragmentSearchStops() {
        Log.d(TAG, "FragmentNearBy()");
    }

    /**
     * Both values go into the arguments Bundle rather than fields, so they survive recreation; a
     * null search makes onCreateView hide the search controls.
     */
    public static FragmentSearchStops newInstance(int sectionNumber, SearchResults _searchItem) {
        FragmentSearchStops fragment = new FragmentSearchStops();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putParcelable("searchItem", _searchItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        searchItem = getArguments().getParcelable("searchItem");
        FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View-SearchStops");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getActivity().getMenuInflater();
        // The check stops the menu from being inflated again on each prepare call, which would add
        // the same items a second time.
        if (menu.findItem(R.id.map_view) == null)
            inflater.inflate(R.menu.fragmentstopssearch, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.map_view) {
            // The copy holds the same Stops objects as stops, so clearing routes and lines here
            // also clears them on the stops shown in the list.
            ArrayList<Stops> stopsForMap = new ArrayList<Stops>();
            for (Stops s : stops) {
                stopsForMap.add(s);
                s.setArrivingRoutes(new ArrayList<>());
                s.setLines(new ArrayList<>());
            }
            // location is only set by a type 3 load, so other searches pass the coordinates of a
            // fresh Location to the map.
            if (location == null) {
                location = new Location("");
            }
            startActivity(new Intent(parentAct, ActStopsMap.class)
                    .putExtra("Stops", stopsForMap)
                    .putExtra("curLat", location.getLatitude())
                    .putExtra("curLon", location.getLongitude()));
        }

        // The map item also falls through to the base handler, so its return value comes from
        // there.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 1 without a result starts another page load.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                initStart();
                Log.v(TAG, "onActivityResult");
            }
        }
    }

    public void initStart() {
        // Each call starts a new task and overwrites the reference, so onStop can cancel only the
        // most recent one.
        asyncDbStops = (AsyncDbStopsLoad) new AsyncDbStopsLoad().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
        setupFields();
        // The network check and the once-only flag must both pass before the persistent,
        // swipe-dismissable card is built.
        if (!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity()) && alreadyshownInternetMessage == false) {
            SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
            superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast",
                    new SuperToast.OnClickListener() {

                        @Override
                        public void onClick(View view, Parcelable token) {
                        }
                    }));
            superCardToast.show();
            alreadyshownInternetMessage = true;
        }

		/*
		 * Hide dropdown button and empty ActionBar title
		 */
        if (searchItem == null) {
            parentAct.toggleSearch(false);
        }

        return rootView;
    }

    public void setupFields() {
        parentAct = (ActivityHome) getActivity();
        stopsListView = (PagingListView) rootView.findViewById(R.id.listView_stops);
        // Starts true so the list asks for the first page; onPostExecute sets it to false once no
        // more pages are expected.
        stopsListView.setHasMoreItems(true);
        stopsListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                initStart();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setupActionBarText() {
        // An empty list gives "not found". For type 3 the count is followed by the last loaded
        // stop's distance rounded to 2 places, e.g. 8 stops with 1.2345 gives "8 … 1.23 km.".
        // Otherwise more than one stop uses the plural text and exactly one uses the singular.
        if (stops != null && stops.size() == 0) {
            parentAct.setSubTitle(getResources().getString(R.string.stops_not_found));
        } else if (searchItem.getType() == 3) {
            parentAct.setSubTitle(stops.size() + " " + parentAct.getResources().getString(R.string.stops)
                    + " " + parentAct.getResources().getString(R.string.at) + " "
                    + String.valueOf(stopUtils.round(stops.get(stops.size() - 1).getDistance(), 2) + " km."));

        } else if (stops.size() > 1) {
            parentAct.setSubTitle(parentAct.getResources().getString(R.string.found) + " " + stops.size()
                    + " " + parentAct.getResources().getString(R.string.stops));
        } else {
            parentAct.setSubTitle(parentAct.getResources().getString(R.string.foundone) + " " + stops.size()
                    + " " + parentAct.getResources().getString(R.string.stop));
        }
        parentAct.progressBar.progressiveStop();
    }

    public void loadDataToList() {
        // Results that arrive after the fragment has left its activity are dropped here, because
        // both the adapter and the subtitle need it.
        if (getActivity() == null) {
            return;
        }

        // Clears the list's loading state, so scrolling to the end can trigger onLoadMoreItems
        // again.
        stopsListView.setIsLoading(false);
        // A new adapter over the whole accumulated stops list is built on every load, which is why
        // the scroll position has to be restored afterwards.
        adapter = new AdapterListViewStops(getActivity().getApplicationContext(),
                R.layout.rowlist_stop, stops, location, searchItem);

        setupActionBarText();

        stopsListView.setAdapter(adapter);
        stopsListView.setSelectionFromTop(scrollPosition, 0);

        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.d(TAG, "onItemClick");
                Stops stop = (Stops) parent.getItemAtPosition(position);
                // Routes and lines are cleared on the chosen stop before it is put into the Intent
                // for ActivityStop.
                stop.setArrivingRoutes(new ArrayList<>());
                stop.setLines(new ArrayList<>());


                startActivity(new Intent(getActivity(), ActivityStop.class)
                        .putExtra("Stop", stop));
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the Volley requests tagged "getArrivngRoutes" and then the running database
        // task.
        if (volleyRequestSingletton.getInstance(getActivity().getApplicationContext()) != null) {
            volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).cancel("getArrivngRoutes");
        }

        if (asyncDbStops != null)
            asyncDbStops.cancel(true);

        // Starting and then stopping the bar resets it to its stopped state.
        parentAct.progressBar.progressiveStart();
        parentAct.progressBar.progressiveStop();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
    private class AsyncDbStopsLoad extends AsyncTask<Object, String, String> {

        List<Stops> laodedStops;
        private MyDatabase db;

        @Override
        protected void onPreExecute() {
            // If the fragment is detached, no database is opened: doInBackground then loads
            // nothing and onPostExecute appends an empty list.
            if (getActivity() != null) {
                db = new MyDatabase(getActivity().getApplicationContext());
            }
            laodedStops = new ArrayList<Stops>();
            parentAct.progressBar.progressiveStart();
        }

        @Override
        protected String doInBackground(Object... params) {
            if (isCancelled()) {
                cancel(true);
            }
            Log.d(TAG, "doInBackground");

            // Without a search item there is nothing to load.
            if (db != null && searchItem != null) {
                // Only type 3 pages: the offset moves forward by itemsPerPage each run, for
                // example 0, 8, 16. Other types return the full result at once, so onPostExecute
                // asks for no more pages.
                if (searchItem.getType() == 3) {
                    // Built from the search coordinates; the same location is later passed to the
                    // adapter and to the map screen.
                    location = new Location("");
                    location.setLatitude(searchItem.getLat());
                    location.setLongitude(searchItem.getLng());
                    publishProgress("loadingNearbyAddress");
                    laodedStops = db.getStops(location, starter, itemsPerPage);
                    // Advanced only after the query, e.g. the first run reads rows 0–7 and leaves
                    // starter at 8.
                    starter += itemsPerPage;
                } else if (searchItem.getType() == 0) {//stop
                    laodedStops = db.getStops(searchItem.getKeyword());
                } else if (searchItem.getType() == 1) {//line
                } else if (searchItem.getType() == 4) {//stopcode
                    laodedStops = db.getStopsCode(searchItem.getItemId());
                }
            }
            return "Executed";
        }


        @Override
        protected void onPostExecute(String result) {
            if (db != null)
                db.close();

            parentAct.progressBar.progressiveStart();
            parentAct.progressBar.progressiveStop();

            for (Stops stop : laodedStops) {
                stops.add(stop);
            }
            // A page shorter than itemsPerPage (8) means the end has been reached; any type that
            // is not paged stops after its one full result.
            if (laodedStops.size() < itemsPerPage || searchItem.getType() != 3) {
                stopsListView.setHasMoreItems(false); // we do not load more

            }
            // Read before loadDataToList swaps the adapter, because the swap would reset the
            // list's scroll.
            scrollPosition = stopsListView.getFirstVisiblePosition();
            loadDataToList();
            searchingForLocation = false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only this progress message is handled; it shows the loading text as the subtitle
            // while the nearby query runs.
            if (values[0].compareTo("loadingNearbyAddress") == 0) {
                if (getActivity() != null) {
                    parentAct.setSubTitle(getResources().getString(com.paging.listview.R.string.loading));
                }
            }
        }

        @Override
        protected void onCancelled(String result) {
            if (db != null)
                db.close();

            parentAct.progressBar.progressiveStart();
            parentAct.progressBar.progressiveStop();
            searchingForLocation = false;
        }
    }
}
