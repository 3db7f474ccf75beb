/*
 * Shows one bus route on a map: a black line through the route's detail points and a marker for
 * each stop. Tapping a stop's info window opens that stop's screen. onCreate gives the MapView its
 * lifecycle and asks for the map asynchronously; onMapReady stores the map and calls setUpMap,
 * which reads the "Route" extra and calls setRouteToMap to draw it. markerMap ties each marker to
 * its RouteStop so the click listener can find the stop. onResume, onPause and onDestroy are
 * forwarded to the MapView, as MapView requires.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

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

import fenteza.transport.app.model.RouteDetail;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.GoogleMapV2Controller;
import utils.MyUtils;

public class ActRouteMap extends BaseActivity implements OnMapReadyCallback {
    private String dTag;
    private GoogleMap mMap;
    private MapView mMapView;
    GoogleMapV2Controller mapCont;
    List<Marker> routeMarkers;
    List<Polyline> routePolyline;
    /**
     * Filled in setRouteToMap and read by the info window listener. Its keys are the Marker
     * objects returned by addMarker.
     */
    private HashMap<Marker, RouteStop> markerMap;
    MyUtils utils;

    public ActRouteMap() {
        this.dTag = getClass().getName();
        this.markerMap = new HashMap<Marker, RouteStop>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_route_map);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        this.utils = new MyUtils();

        // BitmapDescriptorFactory, which builds the stop icons, needs Maps to be initialized
        // first.
        MapsInitializer.initialize(this);


        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMapAsync is called.
        mMapView.onCreate(savedInstanceState);
        setUpMapIfNeeded();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMapView.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflating menu for current activity from its menu resource
        getMenuInflater().inflate(R.menu.activity_routemap, menu);
        //Fill options menu icons with color.
        MyUtils.fillColorMenu(menu, this.getResources()
                .getColor(R.color.project_color));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itId = item.getItemId();
        // The framework home id first goes back. It then falls through, like the appcompat home
        // id, to start ActivityHome with CLEAR_TOP. Any other item goes to the superclass.
        if (itId == android.R.id.home) {
            this.onBackPressed();
        } else if (itId != androidx.appcompat.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        startActivity(new Intent(getApplicationContext(), ActivityHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        return super.onOptionsItemSelected(item);
    }

    private void setRouteToMap(Routes route) {

        final List<LatLng> listOfLatLngs = new ArrayList<LatLng>();

        routePolyline = new ArrayList<Polyline>();
        routeMarkers = new ArrayList<Marker>();

        PolylineOptions options = new PolylineOptions();
        for (RouteDetail rd : route.getRoute_Detail()) {
            // Detail points store longitude in X and latitude in Y, so Y comes first in LatLng.
            LatLng position = new LatLng(rd.getROUTED_Y(), rd.getROUTED_X());
            options.add(position);
            listOfLatLngs.add(position);
        }


        options.width(6);
        options.color(Color.BLACK);
        options.visible(true);
        routePolyline.add(mMap.addPolyline(options));

        // The callback reads listOfLatLngs once the map has loaded. If it runs after this method
        // returns, the stop positions added in the loop below are included in the pan.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapCont.panMapTo(listOfLatLngs);
            }
        });

        for (RouteStop stop : route.getRoute_Stops()) {
            // A missing street, or the text "null", becomes empty so the snippet does not show the
            // word null.
            if (stop.getStop().getSTOP_STREET() == null || stop.getStop().getSTOP_STREET().compareTo("null") == 0)
                stop.getStop().setSTOP_STREET("");

            MarkerOptions markerOptions = null;
            // Assumes orders run from 1 to the number of stops. With 10 stops, orders 2 to 9 get
            // the first layout with its icon rotated to the stop's heading, while orders 1 and 10
            // get the second layout without rotation.
            if (stop.getROUTSTOP_ORDER() != route.getRoute_Stops().size() && stop.getROUTSTOP_ORDER() != 1) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.marker_stop_layout, null);
                ImageView markerIcon = (ImageView) marker.findViewById(R.id.bus_cont);
                markerIcon.setRotation((float) stop.getStop().getHeading());

                markerOptions = new MarkerOptions().title(stop.getStop().getSTOP_DESCR())
                        .snippet(stop.getStop().getSTOP_STREET())
                        .icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(this).createDrawableFromView(this, marker)));
            } else {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.marker_stop_layout2, null);
                markerOptions = new MarkerOptions().title(stop.getStop().getSTOP_DESCR())
                        .snippet(stop.getStop().getSTOP_STREET())
                        .icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(this).createDrawableFromView(this, marker)));

            }

            // Centres the icon on the stop, so a rotated icon turns about the stop's position.
            markerOptions.anchor(0.5f, 0.5f);
            LatLng stopPos = new LatLng(stop.getStop().getSTOP_LAT(), stop.getStop().getSTOP_LNG());
            markerOptions.position(stopPos);
            listOfLatLngs.add(stopPos);
            Marker m = mMap.addMarker(markerOptions);
            markerMap.put(m, stop);
            routeMarkers.add(m);
        }

    }

    /**
     * mMap stays null until onMapReady runs, so the map is only requested while none has been
     * delivered yet.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Request the map from the MapView.
            mMapView.getMapAsync(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The MapView is torn down before the activity's own teardown.
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Draws the route passed in the intent extras on the map and opens a stop's
     * screen when its info window is clicked.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        mapCont = new GoogleMapV2Controller(mMap, getWindowManager().getDefaultDisplay());
        mMap.setMyLocationEnabled(true);
        // Requires a Routes parcelable under the "Route" extra. The title shows it as line code,
        // colon and description.
        Routes route = getIntent().getExtras().getParcelable("Route");
        getActionBar().setTitle(route.getLINE_CODE() + ": " + route.getROUTE_DESCR());
        this.setRouteToMap(route);

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d(dTag, "onInfoWindowClick");
                // The polyline has no info window, so only stop markers reach this code. The stop
                // is passed to ActivityStop under the same "Stop" extra key that the notification
                // service uses.
                RouteStop stop = markerMap.get(marker);
                ActRouteMap.this.startActivity(new Intent(getApplicationContext(), ActivityStop.class).putExtra("Stop", stop.getStop()));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before setUpMap runs, because setUpMap needs it to be non-null.
        this.mMap = googleMap;
        setUpMap();
    }


}
