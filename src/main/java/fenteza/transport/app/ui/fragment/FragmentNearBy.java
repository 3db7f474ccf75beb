/*
 * Shows a paged list of bus stops near the device's current location. initStart checks that a
 * location source is on, and offers the location settings screen if none is. It then goes through
 * the permission check to a fused-provider fix, and onLocationAquired starts AsyncDbStopsLoad.
 * That task reads the next page of stops from the local database and appends it to the shared
 * stops list, and loadStops rebuilds the list adapter. Scrolling to the end of the list runs
 * initStart again, so each page gets a fresh location before it loads.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.Manifest;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class FragmentNearBy extends Fragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	AdapterListViewStops adapter2;
	
	private static final int RC_LOCATION = 1;
	private String TAG = getClass().getSimpleName();
	MyUtils utils = new MyUtils();

	float devide_degree;

	private PagingListView stopsListView;

	private View rootView;
	Handler mHandler = new Handler();
	/**
	 * starter is the database offset of the next page and grows by itemsPerPage after each load,
	 * so 0, 12, 24 and so on.
	 */
	private int pager = 0,starter=0, itemsPerPage=12;
	
	public boolean searchingForLocation;
	AsyncDbStopsLoad asyncDbStops;
	boolean alreadyshownInternetMessage = false;
	/**
	 * Reassigned in setupFields once the view is created, and the subtitle and progress-bar calls
	 * use it from then on.
	 */
	ActivityHome parent = (ActivityHome) getActivity();
	/**
	 * Holds every page loaded so far; each new page is appended here and the adapter is rebuilt
	 * over this same list.
	 */
	private List<Stops> stops = new ArrayList<Stops>();
	MyUtils myUtils = new MyUtils();

	/**
	 * Taken from the first visible row just before the adapter is replaced, so loadStops can
	 * scroll back to where the user was.
	 */
	int scrollPosition;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentNearBy newInstance(int sectionNumber) {
		// onAttach reads the section number stored here and hands it to the hosting ActivityHome.
		FragmentNearBy fragment = new FragmentNearBy();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public Menu menu;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~Nearby");
		// The client and callback are made once and reused: requestLocation registers the callback
		// and onLocationAquired removes it.
		locationClient= LocationServices.getFusedLocationProviderClient(getActivity());
		locationCallback = new LocationCallback(){
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// Only a non-null result is used; its most recent location starts the load.
				if(locationResult != null)
					onLocationAquired(locationResult.getLastLocation());
			}
		};
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Inflated only into a menu that lacks the item, so preparing it again adds no duplicate.
		if (menu.findItem(R.id.map_view) == null)
			getActivity().getMenuInflater().inflate(R.menu.fragmentnearby, menu);
		MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(
				R.color.project_color));
		this.menu = menu;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.map_view: {
				// Each stop is added to the extra with its arriving routes and lines replaced by
				// empty lists, and these are the same objects held in the fragment's stops list.
				ArrayList<Stops> stopsList = new ArrayList<Stops>();
				for(Stops stop : stops)
				{
					stopsList.add(stop);
					stop.setArrivingRoutes(new ArrayList<>());
					stop.setLines(new ArrayList<>());
				}
				// With no fix yet, a new Location is used so the latitude and longitude extras can
				// still be read.
				if(location==null)
					location=new Location("");
				intent = new Intent(parent, ActStopsMap.class).
						putExtra("Stops", stopsList).putExtra("curLat",location.getLatitude()).putExtra("curLon",location.getLongitude());
				startActivity(intent);
			break;
		}
		
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(final int requestCode,final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check runs 200 ms after the result arrives, and only a cancelled result is handled.
		new Handler().postDelayed(new Runnable() {
	
			@Override
			public void run() {
				if (resultCode == Activity.RESULT_CANCELED) {
	
					switch (requestCode) {
					// Request code 1 comes from the settings button in initStart, so the
					// location-source check is run again.
					case 1:
						initStart();
						Log.v(TAG, "onActivityResult");
						break;
					case 2:
						checkLocationPermission();
						break;
					}
				}
	
			}
		}, 200);
	}

	public void checkLocationPermission() {
		if (stops == null)
			stops=new ArrayList<>();
		requestLocationPermission();
	}

	void onLocationAquired(Location location)
	{
		// Updates stop at the first delivered location, so one fix starts exactly one database
		// load.
		locationClient.removeLocationUpdates(locationCallback);
		this.location=location;
		asyncDbStops = (AsyncDbStopsLoad) new AsyncDbStopsLoad().execute();
	}

	void requestLocation(boolean lastLocation) {
		try{
		// true tries the cached fix first and false asks for live updates; a stale, null or failed
		// cached fix falls through to the live request.
		if(lastLocation)
			locationClient.getLastLocation()
					.addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							// use the cached location only if it is at most two minutes old
							if (location != null
									&& location.getTime() > Calendar.getInstance()
									.getTimeInMillis() - 2 * 60 * 1000) {
								onLocationAquired(location);
							} else
								requestLocation(false);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							requestLocation(false);
						}
					});
		else
		{
			// High accuracy with a 500 ms interval (100 ms fastest); the callback removes the
			// request as soon as one result arrives.
			LocationRequest mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(500);
			mLocationRequest.setFastestInterval(100);
			locationClient.requestLocationUpdates(mLocationRequest,locationCallback,null);
		}
		}
		catch(SecurityException e)
		{
			// Thrown when location permission is missing; it is printed and no location is
			// requested.
			e.printStackTrace();
		}
	}

		@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When the permission is granted, EasyPermissions calls the method marked with RC_LOCATION
		// again, which restarts the location request.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Fine location is required; without it the rationale is shown and the flow resumes through
	 * onRequestPermissionsResult.
	 */
	@AfterPermissionGranted(RC_LOCATION)
	private void requestLocationPermission() {
		String[] perms = {
				Manifest.permission.ACCESS_FINE_LOCATION};
		if (EasyPermissions.hasPermissions(getActivity(), perms)) {
			requestLocation(true);
		} else {
			EasyPermissions.requestPermissions(getActivity(),
					getString(R.string.permission_rationale_location_nearby_stops),
					RC_LOCATION, perms);
		}
	}
	LocationCallback locationCallback;
	private FusedLocationProviderClient locationClient;
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * For example, 24 stops whose last entry is 1.2345 km away give "24", the stops and at
	 * strings, then "1.23 km."
	 */
	public void setupActionBarText() {
		if (this.stops != null && stops.size() == 0) {
			parent.setSubTitle(getResources().getString(R.string.stops_not_found));
		} else
			parent.setSubTitle(stops.size()
					+ " "
					+ parent.getResources().getString(R.string.stops)
					+ " "
					+ parent.getResources().getString(R.string.at)
					+ " "
					+ utils.round(
					stops.get(stops.size() - 1)
							.getDistance(), 2)
					+ " km.");
	}

	Location location;

	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container,
			 Bundle savedInstanceState) {

		 rootView = inflater
				.inflate(R.layout.fragment_nearby, container, false);

				setupFields();
		return rootView;
	}

	public void setupFields() {
		parent = (ActivityHome) getActivity();

			FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~"+getClass().getName());
			stopsListView = (PagingListView) rootView
					.findViewById(R.id.listView_stops);
			// Paging stays on until a page comes back shorter than itemsPerPage.
			stopsListView.setHasMoreItems(true);
			stopsListView.setPagingableListener(new PagingListView.Pagingable() {
				@Override
				public void onLoadMoreItems() {
					// For example, the second page logs "range:12-12", which is the current offset
					// followed by the page size.
					FirebaseAnalyticsHelper.trackEvent(getActivity(), "Nearby", "ScrolledForMoreStops", "range:"+String.valueOf(starter)+"-"+String.valueOf(itemsPerPage));
					initStart();

				}
			});
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}



	public void loadStops() {
		// Returns when the fragment is no longer attached, since the adapter needs the activity's
		// context.
		if (getActivity() == null)
			return;
		
			// Clears the paging footer's loading state that was set when more items were
			// requested.
			stopsListView.setIsLoading(false);
			adapter2= new AdapterListViewStops(getActivity().getApplicationContext(), R.layout.rowlist_stop, stops, location,null);

			setupActionBarText();
			
			stopsListView.setAdapter(adapter2);
			// Restores the row captured in onPostExecute, so appending a page does not jump the
			// list back to the top.
			stopsListView.setSelectionFromTop(scrollPosition, 0);
			stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Stops stop = (Stops) parent.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(),
							ActivityStop.class).putExtra("Stop", stop);
					startActivity(intent);

				}
			});
		// Ends the progress animation started in the task's onPreExecute.
		this.parent.progressBar.progressiveStop();
		// One request queue for this fragment, made on the first load and stopped in onDestroy.
		// onStop cancels the requests tagged "getArrivals" on it.
		if (queue == null)
			queue= Volley.newRequestQueue(getActivity());
		loadTerminals();

	}
	public void loadTerminals()
	{}

	@Override
	public void onStop() {
		super.onStop();
		if (queue != null) {
			queue.cancelAll("getArrivals");
		}
		// Cancelling a running load leads to onCancelled, which closes the database and clears
		// searchingForLocation.
		if (asyncDbStops != null)
			asyncDbStops.cancel(true);
		// Starting and at once stopping the bar resets any animation left running by a cancelled
		// load.
		parent.progressBar.progressiveStart();
		parent.progressBar.progressiveStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (queue != null)
			queue.stop();
	}

	RequestQueue queue;
	public void initStart() {
		// The prompt is shown only when GPS and network location are both off; if either is on,
		// the permission and location flow runs.
		if (!MyUtils.getInstance(getActivity()).isGps_enabled(getActivity())
				&& !MyUtils.getInstance(getActivity()).isMobileLocation_enabled(
						getActivity())) {
			SuperCardToast toast;
			toast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
			// 600000 ms keeps the toast up for ten minutes unless it is swiped away.
			toast.setDuration(600000);
			toast.setSwipeToDismiss(true);

			toast.setText(getResources().getString(
					R.string.no_location_fragment_home));
			toast.setButtonIcon(SuperToast.Icon.Dark.EDIT, getResources()
					.getString(R.string.action_settings));

			toast.setOnClickWrapper(new OnClickWrapper("supercardtoast",
					new SuperToast.OnClickListener() {

						@Override
						public void onClick(View view, Parcelable token) {
							Intent intent = new Intent(
									"android.settings.LOCATION_SOURCE_SETTINGS");
							// Request code 1 makes onActivityResult run initStart again when the
							// user returns from the settings screen.
							startActivityForResult(intent, 1);
						}

					}));

			// Show the toast
			toast.show();

		} else
			checkLocationPermission();

	}

	@Override
	public void onResume() {
		super.onResume();
		loadTerminals();
	}
	
	private class AsyncDbStopsLoad extends AsyncTask<Object, String, String> {

		
		List<Stops> laodedStops;
		private MyDatabase db;
		@Override
		protected void onPreExecute() {
			parent.progressBar.progressiveStart();
			
			if (getActivity() != null) {
				// With no attached activity db stays null, and the task then finishes without
				// adding any stops.
				db = new MyDatabase(getActivity().getApplicationContext());
			}
			
		laodedStops = new ArrayList<>();
		}

		@Override
		protected String doInBackground(Object... params) {

			publishProgress("SearchingLocation");
			// onLocationAquired sets location before it calls execute, so on that path the loop
			// ends at once; a cancel also ends it.
			while (location == null) {
				{
					if (isCancelled())
						break;
				}
			}
			publishProgress("GotLocation");
			if (isCancelled())
				this.cancel(true);

			if (db != null) {
				// Reads one page at the current offset around the fix, then advances the offset so
				// the next page follows on.
				laodedStops = db.getStops(location, starter, itemsPerPage);
				starter += itemsPerPage;
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			if (db != null)
				db.close();

			// Appended on the main thread, so the list bound to the adapter only changes here.
			for(Stops stop : laodedStops)
			{
				stops.add(stop);
			}
			// For example, a page of 7 when 12 were asked for means the end was reached, so paging
			// stops.
			if(laodedStops.size()<itemsPerPage)
			    stopsListView.setHasMoreItems(false);
			scrollPosition = stopsListView.getFirstVisiblePosition();
			loadStops();
			searchingForLocation = false;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Turns the task's progress keys into subtitle text, and is skipped when the fragment
			// is detached.
			if (values[0].compareTo("GotLocation") == 0) {
				if (getActivity() != null)
					parent.setSubTitle(getResources().getString(
							R.string.loading_nearby_stops));
			} else if (values[0].compareTo("SearchingLocation") == 0) {
				if (getActivity() != null)
					parent.setSubTitle(getResources().getString(
							R.string.searching_location));
			} else if (values[0].compareTo("noLocation") == 0) {
				if (getActivity() != null)
					parent.setSubTitle(getResources().getString(
							R.string.no_location));
			}
		}

		@Override
		protected void onCancelled(String result) {
			if (db != null)
				db.close();
			// Resets the progress bar left running by onPreExecute.
			parent.progressBar.progressiveStart();
			parent.progressBar.progressiveStop();
			searchingForLocation = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// getArguments must hold the section number, so the fragment has to be made through
		// newInstance.
		super.onAttach(activity);
		((ActivityHome) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}
}
