/*
 * Shows one transit stop with its routes and live arrival times, plus Street View, favorites and
 * per-route actions. onCreate starts loadStop, which reloads the stop from the database and calls
 * loadDataToView; that starts AsyncDbRoutes, whose result reaches getStops, which first shows the
 * routes and then starts the 20-second arrivals poll. Each poll response reorders the shared
 * routes list and rebuilds the adapter; routes without live times get stored schedules from
 * loadSchedulesForNotArriving, which rebuilds the adapter again. The poll is stopped in onPause
 * and restarted in onResume.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

/**
 * Implements the panorama callback so createStreetView can pass this activity to
 * getStreetViewPanoramaAsync.
 */
public class ActivityStop extends BaseActivity implements OnStreetViewPanoramaReadyCallback {

	private String TAG=this.getClass().getSimpleName();
	SmoothProgressBar progressBar;
	private ListView routesListView;
	private StreetViewPanorama mPanorama;
	StreetViewPanoramaFragment m_StreetViewFragment;
	Stops stop;
	Button route_here;
	/**
	 * routes is null until AsyncDbRoutes finishes, and every parsed arrivals response replaces it
	 * with a new, reordered list; getArrivngRoutes iterates it, so polling must not start before
	 * it is set.
	 */
	List<Routes> routes,arrivingRoutes;
	RippleView more35;
	MenuItem menuStar;
	/**
	 * Kept so onPause can cancel the route query and onResume can tell whether a cancelled query
	 * must be restarted.
	 */
	AsyncDbRoutes asyncDbRoutes;
	CircleButton start_street_view;
	/**
	 * Opened in onCreate and read by AsyncDbRoutes and the route actions; it is closed in
	 * onDestroy and also before some route actions start another activity.
	 */
	MyDatabase db;
	TextView routesTime;
	MyUtils utils;
	private AdapterRoutes adapterRoutes;
	List<Routes> routesNotArrivingGlobal;//routes that do not provide on-demand estimated arrival times
	Handler mHandler = new Handler();
	/**
	 * Each run fetches arrivals once and then schedules itself again 20 * 1000 ms = 20 s later, so
	 * one call starts a repeating chain until onPause removes it; the reschedule happens whether
	 * the request succeeds or fails.
	 */
	Runnable mArrivalTimesChecker = new Runnable() {
		@Override 
		public void run() {
			getArrivngRoutes(stop.getSTOP_ID());
			mHandler.postDelayed(mArrivalTimesChecker, 20*1000);
		}
	};
	ApplicationController myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop);
		myApp=ApplicationController.getInstance(getApplicationContext());
		db=new MyDatabase(getApplicationContext());
		utils=new MyUtils();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		routesListView= (ListView) findViewById(R.id.listView_routes);
		progressBar=(SmoothProgressBar) findViewById(R.id.progress_bar);
		// Leaves the bar idle until a background task starts it.
		progressBar.progressiveStop();
		routesTime=(TextView) findViewById(R.id.arrivals_update_time);
		more35=(RippleView) findViewById(R.id.more35);
		route_here=(Button) findViewById(R.id.find_directions);
		int PROJECT_COLOR=getResources().getColor(R.color.project_color);
		// SRC_ATOP keeps each drawable's shape and alpha but paints it in the project colour; the
		// null check skips empty compound drawable slots.
		PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(PROJECT_COLOR, PorterDuff.Mode.SRC_ATOP);
		for(Drawable drawable : route_here.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(porterDuffColorFilter);
			} 
		}
		arrivingRoutes=new ArrayList<>();
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a parcelable Stops under "Stop"; without extras
		// getExtras returns null and this line throws.
		stop=(Stops) extras.getParcelable("Stop");//get the stop from the fragment
		actionBar.setTitle(stop.getSTOP_DESCR());
		actionBar.setSubtitle("No. "+stop.getSTOP_CODE());
		// The title uses the parcelled stop right away, while loadStop fetches the stored copy in
		// the background and then continues with loadDataToView.
		new loadStop().execute();
		m_StreetViewFragment = (StreetViewPanoramaFragment)
				getFragmentManager().findFragmentById(R.id.streetView);
		// The panorama view starts hidden and fully transparent so onStreetViewPanoramaReady can
		// fade it in.
		m_StreetViewFragment.getView().setVisibility(View.GONE);
		m_StreetViewFragment.getView().setAlpha(0.f);
		start_street_view=(CircleButton) findViewById(R.id.enable_streetView);
		start_street_view.setVisibility(View.GONE);
		start_street_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createStreetView();
			}
		});
		FirebaseAnalyticsHelper.trackEvent(this, "Stop", "View", stop.getSTOP_CODE()+":"+stop.getSTOP_DESCR());
		// On mobile data the button is shown so the user chooses to load Street View; on any other
		// connection it loads at once; with no network the button stays hidden and nothing loads.
		if(MyUtils.getInstance(this).isNetworkAvailable(this)){			
			if(MyUtils.getInstance(this).isMobileInternet(this)){
				start_street_view.setVisibility(View.VISIBLE);
			}else{
				createStreetView();
			}
		}

		more35.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){

				// Opens the home screen at fragment index 4, handing over this stop.
				Intent in=new Intent(getApplicationContext(),ActivityHome.class);
				in.putExtra("startAtFragment",4);
				in.putExtra("stop",stop);
				startActivity(in);

			}
		});
	}

	/**
	 * setIsFavorite does nothing if the menu is not inflated yet; the stop id goes to the task as
	 * a string and is parsed back to an int.
	 */
	private void loadDataToView() {
		setIsFavorite(stop.isFavorite());
		asyncDbRoutes=new AsyncDbRoutes();
		asyncDbRoutes.execute(String.valueOf(stop.getSTOP_ID()));
	}
	@Override
	protected  void onDestroy(){
		super.onDestroy();
		db.close();
	}
	/**
	 * Tints the star icon: project colour when favourite, the other colour when not; before
	 * onCreateOptionsMenu sets menuStar this does nothing, so that method calls it again.
	 */
	public void setIsFavorite(boolean isFavorite){	
		if(menuStar!=null){
			int selectedColor=0;
			if(isFavorite==true){
				selectedColor=getResources().getColor(R.color.project_color);
			}else{
				selectedColor=getResources().getColor(R.color.demoextra_card_weather_city_color);
			}  
			if(selectedColor!=0){
				PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
				if(menuStar.getIcon()!=null)
					menuStar.getIcon().setColorFilter(porterDuffColorFilter);
			}
		}
	}
	/**
	 * Requests the panorama only while none is stored; the result arrives later in
	 * onStreetViewPanoramaReady.
	 */
	private void createStreetView(){
		if (this.mPanorama == null) {
			if(m_StreetViewFragment!=null) m_StreetViewFragment.getStreetViewPanoramaAsync(this);
		}
	}
	/**
	 * Rebuilds the adapter from the current routes on every call but restores the first visible
	 * row, so a 20-second refresh does not scroll to the top; success true stamps the update time,
	 * false shows "-".
	 */
	public void setupAdapter(boolean success){
		adapterRoutes= new AdapterRoutes(getApplicationContext(), R.layout.rowlist_stops, routes,stop);
		int index = routesListView.getFirstVisiblePosition();
		routesListView.setAdapter(adapterRoutes);
		// The bottom sheet menu without the reminder item is used when reminders are disabled.
		int menuRes = R.menu.activity_stop_routes_action_list;
		if(!ApplicationController.isReminderEnabled){
			menuRes=R.menu.activity_stop_routes_action_list_no_reminder;
		}
		final int menuList=menuRes;
		routesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id){
				// The route is taken when the row is tapped, so a refresh that reorders the list
				// while the sheet is open does not change it.
				final Routes rt=adapterRoutes.getItem(pos);
				new BottomSheet.Builder(ActivityStop.this).title(null).sheet(menuList).listener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case R.id.show_bus_locs:
							// The 1 ms delay moves the work after the current sheet click handling
							// returns.
							Handler h= new Handler();
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									FirebaseAnalyticsHelper.trackEvent(ActivityStop.this, "Stop", "RouteSelection", "BusLocation");
									Arrivals firstArriving=null;
									// firstArriving is the first arrival stored for the route, in
									// the order the response listed it, or null when the route has
									// none.
									if(rt!=null && (rt.getRoute_Arrivals()!=null && (rt.getRoute_Arrivals().size()>0))){
										firstArriving=rt.getRoute_Arrivals().get(0);
									}
									// Clears the schedule list on the route object before it is
									// put into the intent.
									rt.setNEXT_DEPARTURES(null);
									// Without a master line for the route a toast is shown and no
									// activity starts.
									MasterLine m= db.getMasterLine(rt.getLINE_ID());
									if(m==null){
										Toast.makeText(ActivityStop.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
										Log.d(TAG, "cannot get line_id(int) for "+String.valueOf(rt.getLINE_ID()));
										return;
									}
									db.close();
									Intent in=new Intent(ActivityStop.this,ActivityRouteDetail.class).putExtra("actionToTake", "showBusLocations").putExtra("Route", rt).putExtra("Stop", stop).putExtra("ArrivingBus", firstArriving).putExtra("startAtFragment", 2).putExtra("showTimetables", m).putExtra("skipHome", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(in);

								}
							}, 1);
							break;
						case R.id.add_reminder:
							// The route is sent to the reminder screen with its schedule list
							// cleared.
							rt.setNEXT_DEPARTURES(null);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									FirebaseAnalyticsHelper.trackEvent(ActivityStop.this, "Stop", "RouteSelection", "AddReminder");
									db.close();
									Intent in=new Intent(ActivityStop.this,ActivityReminderAdd.class);
									in.putExtra("route", rt).putExtra("Stop", stop);
									startActivity(in);
								}
							}, 1);
							break;
						case R.id.show_line_departs:
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									FirebaseAnalyticsHelper.trackEvent(ActivityStop.this, "Stop", "RouteSelection", "Timetables");
									Intent in= new Intent(ActivityStop.this,ActivityRouteDetail.class);
									// Only the master line is sent for the timetable view; a
									// missing one shows a toast instead.
									MasterLine m= db.getMasterLine(rt.getLINE_ID());
									if(m==null){
										Toast.makeText(ActivityStop.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
										return;
									}
									db.close();
									in.putExtra("showTimetables", m).putExtra("actionToTake","showTimetables");
									startActivity(in);
								}
							}, 1);
							break;

						default:
							break;
						}
					}
				}).show();

			}
		});
		// Offset 0 puts the remembered row flush with the top, so a partly scrolled row snaps into
		// place.
		routesListView.setSelectionFromTop(index, 0);
		if(success){
			routesTime.setText(utils.getCurDateAsSystem(getApplication())); 
		}else{
			routesTime.setText("-"); 
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops the poll and cancels a route query still running; cancel(true) may interrupt its
		// thread.
		mHandler.removeCallbacks(mArrivalTimesChecker);
		if(asyncDbRoutes!=null)
			asyncDbRoutes.cancel(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		// On first launch routes is still null here, so polling is started later by getStops once
		// the database query finishes; a query that onPause cancelled before it finished starts
		// again; on later resumes this restarts polling immediately.
		if(asyncDbRoutes!=null && asyncDbRoutes.isCancelled() && adapterRoutes==null)
			loadDataToView();
		else if(mArrivalTimesChecker!=null && routes!=null && stop!=null)
			mArrivalTimesChecker.run(); 
	}

	/**
	 * Routes are shown first without live times, marked "-"; polling, and so the schedule
	 * fallback, only starts when a network is available.
	 */
	public void getStops(){
		setupAdapter(false);
		if(MyUtils.getInstance(this).isNetworkAvailable(this)) mArrivalTimesChecker.run();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activitystop, menu);
		// Stored so setIsFavorite can tint the star later.
		menuStar=menu.findItem(R.id.add_fav);
		MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
		setIsFavorite(stop.isFavorite());
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The in-memory flag and the star change only when the database call reports success; on
		// failure a toast is shown and nothing changes.
		if (id == R.id.add_fav) {
			if(stop.isFavorite()==true){
				if(db.deleteFavorite(1, stop.getSTOP_ID())){
					Toast.makeText(this, R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
					stop.setFavorite(false);
					setIsFavorite(false);
				}else{
					Toast.makeText(this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
				}
			}else{
				if(db.insertFavorite(1, stop.getSTOP_ID())){
					stop.setFavorite(true);
					setIsFavorite(true);
					Toast.makeText(this, R.string.favorites_added, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
				}
			}
			
			return true;
		}
		if (id == android.R.id.home) {
			onBackPressed();
		}else if (id == androidx.appcompat.R.id.home) {
			Intent i = new Intent(getApplicationContext(),ActivityHome.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else if(id==R.id.map_view){
			ArrayList<Stops>mapStops=new ArrayList<>();	
			//clear extra info on this stop before passing it along
			stop.setArrivingRoutes(new ArrayList<>());
			stop.setLines(new ArrayList<>());
			mapStops.add(stop);
			// The arriving routes and lines are cleared on this activity's own stop object, so
			// they stay empty after returning here.
			Intent mapIntent=new Intent(this,ActStopsMap.class);
			mapIntent.putExtra("Stops", mapStops);	
			startActivity(mapIntent);
		}
		// Items other than the favourite star get their icon tinted before the superclass handles
		// them; the star returned earlier.
		int PROJECT_COLOR=getResources().getColor(R.color.project_color);
		PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(PROJECT_COLOR, PorterDuff.Mode.SRC_ATOP);
		if(item.getIcon()!=null) item.getIcon().setColorFilter(porterDuffColorFilter);
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
		// Hides the opt-in button and fades the panorama in; the camera keeps its tilt and zoom
		// but takes the stop's heading as bearing.
		mPanorama = panorama;
		if (mPanorama != null) {
			start_street_view.setVisibility(View.GONE);
			m_StreetViewFragment.getView().setVisibility(View.VISIBLE);
			m_StreetViewFragment.getView().animate().alpha(1.0f);
			StreetViewPanoramaCamera.Builder buildPanCamera=new StreetViewPanoramaCamera.Builder(mPanorama.getPanoramaCamera());
			if(stop.getHeading()!=buildPanCamera.bearing) buildPanCamera.bearing=(float) stop.getHeading();
			mPanorama.animateTo(buildPanCamera.build(),0);
			// animateTo with duration 0 applies the camera at once; setPosition looks for a
			// panorama within 50 m of the stop.
			mPanorama.setPosition(new LatLng(stop.getSTOP_LAT(), stop.getSTOP_LNG()),50);	          
			mPanorama.setStreetNamesEnabled(true);
		}
	}
	/**
	 * Clears every route's arrivals before the request, so each response rebuilds them from
	 * scratch.
	 */
	public void getArrivngRoutes(int stopId){
		progressBar.progressiveStart();
		for(Routes r:routes){
			r.setRoute_Arrivals(new ArrayList<Arrivals>());//reset list, so as to ensure duplicate arriving times are not passed along
		}
		String url = "http://transit-api.example/el/api/getStopArrivals/"+stopId+"/?a=1";
		Log.d(TAG,"make call: "+url);
		// Request a string response from the provided URL.
		StringRequest arrivalTimesRequest = new StringRequest(url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG,"Response is: "+response);
				Log.d(TAG,"end");
				List<Routes> routesNotArriving= new ArrayList<Routes>();
				try{
					JSONArray arr=new JSONArray(response);
					for(int i =0; i<arr.length(); i++){
						JSONObject obj=arr.getJSONObject(i);
						// Each arrival object is added to every route whose ROUTE_ID equals its
						// route_code; objects with no matching route are dropped.
						int route_code=obj.getInt("route_code");
						for(Routes r:routes){
							if(r.getROUTE_ID()==route_code){
								r.getRoute_Arrivals().add(new Arrivals(obj.getInt("veh_code"),obj.getInt("btime2")));
							}
						}
					}
					// Uses the natural ordering of Routes; the arriving part is then reversed.
					// Example: sorted [A, B, C] with only A and C arriving becomes [C, A, B], with
					// non-arriving routes kept in sorted order at the end.
					Collections.sort(routes);
					//move the routes not arriving to the end of the list
					List<Routes>arrivingRoutes=new ArrayList<Routes>();
					for(Routes r:routes){
						if(r.getRoute_Arrivals().size()<1){
							routesNotArriving.add(r);
						}else{
							arrivingRoutes.add(r);
						}
					}
					//then reverse the arriving routes and insert not arriving to the end
					routes=new ArrayList<Routes>();
					for(int i=arrivingRoutes.size()-1;i>=0;i--){
						routes.add(arrivingRoutes.get(i));
					}
					for(int i=0; i<routesNotArriving.size(); i++){
						routes.add(routesNotArriving.get(i));//for not arriving buses, add them to end of list
					}
					setupAdapter(true);
					// Starting and then stopping the bar makes it play its finishing animation.
					progressBar.progressiveStart();
					progressBar.progressiveStop();
				}
				catch (Throwable t) {
					//treat all routes as not arriving and load the timetable for each
					try {
						// Any failure while parsing, or in the reorder or adapter rebuild, lands
						// here; the routes stay in their previous order, and the finally block
						// still starts the schedule load even if setupAdapter throws.
						routesNotArriving.addAll(routes);
						progressBar.progressiveStart();
						progressBar.progressiveStop();
						setupAdapter(false);
					} finally {
						if(routesNotArriving.size()>0){
							routesNotArrivingGlobal=routesNotArriving;//pass this to loadSchedulesForNotArriving
							loadSchedulesForNotArriving task=new loadSchedulesForNotArriving();
							task.setTag(0);
							task.execute();
						}
					}
					return;
				}
			
				// Routes without live arrivals get their stored schedules on a background task,
				// which rebuilds the adapter when done.
				if(routesNotArriving.size()>0){
					routesNotArrivingGlobal=routesNotArriving;//pass this to loadSchedulesForNotArriving
					loadSchedulesForNotArriving task=new loadSchedulesForNotArriving();
					task.setTag(0);
					task.execute();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only stops the bar; the list keeps its last state and the next
				// scheduled poll retries.
				Log.d(TAG,"That didn't work!"+error.toString());
				progressBar.progressiveStart();
				progressBar.progressiveStop();
			}
		});
		// Set the tag on the request.
		arrivalTimesRequest.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
		// Add the request to the request queue.
		volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(arrivalTimesRequest);
	}
	/**
	 * Opens its own database in onPreExecute on the UI thread and closes it in onPostExecute or
	 * onCancelled; it reads routesNotArrivingGlobal when it runs, not when it is created.
	 */
	public class loadSchedulesForNotArriving extends AsyncTask<String, Void, String>{
		MyDatabase db;
		int tag;
		public int getTag() {
			return tag;
		}
		public void setTag(int tag) {
			this.tag = tag;
		}
		@Override
		protected String doInBackground(String... params) {
			Iterator<Routes> iterator = routesNotArrivingGlobal.iterator();
			while (iterator.hasNext()) {
				Routes r = iterator.next();
				//find the list of schedules for each route and add it to the route object
				r.setNEXT_DEPARTURES(db.getSchedules(r.getMASTERLINE_ID(), r.getROUTE_TYPE()));
			}
			return "Executed";
		}
		@Override
		protected void onPostExecute(String result) { 
			if(db!=null) db.close();
			setupAdapter(true);
		}
		@Override
		protected void onPreExecute() {
			db=new MyDatabase(getApplicationContext());
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(db!=null) db.close();
		}

	}

	/**
	 * Replaces the stop field with the database copy for the same id, and the rest of the screen
	 * then uses that copy; its own database is closed on both finish and cancel.
	 */
	private class loadStop extends AsyncTask<Object, String, String> {
		Location location;
		private MyDatabase db;

		@Override
		protected void onPreExecute() {
			db = new MyDatabase(getApplicationContext());
			progressBar.progressiveStart();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled(); 
		}

		@Override
		protected String doInBackground(Object... params) { 
			if(isCancelled()) cancel(true);
			Log.d(TAG,"doInBackground");
			if(db!=null)
				stop=db.getStop(stop.getSTOP_ID());
			Log.d(TAG,"got stop");
			return "Executed";
		}
		@Override
		protected void onPostExecute(String result) { 
			if(db!=null) db.close();
			//Set the progress bar off
			progressBar.progressiveStop();
			// Route loading starts only after the stop reload finishes.
			loadDataToView();
		}	 
		@Override
		protected void onProgressUpdate(String... items) {	
			super.onProgressUpdate(items);
		}
		@Override
		protected void onCancelled(String Text) {
			// A cancelled reload closes its database and stops the bar but never calls
			// loadDataToView, so no routes load.
			if(db!=null) db.close();
			progressBar.progressiveStop();
		}
	}
	/**
	 * Reads routes through the activity's shared database and assigns the routes field on the
	 * background thread; onPostExecute hands over to getStops, and a cancelled run skips it and is
	 * restarted by onResume.
	 */
	private class AsyncDbRoutes extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The stop id arrives as a string and is parsed back to an int here.
			int stopId = Integer.parseInt(params[0]);
			Log.d(TAG,"getting routes");
			if(db!=null)  routes=db.getRoutes(stopId);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) { 
			getStops();
			progressBar.progressiveStart();
			progressBar.progressiveStop();
		}
		@Override
		protected void onPreExecute() {
			progressBar.progressiveStart();

		}
		@Override
		protected void onCancelled(String msg) {
			super.onCancelled(msg);
			// Starting and then stopping the bar lets it finish its animation after a cancelled
			// query.
			progressBar.progressiveStart();
			progressBar.progressiveStop();
		}
		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}
}
