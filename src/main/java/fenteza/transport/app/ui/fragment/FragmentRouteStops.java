/*
 * Shows a cascade of line, route and stop pickers and a sliding timetable panel. The data loads
 * once, when the fragment is both created and visible: fetchData takes the lines from the host
 * activity or from the database. Picking a line loads its routes, and picking a route loads its
 * stops. Loading the stops marks the timetables as stale, so the next time the panel is expanded
 * the schedules are fetched over the network, and the category spinner then filters them.
 * newInstance sets the static searchItem, masterline and isRouteDetails, which every instance
 * shares; a pending searchItem preselects the line and the route and is then cleared.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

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

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActRouteMap;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class FragmentRouteStops extends Fragment{
	

	private static final String ARG_SECTION_NUMBER = "section_number";
	private String TAG = this.getClass().getSimpleName();

	// static for searched param
	private static SearchResults searchItem;

	// Header Selectors
	private Spinner linesSpinner;
	private Spinner routesSpinner;

	private ListView stopsListView;
	/**
	 * List inside the sliding panel that shows the schedules of the category picked in
	 * spinner_cats.
	 */
	private ListView list_toScheds;

	/**
	 * Filled with one entry per distinct schedule category after a successful fetch; picking an
	 * entry rebinds list_toScheds.
	 */
	private Spinner spinner_cats;

	// Adapters
	private AdapterSpinnerLines linesAdapter;
	private AdapterSpinnerRoutes routesAdapter;
	private AdapterListViewRouteStops routeStopsAdapter;
	private AdapterScheds adapterScheds;

	// Stored Items
	private List<Lines> lines = new ArrayList<Lines>();
	/**
	 * The loaders replace these lists instead of changing them, and each new list gets a new
	 * adapter.
	 */
	private List<Routes> routes = new ArrayList<Routes>();
	private List<RouteStop> routeStops = new ArrayList<RouteStop>();
	/**
	 * Stays null until web_getSchedules first runs, and bindOnlyCategorizedSheds and
	 * getCatsFromScheds read it.
	 */
	private List<Schedules> list_schedules;

	private Routes selectedRoute;
	/**
	 * Marks the timetables as stale. loadStopsListView and a failed fetch set it; starting a fetch
	 * or picking the placeholder route clears it. web_getSchedules does nothing while it is false,
	 * so expanding the panel again does not fetch again.
	 */
	boolean isSelectedRouteChanged = false;
	public Routes getSelectedRoute() {
		return selectedRoute;
	}
	public void setSelectedRoute(Routes selectedRoute) {
		this.selectedRoute = selectedRoute;
	}

	/**
	 * Host activity, whose progressBar, pager, line and hideToast this fragment uses.
	 */
	private ActivityRouteDetail parent;
	public SlidingUpPanelLayout timetablesSlidingLayer;

	/**
	 * Static and shared, so the value from the latest newInstance call applies; loadStopsListView
	 * reads it to decide whether the panel peeks out.
	 */
	static boolean isRouteDetails;
	static MasterLine masterline;

	/**
	 * Makes sure fetchData runs at most once per instance, whether onCreateView or
	 * setUserVisibleHint is the first to see both a view and visibility.
	 */
	private boolean alreadyLoaded = false;
	private boolean isVisible = false;
	

	// View Init.
	public static FragmentRouteStops newInstance(int sectionNumber, SearchResults searchItem, boolean isRouteDetails, MasterLine masterline) {
		// The section number is kept in the arguments, but the other three values go into static
		// fields.
		FragmentRouteStops fragment = new FragmentRouteStops();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		FragmentRouteStops.searchItem = searchItem;
		FragmentRouteStops.masterline = masterline;
		FragmentRouteStops.isRouteDetails = isRouteDetails;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		// log Firebase Analytics
		FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~RouteStops");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreateView");
		// The cast throws ClassCastException unless the host is an ActivityRouteDetail.
		parent = (ActivityRouteDetail) getActivity();

		rootView = inflater.inflate(R.layout.fragment_route1, container, false);

		// setupFields looks up views in rootView, so rootView must be inflated first.
		setupFields();


		if (savedInstanceState == null) {
			Log.d(TAG, "savedInstanceState is null");
		}

		// Loads here only if the visibility hint came before the view existed and the pager is on
		// page index 1; in other cases setUserVisibleHint does the load.
		if (isVisible && parent.pager.getCurrentItem() == 1 && !alreadyLoaded) {
			fetchData();
			alreadyLoaded = true;
		}


		return rootView;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisible) {
			// The hint can arrive before onCreateView, when there are no views to fill yet, so the
			// load is left to onCreateView.
			if (getView() == null)
				return;

			if (!alreadyLoaded) {
				fetchData();
				alreadyLoaded = true;
			}
		}
	}

	public void fetchData() {
		// With this flag set, the spinner gets only the host's own line (loadLinesSpinner adds the
		// placeholder); otherwise the lines of the static masterline are read from the database in
		// the background.
		if (ApplicationController.MasterLinesNotUsedForUI) {
			lines = new ArrayList<Lines>();
			lines.add(parent.line);
			loadLinesSpinner();
		} else {
			new LoadLinesFromDBTask().execute(masterline);
		}
	}

	View rootView;
	public Menu menu;
	public void setupFields(){

		linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
		routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);
		stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
		list_toScheds = (ListView) rootView.findViewById(R.id.list_toScheds);
		spinner_cats = (Spinner) rootView.findViewById(R.id.spinner_cats);

		// initLines inserts the placeholder into this same lines list at index 0.
		linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), R.layout.custom_spinner_item, lines);
		initLines();

		spinner_cats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adpterView, View view,
					int itemPosition, long itemID) {
				SchedulesCats tempSchedCat = (SchedulesCats) adpterView.getAdapter().getItem(itemPosition);

				if (tempSchedCat != null)
					bindOnlyCategorizedSheds(tempSchedCat);

			}
			@Override public void onNothingSelected(AdapterView<?> adpterView) { }
		});

		linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adpterView, View view,
					int itemPosition, long itemID) {
				// The stops are cleared first, so the old line's stops do not stay on screen while
				// its routes load.
				Lines tempLine = linesAdapter.getItem(itemPosition);
				initStops();

				// The placeholder line (id -1) leaves the routes spinner with only its own
				// placeholder, and no database query runs.
				if (tempLine.getLINE_ID() == -1) {
					initRoutes();
					loadRoutesSpinner();
				} else {
					new LoadRoutesTask().execute(tempLine.getLINE_ID());
				}
			}
			@Override public void onNothingSelected(AdapterView<?> adpterView) { }
		});
		routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adpterView, View view,
					int itemPosition, long itemID) {
				Routes tempRoute = routesAdapter.getItem(itemPosition);

				// A pending search result picks its route by matching ROUTE_ID. It is then
				// cleared, so the selection event that setSelection triggers goes through the
				// normal branch.
				if (searchItem != null) {
					Routes temp;
					for (int pos = 0; pos < routesSpinner.getAdapter() .getCount(); pos++) {
						temp = (Routes) routesSpinner.getAdapter().getItem(pos);
						if (temp.getROUTE_ID() == searchItem.getRoute_Code()) {
							routesSpinner.setSelection(pos);
							break;
						}
					}
					searchItem = null;
				} else {
					// The placeholder route (id -1) clears the stops and the selection, which also
					// makes onOptionsItemSelected refuse the map.
					if (tempRoute.getROUTE_ID() == -1) {
						initRoutes();
						initStops();
						selectedRoute= null;
						isSelectedRouteChanged = false;
						return;
					}
				}

				selectedRoute = tempRoute;
				System.out.println(tempRoute.getROUTE_DESCR());
				// The stops load asynchronously; loadStopsListView then marks the schedules as
				// stale.
				new LoadRouteStopsTask().execute(tempRoute.getROUTE_ID());

			}
			@Override public void onNothingSelected(AdapterView<?> adpterView) {}
		});
		stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpterView, View v,
					int position, long id) {
				RouteStop item = (RouteStop) adpterView.getItemAtPosition(position);
				startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", item.getStop()));
			}
		});

		timetablesSlidingLayer = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
		timetablesSlidingLayer.setOnClickListener(null);
		timetablesSlidingLayer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float v) {

			}

			@Override
			public void onPanelCollapsed(View view) {
				Log.d(TAG, "onPanelCollapsed");
			}

			@Override
			public void onPanelExpanded(View view) {
				// When setupNewAdapter calls expandPanel after a fetch, this fires again, but
				// isSelectedRouteChanged is false by then, so no second request is made.
				Log.d(TAG, "onPanelExpanded");
				// get Schedules List
				web_getSchedules();
			}

			@Override
			public void onPanelAnchored(View view) {
				Log.d(TAG, "onPanelAnchored");
			}

			@Override
			public void onPanelHidden(View view) {
				Log.d(TAG, "onPanelHidden");
			}
		});

	}

	/**
	 * Keeps the schedules whose sdc_code equals the category's. For example, codes [1, 2, 1] with
	 * category 1 give two rows. A new adapter is bound every time.
	 */
	private void bindOnlyCategorizedSheds(SchedulesCats sCat){
		List<Schedules> categorizedSchedules = new ArrayList<Schedules>();
		for (Schedules s : list_schedules) {
			if (s.getSdc_code() == sCat.getSdc_code()) {
				categorizedSchedules.add(s);
			}
		}
		adapterScheds = new AdapterScheds(getActivity().getApplicationContext(), R.layout.row_scheds, categorizedSchedules, null);
		list_toScheds.setAdapter(adapterScheds);
	}
	
	public void web_getSchedules(){

		if (!isSelectedRouteChanged)
			return;

		// Cleared before the request is sent, so expanding the panel during the request does not
		// send another one; a failure sets it back so the next expand retries.
		isSelectedRouteChanged = false;
		list_schedules = new ArrayList<Schedules>();
		if (adapterScheds != null)
			adapterScheds.notifyDataSetChanged();

		String sURL;
		
		parent.progressBar.progressiveStart();
		// Asks for English text unless MyUtils.isNotGreek() is false, in which case it asks for
		// Greek. selectedRoute must be non-null at this point.
		sURL = Api.getSchedules(MyUtils.isNotGreek() ? "en" : "el", selectedRoute.getROUTE_ID(), 1, "null");
		StringRequest stringRequest = new StringRequest(sURL, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "Response is: "+response);
				Log.d(TAG, "end");
				try {
					
					// Expects a JSON array of objects carrying these five keys. A missing key or
					// bad JSON jumps to the catch block, and list_schedules keeps whatever rows
					// were added before that.
					JSONArray jArray = new JSONArray(response);
					
					for(int i=0;i<jArray.length();i++){
						JSONObject json_data = jArray.getJSONObject(i);
						Schedules schedule = new Schedules();
						{
							schedule.setLine_id_gr(json_data.getString("line_id_gr"));
							schedule.setLine_code(json_data.getInt("line_code"));
							schedule.setSdc_code(json_data.getInt("sdc_code"));
							schedule.setSdc_des(json_data.getString("sdc_desc"));
							schedule.setCd(json_data.getInt("cd"));
						}
						list_schedules.add(schedule);
					}
					setupNewAdapter(true);
				} catch (Throwable t) {
					setupNewAdapter(false);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.d(TAG, "That didn't work!"+ volleyError.toString());
				setupNewAdapter(false);
			}
		});
		
		// Tagged so that onDestroy can cancel it.
		stringRequest.setTag("getSchedules");
		// Goes on the shared Volley queue under the tag that onDestroy cancels.
		volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(stringRequest);
	}

	/**
	 * On success it expands the panel and fills the category spinner; the category that spinner
	 * selects then binds the schedule list. Both paths stop the progress bar started in
	 * web_getSchedules.
	 */
	private void setupNewAdapter(boolean success) {
		if (success) {
			timetablesSlidingLayer.expandPanel();
			spinner_cats.setAdapter(new AdapterSpinnerShcedulesCats(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, getCatsFromScheds(list_schedules)));
			parent.progressBar.progressiveStop();
		} else {
			// Marks the schedules as stale again, so the next expand of the panel retries the
			// fetch.
			isSelectedRouteChanged = true;
			somethingWentWrong();
			parent.progressBar.progressiveStop();
		}
	}


	/**
	 * Builds one category per distinct sdc_code from list_schedules, in order of first appearance,
	 * using the description and cd of the first schedule with that code. For example, codes [3, 1,
	 * 3] give categories [3, 1].
	 */
	public List<SchedulesCats> getCatsFromScheds(List<Schedules> list){
		List<SchedulesCats> cats = new ArrayList<SchedulesCats>();
		for (Schedules s : list_schedules) {
			boolean found = false;
			for ( SchedulesCats c : cats) {
				if (c.getSdc_code() == s.getSdc_code()) {
					found = true;
					break;
				}		
			}
			if (!found) {
				cats.add( new SchedulesCats(s.getSdc_code(), s.getSdc_des(), s.getCd()));
			}
		}
		return cats;	
	}


	public void somethingWentWrong() {
		Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Replaces routes with a list holding only the placeholder (id -1). The spinner is not rebound
	 * here; the caller must call loadRoutesSpinner.
	 */
	public void initRoutes(){
		parent.progressBar.progressiveStop();
		routes = new ArrayList<Routes>();
		routes.add(0, new Routes(-1, getResources().getString(R.string.select_route))); // init the default Text
	}
	/**
	 * Inserts into the current list instead of replacing it, so the callers hand it a new lines
	 * list each time; otherwise the placeholders would pile up.
	 */
	public void initLines(){
		parent.progressBar.progressiveStop();
		lines.add(0, new Lines(-1, getResources().getString(R.string.select_line))); // init the default Text
	}
	/**
	 * Binds an empty list, so the previous stops disappear at once.
	 */
	public void initStops(){
		routeStops = new ArrayList<>();
		routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, routeStops);
		stopsListView.setAdapter(routeStopsAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a schedule request still in flight, so its callbacks do not run after the
		// fragment is gone.
		volleyRequestSingletton.getInstance(getActivity()).cancel("getSchedules");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes any crouton shown by onOptionsItemSelected, so it does not outlive the view.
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

	/**
	 * Opens the database on the UI thread, queries it in the background and closes it in
	 * onPostExecute. The result reaches onLinesLoaded only while the fragment is attached.
	 */
	private class LoadLinesFromDBTask extends AsyncTask<MasterLine, Void, List<Lines>>{
		MyDatabase db;

		@Override
		protected void onPreExecute() {
			parent.progressBar.progressiveStart();
			db = new MyDatabase(getActivity().getApplicationContext());
		}

		@Override
		protected List<Lines> doInBackground(MasterLine... masterlines) {
			MasterLine masterline = masterlines[0];
			// Reads the static masterline instead of the argument, and returns null when it is
			// null; onLinesLoaded turns null into an empty list.
			return db != null && FragmentRouteStops.masterline != null ? db.getLines(FragmentRouteStops.masterline) : null;
		}

		@Override
		protected void onPostExecute(List<Lines> lines) {
			if (db != null) db.close();
			if (parent != null) parent.progressBar.progressiveStop();
			if (getActivity() != null && isAdded()) {
				onLinesLoaded(lines);
			}
		}

		@Override
		protected void onCancelled(List<Lines> lines) {
			super.onCancelled(lines);
			if (parent != null) parent.progressBar.progressiveStop();
		}

		@Override
		protected void onProgressUpdate(Void... values) { }
	}
	/**
	 * Reads the routes of one line id from the database; the result reaches onRoutesLoaded only
	 * while the fragment is attached.
	 */
	private class LoadRoutesTask extends AsyncTask<Integer, Void, List<Routes>>{
		MyDatabase db;

		@Override
		protected void onPreExecute() {
			// Only the host's single line is on offer in this mode, so the line picker is hidden.
			if (ApplicationController.MasterLinesNotUsedForUI) {
				linesSpinner.setVisibility(View.GONE);
			}
			parent.progressBar.progressiveStart();
			db = new MyDatabase(getActivity().getApplicationContext());
		}

		@Override
		protected List<Routes> doInBackground(Integer... params) {
			int lineId = params[0];
			List<Routes> data = db.getRoute(lineId, -1);
			return data;
		}

		@Override
		protected void onPostExecute(List<Routes> routes) {
			// Closed before the attachment check, so the database is released even when the result
			// is thrown away.
			db. close();
			if (getActivity() != null && isAdded()) {
				parent.progressBar.progressiveStop();
				onRoutesLoaded(routes);
			}
		}


		@Override
		protected void onCancelled(List<Routes> routes) {
			super.onCancelled(routes);
			parent.progressBar.progressiveStop();
		}

		@Override
		protected void onProgressUpdate(Void... values) { }
	}
	/**
	 * Reads the stops of one route id from the database, using the same open, query, close and
	 * attachment-check sequence as the other loaders.
	 */
	private class LoadRouteStopsTask extends AsyncTask<Integer, Void, List<RouteStop>>{
		MyDatabase db;

		@Override
		protected void onPreExecute() {
			parent.progressBar.progressiveStart();
			db = new MyDatabase(getActivity().getApplicationContext());
		}

		@Override
		protected List<RouteStop> doInBackground(Integer... params) {
			
			int routeId = params[0];
			List<RouteStop> data = db.getRouteStop(routeId, -1);
			return data;
		}

		@Override
		protected void onPostExecute(List<RouteStop> routeStops) {
			db. close();
			if (getActivity() != null && isAdded()) {
				parent.progressBar.progressiveStop();
				onRouteStopsLoaded(routeStops);
			}
		}

		@Override
		protected void onCancelled(List<RouteStop> routeStops) {
			super.onCancelled(routeStops);
			parent.progressBar.progressiveStop();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	}
	/**
	 * Binds a new adapter over the current lines with the placeholder at index 0, then preselects
	 * a line. A search result picks the line with the matching code; otherwise the first real line
	 * at index 1 is picked when there is one. For example, placeholder plus one line gives size 2,
	 * so index 1 is selected and its routes load without the user doing anything.
	 */
	public void loadLinesSpinner() {
		
		linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, lines);
		initLines();
		linesSpinner.setAdapter(linesAdapter);
		
		if (searchItem != null) {			
			Lines temp;
			for (int pos = 0; pos < linesSpinner.getAdapter().getCount(); pos++) {
				temp = (Lines) linesSpinner.getAdapter().getItem(pos);
				if ( temp.getLINE_ID() == searchItem.getLine_Code()) {
					linesSpinner.setSelection(pos);
					break;
				}
			}
		} else {
			if (lines.size() >= 2 && linesSpinner.getAdapter().getCount() > 1)
				linesSpinner.setSelection(1,true);
		}
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The base menu is inflated each time the menu is prepared, and its icons are tinted with
		// the project colour.
		getActivity().getMenuInflater().inflate(R.menu.base, menu);
		MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
		this.menu = menu; 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The map needs a selected route; without one, a red crouton is shown for 1.5 seconds.
		if(item.getItemId() == R.id.map_view){
			if (selectedRoute != null)
				startActivity(new Intent(getActivity(), ActRouteMap.class).putExtra("Route", selectedRoute));
			else {
				Configuration config = new Configuration.Builder().setDuration(1500).build();
				Style style = new Style.Builder().setBackgroundColorValue(Color.RED).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(config).setHeight(70).setTextColorValue(Color.WHITE).build();
				Crouton.makeText(getActivity(), R.string.please_select_a_route, style).show();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	public void loadRoutesSpinner() {
		routesAdapter = new AdapterSpinnerRoutes(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, routes);
		routesSpinner.setAdapter(routesAdapter);
	}

	/**
	 * Rebinds the stops and marks the schedules as stale. The panel peeks out at height 100 only
	 * in route-details mode with a route selected; otherwise its height of 0 hides it.
	 */
	public void loadStopsListView() {
		routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, routeStops);
		stopsListView.setAdapter(routeStopsAdapter);
		isSelectedRouteChanged = true;
		if (isRouteDetails && routes.size() > 0 && selectedRoute != null) {
			timetablesSlidingLayer.setPanelHeight(100);
		} else {
			timetablesSlidingLayer.setPanelHeight(0);
		}

		if (parent != null)
			parent.hideToast();
	}

	/**
	 * Create Lines spinner on/fetch methods
	 */
	private void onLinesLoaded(List<Lines> lines) {
		// A null result becomes an empty list. loadLinesSpinner then shows only the placeholder,
		// and since the list size is 1, nothing is selected automatically.
		if (getActivity() == null) return;
		this.lines = lines;
		if (this.lines == null) {
			this.lines = new ArrayList<>();
		}
		loadLinesSpinner();
	}
	private void onRoutesLoaded(List<Routes> routes) {
		if (getActivity() != null && isAdded()) {
			this.routes = routes;
			parent.progressBar.progressiveStop();
			loadRoutesSpinner();
		}
	}
	/**
	 * Has no attachment check of its own; LoadRouteStopsTask checks before calling it.
	 */
	private void onRouteStopsLoaded(List<RouteStop> routeStops) {
		this.routeStops = routeStops;
		loadStopsListView();
	}

}
