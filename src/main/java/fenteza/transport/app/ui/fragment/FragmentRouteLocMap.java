/*
 * Shows one bus route on a Google Map inside a page of ActivityRouteDetail: a line spinner, then a
 * route spinner, then the route's polyline and stop markers, with live bus markers refreshed every
 * ten seconds. Data flows from onMapReady through setupFields and fetchData into
 * LoadLinesFromDBTask, which fills the line spinner; a line choice starts LoadRoutesFromDBTask; a
 * route choice starts LoadRouteStopsFromDBTask, whose result ends in setupRoute. Shared state is
 * the lists, the selected route and the marker collections, which the async tasks and the map and
 * network callbacks write. The map must be ready before setupFields runs, because setUpMap hands
 * mMap to GoogleMapV2Controller.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteDetail;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;

public class FragmentRouteLocMap extends Fragment implements OnMapReadyCallback, ActivityRouteDetail.IRefreshListener,
		ActivityRouteDetail.ILocationPermissionListener {
	/**
	 * Full class name, used as the log tag in the info-window handler and as the first tag on
	 * bus-location requests.
	 */
	private String dTag = this.getClass().getName();
	View rootView;
	private static final String ARG_SECTION_NUMBER = "section_number";
	public Menu menu;
	ActivityRouteDetail parent;
	MyUtils utils;
	private MapView mMapView;
	private GoogleMap mMap;
	private Bundle mBundle;
	/**
	 * Links each stop marker to its RouteStop so that an info-window click can open the matching
	 * stop; cleared by clearAll.
	 */
	private HashMap<Marker, RouteStop> markerMap = new HashMap<Marker, RouteStop>();
	private Spinner linesSpinner, routesSpinner;
	private List<Lines> lines;
	Routes selectedRoute;
	private List<Routes> routes;
	private List<RouteStop> routeStops;
	private AdapterListViewRouteStops routeStopsAdapter;
	private AdapterSpinnerLines linesAdapter;
	private AdapterSpinnerRoutes routesAdapter;
	private MyDatabase db;
	private String TAG = getClass().getSimpleName();
	List<Polyline> routePolyline;
	List<Marker> busMarkers, routeMarkers;
	boolean receiveUpdates = true;
	/**
	 * Runs mArrivalTimesChecker on the thread that built the fragment; the same handler is used to
	 * cancel it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Polling period for bus locations, in milliseconds: 10000 means one request every ten seconds
	 * while the loop runs.
	 */
	int updateMilisecs = 10000;
	/**
	 * This holds the most recently created instance. The async tasks check the visibility of the
	 * fragment that started them, not this one.
	 */
	static FragmentRouteLocMap thisFragment;
	/**
	 * Set from intent extras when the activity opens on this page: the stop whose info window
	 * opens once and that the camera frames together with the arriving bus.
	 */
	Stops preselectedArrivingStop;
	boolean showedInfoWindowOfPreselected = false;
	Routes preselectedRoute;
	boolean isMapLoaded = false;
	Arrivals arrivingRoute;
	GoogleMapV2Controller mapCont;
	boolean skipHome;
	boolean mapAvailable = true;

	/**
	 * Static, so newInstance overwrites it for every instance; LoadLinesFromDBTask reads it to
	 * query that master line's lines.
	 */
	static MasterLine masterLine;

	/**
	 * Stores only the section number in the arguments; the MasterLine goes into the static field
	 * instead, so it is not restored from the arguments when the fragment is recreated.
	 */
	public static FragmentRouteLocMap newInstance(int sectionNumber, MasterLine line) {
		FragmentRouteLocMap fragment = new FragmentRouteLocMap();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		thisFragment = fragment;
		masterLine = line;
		return fragment;
	}
	/**
	 * Casts the host to ActivityRouteDetail, which throws ClassCastException for any other host,
	 * and registers for pull-to-refresh and location-permission callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = savedInstanceState;
		parent = (ActivityRouteDetail) getActivity();

		FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~BusLocations");

		parent.addRefreshListener(this);
		parent.addLocationPermissionListener(this);
	}
	/**
	 * Creates fresh empty lists and, only when Google Play services report SUCCESS, the MapView;
	 * otherwise mapAvailable is false, mMapView stays null and an error dialog is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_routelocmap, container, false);
		parent.getActionBar().setDisplayHomeAsUpEnabled(true);

		utils = new MyUtils();

		lines = new ArrayList<Lines>();
		routes = new ArrayList<Routes>();
		routeStops= new ArrayList<RouteStop>();


		int googlePlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
		if(googlePlayStatus!= ConnectionResult.SUCCESS){//Check if Google Play Services is installed on Device
			mapAvailable = false;
			GooglePlayServicesUtil.getErrorDialog(googlePlayStatus, getActivity(), 1122).show();
		}else {
			mMapView = (MapView) rootView.findViewById(R.id.map);
			mMapView.onCreate(savedInstanceState);
		}



		// setUserVisibleHint can run before the view exists, when getView() is still null, so a
		// page that is already visible starts the map load here instead.
		if (isVisible && !alreadyLoaded &&mapAvailable) {
			loadMapAndFetch();
		}

		return rootView;
	}
	/**
	 * Does nothing when mMapView is null; otherwise onMapReady is called back once the map is
	 * ready.
	 */
	private void loadMapAndFetch() {
		if (mMapView != null)
			mMapView.getMapAsync(this);

	}
	/**
	 * setupFields runs on every map-ready callback, but data is fetched only once, and only while
	 * this page (pager index 2) is showing. If the page is hidden at that moment, alreadyLoaded
	 * stays false and the next visible hint asks for the map again.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		setupFields();
		Log.d(TAG, "onCreateView");

		if (isVisible && !alreadyLoaded && parent.pager.getCurrentItem() == 2) {
			fetchData();
			alreadyLoaded = true;
		}
	}
	private boolean alreadyLoaded = false;
	private boolean isVisible = false;

	/**
	 * Records visibility for the checks in onCreateView and onMapReady, then starts the map load
	 * the first time the page becomes visible with a view present.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG, "setUserVisibleHint");
		isVisible = isVisibleToUser;

		if (!mapAvailable){
			return;
		}
		if (isVisible && getView() != null && !alreadyLoaded) {
			loadMapAndFetch();
		}

	}


	/**
	 * With MasterLinesNotUsedForUI set, the line list is just the activity's own line and no
	 * database read happens; otherwise the lines are read on a background thread.
	 */
	public void fetchData() {
		parent.progressBar.progressiveStart();
		if(ApplicationController.MasterLinesNotUsedForUI){
			lines = new ArrayList<Lines>();
			lines.add(parent.line);
			loadLinesSpinner();
		}else {
			new LoadLinesFromDBTask().execute("");
		}
	}

	/**
	 * Reads the preselection extras only when startAtFragment is 2, then writes startAtFragment -1
	 * and skipHome false back into the intent, so a later call or re-entry does not apply the
	 * preselection again.
	 */
	public void setupFields() {
		Bundle intentBundle = parent.getIntent()
				.getExtras();
		if(intentBundle != null){
			int start = intentBundle.getInt("startAtFragment", 0);
			if(start == 2){
				preselectedRoute = (Routes) intentBundle.get("Route");
				arrivingRoute = (Arrivals) intentBundle.get("ArrivingBus");
				preselectedArrivingStop = (Stops) intentBundle.get("Stop");
				skipHome = intentBundle.getBoolean("skipHome");

				intentBundle.putBoolean("skipHome", false);
				intentBundle.putInt("startAtFragment", -1);
				parent.getIntent().putExtras(intentBundle);
			}
		}
		// Needs mMap already set, so this must stay after the map-ready callback assigns it.
		setUpMap();

		//======================================Spinners=====================================================//
		linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
		routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);


		// This adapter is not attached to the spinner here; loadLinesSpinner builds and attaches
		// the one that is shown.
		linesAdapter = new AdapterSpinnerLines(parent.getApplicationContext(),
				android.R.layout.simple_list_item_2, lines);

		// Puts the "select line" entry at index 0 of the current lines list unless
		// MasterLinesNotUsedForUI is set.
		initLines();

		linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Lines line = linesAdapter.getItem(position);

				// Any line change first clears the map, markers and polling, so nothing from the
				// previous route stays on screen.
				initStops();
				// The placeholder entry has id -1: it resets the route spinner to its placeholder
				// alone instead of querying the database.
				if(line.getLINE_ID() == -1){
					initRoutes();
					loadRoutesSpinner();
				}else {
					new LoadRoutesFromDBTask().execute(String.valueOf(line.getLINE_ID()));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

		routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// On the first call after a preselection, the spinner is moved to the preselected
				// route's position and the preselection is dropped.
				Routes selectedRoutes = routesAdapter.getItem(position);
				// Select the preselected route once, then clear it
				if(preselectedRoute != null){
					for(int i = 0;i<routesSpinner.getAdapter().getCount();i++){
						Routes route = (Routes) routesSpinner.getAdapter().getItem(i);
						if(route.getROUTE_ID() == preselectedRoute.getROUTE_ID()){
							routesSpinner.setSelection(i);
							break;
						}
					}
					preselectedRoute = null;
					// A changed selection comes back through this listener, which loads that route.
					if(routesSpinner.getSelectedItemPosition() != position) return;
				}else if(selectedRoutes.getROUTE_ID() == -1){
					// Choosing the route placeholder (id -1) resets the route list and the map and
					// leaves no route selected, which also stops polling from fetching.
					initRoutes();
					initStops();
					selectedRoute = null;
					return;
				}
				// Clears before the stop load starts so that old markers and the poll loop do not
				// overlap the new route.
				clearAll();
				selectedRoute = selectedRoutes;
				new LoadRouteStopsFromDBTask().execute(String.valueOf(selectedRoutes.getROUTE_ID()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

	}
	/**
	 * Replaces the list instead of clearing it, so an adapter built on the old list keeps its old
	 * items until loadRoutesSpinner builds a new one.
	 */
	public void initRoutes() {
		routes = new ArrayList<Routes>();
		if(!ApplicationController.MasterLinesNotUsedForUI) {
			routes.add(0, new Routes(-1, this.getResources().getString(R.string.select_route)));
		}
	}
	/**
	 * Inserts at index 0 of whatever list lines refers to when it is called.
	 */
	public void initLines() {
		if(!ApplicationController.MasterLinesNotUsedForUI) {
			lines.add(0, new Lines(-1, this.getResources().getString(R.string.select_line)));
		}
	}
	public void initStops() {
		clearAll();
	}

	/**
	 * Each collection is null-checked because busMarkers and routeMarkers exist only after a route
	 * has been drawn, and mMap only after the map is ready.
	 */
	public void clearAll() {
		if(mMap != null) {
			mMap.clear();
		}
		if(markerMap != null) {
			markerMap.clear();
		}
		if(busMarkers != null) {
			busMarkers.clear();
		}
		if(routeMarkers != null) {
			routeMarkers.clear();
		}
		// Removes every pending copy of the poll loop at once.
		mHandler.removeCallbacks(mArrivalTimesChecker);
	}
	/**
	 * Selection order: the line of a preselected route if one is found, else index 1. For example
	 * [placeholder, A, B] selects A, whose routes then load through the line listener. A list of
	 * one entry gets no explicit selection.
	 */
	public void loadLinesSpinner() {
		parent.progressBar.progressiveStart();
		parent.progressBar.progressiveStop();

		linesAdapter = new AdapterSpinnerLines(parent,
				android.R.layout.simple_list_item_2, lines);
		initLines();
		linesSpinner.setAdapter(linesAdapter);

		if(preselectedRoute != null){
			for(int i = 0;i<linesSpinner.getAdapter().getCount();i++){
				Lines line = (Lines) linesSpinner.getAdapter().getItem(i);
				if(line.getLINE_ID()==preselectedRoute.getLINE_ID()){
					linesSpinner.setSelection(i);
					break;
				}
			}
		}else if(lines.size()>=2)
		{
			linesSpinner.setSelection(1, true);
		}
	}

	/**
	 * A new adapter is built over the current routes list each time, so the list replaced by
	 * initRoutes or LoadRoutesFromDBTask is what the spinner shows.
	 */
	public void loadRoutesSpinner() {
		routesAdapter = new AdapterSpinnerRoutes(parent,
				android.R.layout.simple_list_item_2, routes);

		routesSpinner.setAdapter(routesAdapter);
	}
	/**
	 * Draws only when a route is still selected; the drawing uses selectedRoute's own detail and
	 * stop lists.
	 */
	public void onRouteStopsLoaded()
	{
		if(selectedRoute != null){
			setupRoute();
		}
	}

	/**
	 * Called by the activity on a refresh request; it fetches bus positions now, subject to the
	 * network check in refeshBusLoc.
	 */
	@Override
	public void onRefresh() {
		refeshBusLoc();
	}



//====================================GoogleMaps===================================================
	Runnable mArrivalTimesChecker = new Runnable() {
		// Fetches bus positions only while the pager shows this page (index 2) and a route is
		// selected, but always posts itself again, so the loop keeps running until clearAll or
		// onPause removes it. Each direct call to run() adds one more pending copy.
		@Override
		public void run() {
			if( parent.pager.getCurrentItem() == 2 && selectedRoute != null){
				getBusStopLocations(selectedRoute.getROUTE_ID());
			}
			mHandler.postDelayed(mArrivalTimesChecker, updateMilisecs);
		}
	};
	// ========================================onPrepareOptionsMenu======================================================
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);


		// Inflates this page's menu into the menu passed in each time it is prepared, tints it
		// with the project colour and keeps a reference in the menu field.
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.fragmentroutelocmap, menu);

		MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));


		this.menu = menu;

	}
	/**
	 * android.R.id.home closes the activity. The second check starts ActivityHome in a cleared
	 * task and is reached only when the item id is not android.R.id.home.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			parent.finish();
			return true;
		}

		// Respond to the action bar's Up/Home button
		if (itemId == androidx.appcompat.R.id.home) {
			Intent upIntent = new Intent(parent.getApplicationContext(), ActivityHome.class);
			upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(upIntent);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	//===========================================================googleMaps
	private void setRouteToMap(final Routes route) {
		// Collects every polyline point and every stop position, so that the camera can later be
		// fitted to the whole route.
		final List<LatLng>  listOfLatLngs = new ArrayList<LatLng> ();
		routePolyline = new ArrayList<Polyline>();
		routeMarkers = new ArrayList<Marker>();
		PolylineOptions rectOptions = new PolylineOptions();
		for(RouteDetail detail:route.getRoute_Detail()){
			// Route detail points store latitude in Y and longitude in X, so Y comes first in the
			// LatLng.
			LatLng latlng = new LatLng(detail.getROUTED_Y(),detail.getROUTED_X());
			rectOptions.add(latlng);
			listOfLatLngs.add(latlng);
		}
		rectOptions.width(6);
		rectOptions.color(Color.BLACK);
		rectOptions.visible(true);
		if(mMap!=null) {

			Polyline polyline = mMap.addPolyline(rectOptions);

			routePolyline.add(polyline);
		}
		parent.progressBar.progressiveStart();
		parent.progressBar.progressiveStop();
		// Stop markers are added 100 ms later on a main-thread handler. routeMarkers and the
		// marker map are filled only after this delay.
		new Handler ().postDelayed(new Runnable() {
			@Override
			public void run() {
				// One MarkerOptions is reused for every stop; title, snippet, icon and position
				// are all set again on each pass, so nothing carries over between stops.
				MarkerOptions markerOptions = new MarkerOptions();
				for(RouteStop stop:route.getRoute_Stops()){
					// A missing street, or the literal text "null", becomes an empty snippet.
					if(stop.getStop().getSTOP_STREET() == null || stop.getStop().getSTOP_STREET().compareTo("null") ==0){

						stop.getStop().setSTOP_STREET("");
					}
					// The first stop (order 1) and the last stop (order equal to the stop count)
					// get the end-point icon. With 12 stops, orders 1 and 12 use the end-point
					// layout and the other ten use the arrow layout.
					if(stop.getROUTSTOP_ORDER() == route.getRoute_Stops().size() || stop.getROUTSTOP_ORDER() == 1) {
						View markerView = ((LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.marker_stop_layout2, null);

						markerOptions.title(stop.getStop().getSTOP_DESCR())
								.snippet((stop.getStop().getSTOP_STREET()!= null)?stop.getStop().getSTOP_STREET():null)

								.icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(parent).createDrawableFromView(parent, markerView)));

					}else {
						// Inner stops use an icon rotated by the stop's heading.
						View markerView = ((LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.marker_stop_layout, null);

						((ImageView)markerView.findViewById(R.id.bus_cont)).setRotation((float)stop.getStop().getHeading());

						markerOptions.title(stop.getStop().getSTOP_DESCR())
								.snippet(stop.getStop().getSTOP_STREET())

								.icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(parent).createDrawableFromView(parent, markerView)));
					}
					LatLng latlng = new LatLng(stop.getStop().getSTOP_LAT(), stop.getStop().getSTOP_LNG());
					markerOptions.position(latlng);
					listOfLatLngs.add(latlng);
					// Anchors the icon's centre on the stop's coordinates.
					markerOptions.anchor(0.5f,0.5f);
					Marker marker = mMap.addMarker(markerOptions);

					markerMap.put(marker, stop);
					routeMarkers.add(marker);

					// The preselected stop's info window opens only once for this fragment, even
					// if the route is drawn again.
					if(preselectedArrivingStop != null && !showedInfoWindowOfPreselected){
						if(preselectedArrivingStop.getSTOP_ID() == stop.getSTOP_ID()){
							marker.showInfoWindow();
							showedInfoWindowOfPreselected = true;
						}
					}
				}
				// The camera is fitted once the map reports that it has loaded. GoogleMap keeps a
				// single loaded callback, so a later setOnMapLoadedCallback call replaces this
				// one.
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
				{
					@Override
						public void onMapLoaded() {
		                isMapLoaded = true;
						mapCont.panMapTo(listOfLatLngs);

						}});
			}
		}, 100);

	}
	/**
	 * Creates the camera helper for the current map and display, then asks the activity for
	 * location permission; the answer arrives in onLocationPermissionGranted.
	 */
	private void setUpMap() {
		mapCont = new GoogleMapV2Controller(mMap, parent.getWindowManager().getDefaultDisplay());
		checkLocationPermission();
	}

	/**
	 * Stops the poll loop and cancels queued bus-location requests by the tag they carry, so that
	 * no response arrives while the page is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(mMapView != null) {
			mMapView.onPause();
		}
		mHandler.removeCallbacks(mArrivalTimesChecker);
		volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).cancel("getBusStopLocations");
	}

	/**
	 * Forwards destruction to the MapView before the fragment itself is destroyed.
	 */
	@Override
	public void onDestroy() {
		if(mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Resumes the MapView 400 ms later, restarts polling when a route is already selected, and
	 * creates the database helper if it does not exist yet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		parent.progressBar.progressiveStart();
		parent.progressBar.progressiveStop();

		try {
			// Resume the map view after a short delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mMapView != null) {
						mMapView.onResume();
					}
				}
			}, 400);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		if (mArrivalTimesChecker != null && selectedRoute != null) {
			mArrivalTimesChecker.run();
		}
		// The DB tasks do nothing when db is null, so this or LoadLinesFromDBTask.onPreExecute
		// must create it first.
		if(db == null) {
			db = new MyDatabase(getActivity().getApplicationContext());
		}
	}

	/**
	 * Fetches only when connected; otherwise shows the activity's no-internet message and leaves
	 * the loop as it is.
	 */
	public void refeshBusLoc() {
		if(parent != null && mArrivalTimesChecker != null && utils.getInstance(parent).isNetworkAvailable(parent)){
			mArrivalTimesChecker.run();
		}else {
			parent.showToastNeedInternetConnection(R.string.no_internet_fragment_home);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}



	/**
	 * Fetches bus positions, draws the route, then fetches again; each fetch that passes the
	 * network check also starts a ten-second repeat.
	 */
	public void setupRoute() {

		if(parent != null) {
			refeshBusLoc();
			setRouteToMap(selectedRoute);
			refeshBusLoc();

			if (mMap != null) {
				// Opens the stop screen for a tapped info window, passing the stop with its order
				// on this route.
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						Log.d(dTag, "onInfoWindowClick");
						RouteStop routeStop = markerMap.get(marker);
						Stops stop = routeStop.getStop();
						stop.setOrder(routeStop.getROUTSTOP_ORDER());

						startActivity(new Intent(parent.getApplicationContext(), ActivityStop.class)
								.putExtra("Stop", stop));
					}
				});
			}
		}
	}

	/**
	 * Returns at once while receiveUpdates is false. A response replaces all bus markers with one
	 * labelled marker per bus, and while an arriving bus and stop are preselected the camera is
	 * fitted once to that bus, the stop and the user's location.
	 */
	public void getBusStopLocations (int routeID )
	{
		if(!receiveUpdates) {
			Log.d(TAG,"not receiveUpdates");
			return;
		}
		Log.d(TAG,"receiveUpdates");
		String url = "http://bus-tracker.example/el/api/getBusLocation/"+routeID+"/?a=1";

		// Request a string response from the provided URL.
		StringRequest busLocationsRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Old bus markers are removed before parsing, so an unreadable response leaves
					// the map with no bus markers.
					if (busMarkers != null) {
						for (Marker marker : busMarkers) {
							marker.remove();
						}
					}
					busMarkers = new ArrayList<Marker>();
					JSONArray array = new JSONArray(response);
					List<MarkerOptions> busMarkerOptions = new ArrayList<MarkerOptions>();
					final List<LatLng> busPositions = new ArrayList<LatLng>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject busLoc = array.getJSONObject(i);
						final double lat = busLoc.getDouble("CS_LAT");
						final double lng = busLoc.getDouble("CS_LNG");
						String VEH_NO = busLoc.getString("VEH_NO");
						LatLng position = new LatLng(lat, lng);


						String VEHNOModified = VEH_NO;
						// Drops a single leading zero before the comparison: "0123" becomes "123"
						// and matches VEH_CODE 123, while "0012" becomes "012". The marker label
						// keeps the original VEH_NO.
						if (VEHNOModified.startsWith("0")) {
							VEHNOModified = VEHNOModified.substring(1, VEHNOModified.length());
						}
						// Collects only the positions of the bus that matches the preselected
						// arrival, for the camera fit below.
						if (arrivingRoute != null) {

							if (VEHNOModified.compareTo(String.valueOf(arrivingRoute.getVEH_CODE())) == 0) {
								busPositions.add(position);
							}
						}

							// Every bus gets a marker, whether or not it matches.
							View markerView = ((LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.custom_marker_layout, null);
							((TextView)markerView.findViewById(R.id.num_txt)).setText(VEH_NO);
							MarkerOptions markerOptions = new MarkerOptions().snippet(null)
								.icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(getActivity()).createDrawableFromView(parent, markerView)))
						;
						markerOptions.position(position);


						busMarkerOptions.add(markerOptions);

					}
					// Markers are added only after the whole array parsed, so a parse error adds
					// none from this response.
					for (MarkerOptions markerOptions : busMarkerOptions) {
						Marker marker = mMap.addMarker(markerOptions);
						busMarkers.add(marker);
					}

					// Clearing arrivingRoute afterwards makes this camera fit happen once, not on
					// every poll.
					if (preselectedArrivingStop != null && arrivingRoute != null && mapCont != null) {

						// Before the map has loaded, the fit is deferred to the loaded callback,
						// which also sets isMapLoaded.
						if (isMapLoaded) {
							Log.d(TAG, "isMapLoaded 1");
							busPositions.add(new LatLng(preselectedArrivingStop.getSTOP_LAT(), preselectedArrivingStop.getSTOP_LNG()));

							if(mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
								Location myLoc = mMap.getMyLocation();
								busPositions.add(mapCont.getLatLng(myLoc));
							}
							mapCont.panMapTo(busPositions);
							arrivingRoute = null;
						} else {
							mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
								@Override
								public void onMapLoaded() {
									Log.d(TAG, "isMapLoaded 2");
									busPositions.add(new LatLng(preselectedArrivingStop.getSTOP_LAT(), preselectedArrivingStop.getSTOP_LNG()));

									if(mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
										Location myLoc = mMap.getMyLocation();
										busPositions.add(mapCont.getLatLng(myLoc));
									}
									mapCont.panMapTo(busPositions);
									arrivingRoute = null;
									isMapLoaded = true;
								}
							});

						}
					}
				} catch (Throwable t) {
					// Any parse or map error ends this response's handling here; the next poll
					// tries again.
					Log.d("FragmentRouteLocMap", t.toString());
					Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "That didn't work!"+error.toString());
			}
		});
		busLocationsRequest.setTag(dTag);
		// The second tag replaces the first, so the request is tagged "getBusStopLocations", the
		// string onPause cancels by.
		busLocationsRequest.setTag("getBusStopLocations");
		// Access the RequestQueue through your singleton class.
		if(getActivity()!= null && getActivity().getApplicationContext()!= null) {
			// Queued only while the fragment is attached to an activity; otherwise this poll is
			// skipped.
			volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(busLocationsRequest);
		}
	}

	/**
	 * Turns on the my-location layer used for the camera fit; a SecurityException is only printed.
	 */
	@Override
	public void onLocationPermissionGranted() {
		try {
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
			}
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The result comes back through the ILocationPermissionListener registered in onCreate.
	 */
	private void checkLocationPermission() {
		if(parent != null){
			parent.requestLocationPermission();
		}
	}



	//==================================================================DataBase=======================================================
	private class LoadRouteStopsFromDBTask extends AsyncTask<String, Void, String> {

		/**
		 * Reads the stops of the route id in params[0] on a background thread. The id must parse
		 * as an int, which holds because callers pass String.valueOf of an int.
		 */
		@Override
		protected String doInBackground(String... params) {

			if (!this.isCancelled()) {
				if (db != null) {
					// Written from the background thread; the drawing code reads selectedRoute's
					// own stop list, not this field.
					routeStops = db.getRouteStop(Integer.parseInt(params[0]), -1);
				}
			}
			return "Executed";
		}
		@Override
		protected void onPostExecute(String result) {
			if (parent != null) {
				// Results are applied only while this fragment is visible.
				if (isVisible()) {
					onRouteStopsLoaded();
				}
			}
		}

		@Override
		protected void onPreExecute() {}

		/**
		 * Cancellation starts and stops the activity's progress bar.
		 */
		@Override
		protected void onCancelled(String reason) {
			super.onCancelled(reason);
			parent.progressBar.progressiveStart();
			parent.progressBar.progressiveStop();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Replaces routes with those of the line id in params[0], then rebuilds the route spinner on
	 * the main thread when visible.
	 */
	private class LoadRoutesFromDBTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			if (!this.isCancelled()) {
				if (db != null) {
					routes = db.getRoute(Integer.parseInt(params[0]), -1);
				}
			}
			return "Executed";
		}
		@Override
		protected void onPostExecute(String result) {
			if (parent != null) {
				if (isVisible()) {
					loadRoutesSpinner();
				}
			}
		}

		/**
		 * Under MasterLinesNotUsedForUI there is a single line, so the line spinner is hidden
		 * before the routes load.
		 */
		@Override
		protected void onPreExecute() {
			if(ApplicationController.MasterLinesNotUsedForUI){
				linesSpinner.setVisibility(View.GONE);
			}

		}

		@Override
		protected void onCancelled(String reason) {
			super.onCancelled(reason);
			parent.progressBar.progressiveStart();
			parent.progressBar.progressiveStop();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Replaces lines with the database lines of the static masterLine; when masterLine or db is
	 * null, the list stays as it was.
	 */
	private class LoadLinesFromDBTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				if (!this.isCancelled()) {
					if (db != null) {
						if (masterLine != null) {
							lines = db.getLines(masterLine);
						}
					}
				}
			}catch (Exception e){
				// A database failure is logged to Crashlytics and the spinner is then filled with
				// whatever lines already holds.
				Crashlytics.logException(e);
			}
			return "Executed";
		}
		@Override
		protected void onPostExecute(String result) {
			if (parent != null) {
				if (isVisible()) {
					loadLinesSpinner();
				}
			}
		}

		/**
		 * Creates the database helper on the main thread before the first read, because fetchData
		 * can run before onResume has created it.
		 */
		@Override
		protected void onPreExecute() {

			if(db == null){
				db = new MyDatabase(getActivity().getApplicationContext());
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * As in the other tasks, cancellation starts and stops the activity's progress bar.
		 */
		@Override
		protected void onCancelled(String reason) {
			super.onCancelled(reason);

			parent.progressBar.progressiveStart();
			parent.progressBar.progressiveStop();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
