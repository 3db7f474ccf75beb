/*
 * Draws one route, picked from a directions JSON passed in the intent extras, on a MapView as one
 * start marker and one polyline per segment, plus one end marker for the last segment. Under the
 * map it shows a pager with one fragment per segment. Tapping a start marker turns the pager to
 * that segment, and turning the pager pans the map to that segment's start marker. onCreate parses
 * the route and builds the pager first, then asks for the map asynchronously. Drawing happens only
 * in onMapReady, and it fills nodesMarkers, markerMap and mapCont, which both listeners read.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.directions.route.GoogleParser;
import com.directions.route.Route;
import com.directions.route.Segment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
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

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FraDirectionsMapSegment;

import utils.FirebaseAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;
import utils.WrapContentHeightViewPager;

public class ActivityRoutingDirectionsMap extends BaseActivity implements
		OnMapReadyCallback {

	public Menu menu;
	Route route;
	/**
	 * Every route parsed from resultAsJson; only the one at index position is shown.
	 */
	List<Route> routes;
	List<Polyline> routePolyline;
	String resultAsJson;
	Bundle bundle;
	AdapterListViewTransitRouteSegments mAdapter;
	int position;
	/**
	 * Pager page to open first, read from the "currentSegments" extra.
	 */
	int currentSegments;
	private WrapContentHeightViewPager _mViewPager;
	private AdapterViewpagerDirectMapSegm _adapter;

	ViewHolder viewHolder;
	private GoogleMap mMap;
	private MapView mMapView;
	GoogleMapV2Controller mapCont;
	/**
	 * Start markers in segment order, followed by one end marker for the last segment, so index k
	 * is segment k's start. Three segments give four markers.
	 */
	List<Marker> nodesMarkers;
	// Maps each start marker to its segment index in the pager
	private HashMap<Marker, Integer> markerMap = new HashMap<Marker, Integer>();

	/**
	 * Called once getMapAsync has a map. The map is stored before setUpMap runs because setUpMap
	 * and the drawing code read mMap.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		setUpMap();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_routing_directions_map);

		bundle = getIntent().getExtras();

		// Initialises the Maps SDK so that BitmapDescriptorFactory and the map classes can be used
		// while building markers.
		MapsInitializer.initialize(this);

		mMapView = (MapView) findViewById(R.id.map);

		// A MapView needs the activity's lifecycle calls forwarded to it; onPause, onResume and
		// onDestroy below do the same.
		mMapView.onCreate(savedInstanceState);

		// Must run before the map is requested, because drawing reads route, which is set here.
		setupElement();

		setUpMapIfNeeded();

		FirebaseAnalyticsHelper.sendScreenName(this,
				"View-RoutingDirectionsMap");

	}

	/**
	 * Builds the controller used for panning, turns on the my-location layer, installs the marker
	 * click handler, and then draws the route.
	 */
	private void setUpMap() {

		mapCont = new GoogleMapV2Controller(mMap, getWindowManager()
				.getDefaultDisplay());

		mMap.setMyLocationEnabled(true);

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Integer position = markerMap.get(marker);
				if (position != null) {
					_mViewPager.setCurrentItem(position, true);
				}

				// Returning true consumes every marker click, so the default info window and
				// camera move never happen. This includes the end marker, which has no entry in
				// markerMap and so leaves the pager unchanged.
				return true;
			}
		});

		setupResultToMap();

	}

	private void setupResultToMap() {

		nodesMarkers = new ArrayList<Marker>();
		// i is the 1-based segment number. i == 1 picks the route's start icon and i == size picks
		// the finish icon, whatever the travel mode. For walk, bus, walk: start 1 gets ic_27_512,
		// start 2 the bus icon, start 3 the walking icon, and the last end gets
		// ic_27_512_dark_blue.
		int i = 0;
		for (Segment segment : route.getSegments()) {
			i++;
			MarkerOptions markerStart = new MarkerOptions()
					.title("" + Html.fromHtml(segment.getInstruction()))
					.snippet(null).position(segment.getStart());
			MarkerOptions markerEnd = new MarkerOptions().position(segment
					.getEnd());

			// compareTo(...) == 0 is an exact, case-sensitive string match on the travel mode.
			if (segment.getTravel_mode().compareTo("WALKING") == 0) {

				if (i == 1) {
					markerStart.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_27_512));
				} else {
					markerStart.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_1413901007_walking_256));
				}
				if (i == route.getSegments().size()) {
					markerEnd.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_27_512_dark_blue));
				} else {
					markerEnd
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_1413901007_walking_256));
				}
			} else if (segment.getTravel_mode().compareTo("TRANSIT") == 0) {
				// Stays transparent for a vehicle type not listed below as well as when details
				// are missing.
				int img = R.drawable.transparent;
				if (segment.getTransitDetails() == null) {
					// Without transit details the icon stays transparent, as the polyline step
					// further down falls back to its own colour.
				} else if (segment.getTransitDetails().getTransitLine().getVehicle()
						.getType().compareTo("BUS") == 0) {
					img = R.drawable.ic_bus9;
				} else if (segment.getTransitDetails().getTransitLine()
						.getVehicle().getType().compareTo("TRAM") == 0) {
					img = R.drawable.ic_tram_128;
				} else if (segment.getTransitDetails().getTransitLine()
						.getVehicle().getType().compareTo("TROLLEYBUS") == 0) {
					img = R.drawable.ic_trolley_bus_512;
				} else if (segment.getTransitDetails().getTransitLine()
						.getVehicle().getType().compareTo("SUBWAY") == 0) {
					img = R.drawable.ic_metro;
				} else if (segment.getTransitDetails().getTransitLine()
						.getVehicle().getType().compareTo("HEAVY_RAIL") == 0) {
					img = R.drawable.ic_train_2_512;
				}

				if (i == 1) {
					markerStart.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_27_512));
				} else {
					markerStart.icon(BitmapDescriptorFactory.fromResource(img));
				}

				if (i == route.getSegments().size()) {
					markerEnd.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_27_512_dark_blue));
				} else {
					markerEnd.icon(BitmapDescriptorFactory.fromResource(img));
				}
			} else {
				if (i == 1) {
					markerStart.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_27_512));
				} else {
					markerStart
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_base_base_marker_gps_location_map_map_marker_place_512));
				}
				if (i == route.getSegments().size()) {
					markerEnd.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_27_512_dark_blue));
				} else {
					markerEnd
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_base_base_marker_gps_location_map_map_marker_place_512));
				}
			}

			Marker marker = mMap.addMarker(markerStart);
			nodesMarkers.add(marker);
			// Stores i - 1, the zero-based segment index, which is the same index the pager
			// adapter uses for that segment's page.
			markerMap.put(marker, i - 1);
			markerEnd.anchor(0.5f, 0.5f);
			// Only the last segment's end marker is added to the map; the end options built for
			// earlier segments are dropped.
			if (i == route.getSegments().size()) {
				nodesMarkers.add(mMap.addMarker(markerEnd));
			}

			PolylineOptions polyOptions = new PolylineOptions();

			// A transit segment is drawn as one straight line from its start to its end, not along
			// its path.
			if (segment.getTravel_mode().compareTo("TRANSIT") == 0) {
				// Then show the transit line
				if (segment.getTransitDetails() != null) {

					String color = segment.getTransitDetails().getTransitLine()
							.getColor();
					if (color == null) {
						color = "#529BF6";
					}
					// Two exact colour strings are swapped before parsing, and the second
					// replacement carries an alpha byte. The replace is case-sensitive, so other
					// spellings pass through unchanged, and Color.parseColor throws
					// IllegalArgumentException on any string it cannot read.
					polyOptions
							.color(Color.parseColor(color
									.replace("#f2d9c0", "#FFF28A61")
									.replace("#153ce0", "#7b153ce0")));
				} else {
					polyOptions.color(getResources().getColor(R.color.red));
				}
				polyOptions.add(segment.getStart());
				polyOptions.add(segment.getEnd());
			} else if (segment.getTravel_mode().compareTo("WALKING") == 0) {

				// A walking segment concatenates the points of all its steps in order, so its line
				// follows the walked path.
				for (Segment step : segment.getSteps()) {
					List<LatLng> latlngs = step.getPoints();
					for (LatLng latlng : latlngs) {
						polyOptions.add(latlng);
					}
				}
				polyOptions.color(getResources().getColor(R.color.green));
			} else {
				// Other modes get a colour but no points, so the polyline added for them has no
				// vertices.
				polyOptions.color(getResources().getColor(R.color.black));
			}
			mMap.addPolyline(polyOptions);

			// Set on every pass through the loop, and each call replaces the previous callback, so
			// once the map loads it pans only once, to all of the route's points.
			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {

					mapCont.panMapTo(route.getPoints());
				}
			});

		}

	}

	public void onPause() {
		super.onPause();
		mMapView.onPause();

	}// onPause()

	/***** Sets up the map if it is possible to do so *****/
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Obtain the map asynchronously from the MapView.

			mMapView.getMapAsync(this);

		}
	}

	public void onResume() {
		super.onResume();
		mMapView.onResume();

	}// onResume()

	/**
	 * The MapView is destroyed before the activity's own teardown.
	 */
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}// onDestroy()

	private void setupElement() {
		viewHolder = new ViewHolder();

		viewHolder.transit_routes = (ListView) this
				.findViewById(R.id.transit_routes);

		// Reads the extras "resultAsJson", "item" and "currentSegments"; getInt returns 0 when an
		// int key is absent.
		resultAsJson = bundle.getString("resultAsJson");
		position = bundle.getInt("item");
		currentSegments = bundle.getInt("currentSegments");

		GoogleParser parser = new GoogleParser();

		routes = parser.routesFromJson(resultAsJson);

		// "item" must be a valid index into the parsed routes, or get throws
		// IndexOutOfBoundsException.
		route = routes.get(position);

		// The pager is built only after route is set, because the adapter's count and pages read
		// it.
		setUpView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_routing_suggestions, menu);
		MyUtils.fillColorMenu(menu,
				this.getResources().getColor(R.color.project_color));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.action_settings) {
			return true;
		}
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// Starts ActivityHome with NEW_TASK and CLEAR_TOP, then falls through to super instead of
		// returning true.
		if (itemId == androidx.appcompat.R.id.home) {
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this.getApplicationContext(),
					ActivityHome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * setCurrentItem fires onPageSelected when the page changes, so this also pans the map once it
	 * is ready.
	 */
	public void switchTab(int position) { _mViewPager.setCurrentItem(position); }

	private void setUpView() {
		_mViewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);

		_adapter = new AdapterViewpagerDirectMapSegm(this.getApplicationContext(),
				getFragmentManager());

		_mViewPager.setAdapter(_adapter);
		// The first page is set before the listener is attached, so opening on currentSegments
		// does not pan.
		_mViewPager.setCurrentItem(currentSegments, true);
		_mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// nodesMarkers and mapCont exist only after the map is ready; a page
						// change before then does not pan. Page k pans to segment k's start marker.
						if (mapCont != null)
							mapCont.panMapTo(nodesMarkers.get(position));
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
				});

	}

	/**
	 * One fresh FraDirectionsMapSegment is built per page. Being a state adapter, it can destroy
	 * off-screen fragments and later recreate them through getItem.
	 */
	private class AdapterViewpagerDirectMapSegm extends
			FragmentStatePagerAdapter {

		private Context _context;

		public AdapterViewpagerDirectMapSegm(Context context,
				FragmentManager fragmentManager) {
			super(fragmentManager);
			_context = context;
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("getItem", String.valueOf(position));
			List<Segment> segmList = new ArrayList<Segment>();
			// Each page receives a one-element list holding the segment at its own index, plus the
			// whole route.
			segmList.add(route.getSegments().get(position));


			return FraDirectionsMapSegment
					.newInstance(_context, segmList, route);
		}

		@Override
		public int getCount() {
			// One page per segment, which matches the indices 0 to n-1 stored in markerMap and
			// nodesMarkers.
			return route.getSegments().size();
		}

	}

	private class ViewHolder {
		ListView transit_routes;
	}

}
