/*
 * Shows a set of transit stops, handed over in the launching intent, as rotated markers on a
 * Google map together with a marker for the user's position, and opens a stop's screen when its
 * info window is tapped. Once Play Services are available the map view loads asynchronously, and
 * onMapReady leads to setUpMap, which seeds the position from intent extras, schedules a plot
 * after one second and checks location permission. A position comes from the intent, a recent
 * last-known fix or a stream of live updates, and each one goes through onLocationAquired, which
 * stops the updates and replots. Every plot first removes the previous markers, so markerMap and
 * stopsMarkers describe only what the latest plot drew.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import fenteza.transport.app.model.Stops;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.FirebaseAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;

/**
 * Implements OnMapReadyCallback so the MapView can hand back the GoogleMap it loads
 * asynchronously; nothing here touches mMap before that callback has run.
 */
public class ActStopsMap extends BaseActivity implements OnMapReadyCallback {

    private static final int RC_LOCATION = 1;

    /**
     * Fully qualified class name, used as the log tag by the info window listener, while TAG below
     * holds the simple name for the directions request logs.
     */
    private String dTag = getClass().getName();

    private GoogleMap mMap;
    private MapView mMapView;

    /**
     * Finds the stop behind a tapped marker; the current-position marker is never put here, so a
     * lookup for it returns null.
     */
    private HashMap<Marker, Stops> markerMap = new HashMap<>();
    private String TAG = getClass().getSimpleName();

    MyUtils myUtils = new MyUtils();
    boolean stopsShownOnMap = false;

    /**
     * Created in setUpMap from the map and the display; converts curLoc to a LatLng and pans the
     * camera over all plotted points.
     */
    GoogleMapV2Controller mapCont;

    /**
     * Read from the "Stops" parcelable list extra; when it is null only the position marker is
     * drawn.
     */
    List<Stops> stops;
    /**
     * Every marker drawn by the latest plot, including the current-position marker, so the next
     * plot can remove them all.
     */
    List<Marker> stopsMarkers;

    MyUtils utils;
    List<Polyline> routePolyline;

    private FusedLocationProviderClient locationClient;
    /**
     * Position to show; a non-null value at latitude 0 and longitude 0 counts as absent, see
     * isCurLocationValid.
     */
    private Location curLoc;
    /**
     * The same instance is passed to requestLocationUpdates and to every removeLocationUpdates
     * call, which is what lets the removal match the registered request.
     */
    LocationCallback locationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_stops_map);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        utils = new MyUtils();
        FirebaseAnalyticsHelper.sendScreenName(this, "View~StopMap");

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        stops = getIntent().getParcelableArrayListExtra("Stops");

        // Forwards the last fix of each delivered batch; onLocationAquired removes this callback,
        // so the update stream ends after the first result it handles.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    onLocationAquired(locationResult.getLastLocation());
                }
            }
        };

        // Get Google Play availability.
        int gpsStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Without Play Services the map is never set up and the user sees the error dialog, whose
        // resolution result is tagged with request code 1122.
        if (gpsStatus != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil
                    .getErrorDialog(gpsStatus, this, 1122);
            errorDialog.show();

        } else { // Google Play Services are available
            // MapView needs its lifecycle forwarded here and in onResume, onPause and onDestroy;
            // getMapAsync is only started after onCreate has been passed on.
            MapsInitializer.initialize(this);
            mMapView = findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState);
            setUpMapIfNeeded();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Calligraphy so its font injection applies to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    public void onDestroy() {
        // Live updates still pending when the user leaves before a fix would keep running.
        locationClient.removeLocationUpdates(locationCallback);
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_stopmap, menu);

        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The platform home id navigates back; the AppCompat home id instead starts ActivityHome
        // in a new task with activities above it cleared, and then still falls through to the
        // superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == androidx.appcompat.R.id.home) {
            startActivity(new Intent(getApplicationContext(), ActivityHome.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Treats null and the exact point (0, 0) as no location, because 0 is the default when the
     * curLat and curLon extras are absent; for example an intent without them yields (0, 0) and is
     * rejected.
     */
    private boolean isCurLocationValid() {
        return curLoc != null && (curLoc.getLatitude() != 0 || curLoc.getLongitude() != 0);
    }

    /**
     * Adds the user's marker, titled with the intent's "Title" extra when present, otherwise with
     * a generic text plus an address snippet looked up in the background when the network is
     * available; the marker joins stopsMarkers so the next plot removes it.
     */
    private void addCurLocationToMap() {
        if (isCurLocationValid()) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_place);
            MarkerOptions markerOpt = new MarkerOptions().title(getResources().getString(R.string.nearby_here))
                    .snippet(null)
                    .icon(bitmapDescriptor);
            // Set below once the marker is on the map; the address lookup sets its snippet then.
            final Marker[] positionMarker = new Marker[1];
            if (curLoc != null) {

                if (curLoc.getExtras() != null && curLoc.getExtras().getString("Title") != null) {
                    markerOpt.title(curLoc.getExtras().getString("Title"));
                } else {
                    markerOpt.title(getResources().getString(R.string.at_your_location));
                    if (MyUtils.getInstance(ActStopsMap.this).isNetworkAvailable(ActStopsMap.this)) {
                        final Location at = curLoc;
                        // The synchronous getFromLocation() blocks, so it runs on its own thread
                        // and the snippet is set on the UI thread, after the marker is added.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Geocoder coder = new Geocoder(ActStopsMap.this);
                                List<Address> addresses;

                                try {
                                    // At most one result is asked for; a null or empty list, or an
                                    // IOException, leaves the snippet unset.
                                    addresses = coder.getFromLocation(at.getLatitude(), at.getLongitude(), 1);
                                    if (addresses != null && !addresses.isEmpty()) {
                                        final String snippet = MyUtils.getInstance(ActStopsMap.this).createFormattedAddressFromAddress(addresses.get(0));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // positionMarker[0] is already set when this runs:
                                                // addCurLocationToMap assigns it on the UI thread
                                                // right after starting the lookup, and this runnable
                                                // is queued behind that call.
                                                positionMarker[0].setSnippet(snippet);
                                            }
                                        });
                                    }
                                } catch (IOException ex) {
                                    // The snippet stays null.
                                }
                            }
                        }).start();
                    }
                }
            }
            // curLoc is non-null here because isCurLocationValid passed at entry.
            LatLng ll = new LatLng(curLoc.getLatitude(), curLoc.getLongitude());
            markerOpt.position(ll);
            // Centres the icon on the position instead of the default bottom-centre anchor.
            markerOpt.anchor(0.5f, 0.5f);
            Marker mPosition = mMap.addMarker(markerOpt);
            positionMarker[0] = mPosition;
            stopsMarkers.add(mPosition);
        }
    }

    /**
     * Redraws everything from stops and curLoc, so it can be called any number of times; the
     * controller mapCont must exist first, since it converts curLoc and pans the camera.
     */
    private void setStopsToMap() {

        // Holds all the lat/lng values for plotted locations
        // Later used to show bounding box on app initiation
        final List<LatLng> listOfLatLngs = new ArrayList<LatLng>();
        // The markers of an earlier run are removed first, so a replot does not add them again.
        if (stopsMarkers != null) {
            for (Marker old : stopsMarkers)
                old.remove();
        }
        markerMap.clear();
        stopsMarkers = new ArrayList<>();
        // Loop through all stops plotting them one by one on the map
        if (stops != null) {
            for (Stops stop : stops) {
                // A missing street, or the literal text "null", becomes an empty snippet; the stop
                // object itself is changed, so ActivityStop later receives the cleared value.
                if (stop.getSTOP_STREET() == null || stop.getSTOP_STREET().compareTo("null") == 0)
                    stop.setSTOP_STREET("");

                // A fresh view is inflated for each stop because its rotation differs per stop;
                // the view is then rendered to a bitmap for the icon.
                LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View markerView = mInflater.inflate(R.layout.marker_stop_layout, null);

                ImageView busCont = (ImageView) markerView.findViewById(R.id.bus_cont);
                // View rotation is in degrees clockwise, so a heading of 90 turns the bus_cont
                // image a quarter turn to the right.
                busCont.setRotation((float) stop.getHeading());

                MarkerOptions markerOption = new MarkerOptions()
                        .title(stop.getSTOP_DESCR())
                        .snippet(stop.getSTOP_STREET())
                        .icon(BitmapDescriptorFactory.fromBitmap(MyUtils.getInstance(ActStopsMap.this).createDrawableFromView(this, markerView)));

                final LatLng stopLL = new LatLng(stop.getSTOP_LAT(),
                        stop.getSTOP_LNG());
                markerOption.position(stopLL);
                listOfLatLngs.add(stopLL);

                // 0.5, 0.5 - anchor is in the center of the marker
                markerOption.anchor(0.5f, 0.5f);
                // Add new marker to the Google Map Android API V2
                Marker marker = mMap.addMarker(markerOption);

                // Keyed by the Marker instance that addMarker returns, which is the same object
                // the click listeners receive.
                markerMap.put(marker, stop);
                stopsMarkers.add(marker);
            }
        }

        if (isCurLocationValid()) {

            addCurLocationToMap();

            // The position joins the list so the pan covers the user and the stops together.
            listOfLatLngs.add(mapCont.getLatLng(curLoc));

        }

        // Each plot replaces the previous loaded callback, so panning uses only the latest list of
        // points.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapCont.panMapTo(listOfLatLngs);
            }
        });
    }

    /**
     * getMapAsync is requested only while no map is held; onMapReady then fills mMap.
     */
    private void setUpMapIfNeeded() {

        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            mMapView.getMapAsync(this);
        }
    }

    /**
     * Adds markers to the map. This method sets a listener for marker clicks so
     * that the info window is shown.
     */
    private void setUpMap() {

        // Must come before any plot, because onLocationAquired below and the delayed run both call
        // setStopsToMap, which uses mapCont.
        mapCont = new GoogleMapV2Controller(mMap, getWindowManager().getDefaultDisplay());

        getIntent().getParcelableArrayListExtra("Stops");

        // Seeds the position from the curLat and curLon extras, which default to 0 when missing;
        // all intent extras are attached so a "Title" extra names the position marker.
        curLoc = new Location("");
        curLoc.setLatitude(getIntent().getDoubleExtra("curLat", 0));
        curLoc.setLongitude(getIntent().getDoubleExtra("curLon", 0));
        curLoc.setExtras(getIntent().getExtras());

        if (isCurLocationValid()) {
            onLocationAquired(curLoc);

        }

        // A second plot runs one second later, so the stops are drawn even if no valid position is
        // ever found.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setStopsToMap();
            }
        }, 1000);

        // With permission this may plot again from curLoc or start a location request; without it,
        // it asks the user and EasyPermissions calls it again once access is granted.
        setMyLocationEnabled();

        // Returning false keeps the map's default behaviour, which opens the marker's info window
        // and centres the camera on it.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Stops stop = markerMap.get(marker);
                if (stop == null) {
                    return false;
                }


                return false;
            }
        });


        // Only stop markers open ActivityStop, with the stop passed as the "Stop" parcelable
        // extra; the position marker has no entry in markerMap and is ignored.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d(dTag, "onInfoWindowClick");
                Stops st = markerMap.get(marker);
                if (st == null)
                    return;

                startActivity(new Intent(getApplicationContext(), ActivityStop.class)
                        .putExtra("Stop", st));
            }
        });

    }

    /*
     * Requests directions from the Google Directions API
     */
    public void getDirections(Location startLoc, Location destLoc) {
        // Sends a GET for this fixed URL through the shared Volley queue and only logs the
        // response body or the error.
        String googleDirectionUrl = "http://maps.googleapis.com/maps/api/directions/json?origin=Chicago,IL&destination=Los%20Angeles,CA&sensor=false";
        StringRequest strReq = new StringRequest(googleDirectionUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response is: " + response);

                        Log.d(TAG, "end");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());

            }
        });
        strReq.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(strReq);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The null check guards setUpMap, which relies on mMap from its first line on.
        mMap = googleMap;
        // Check if we were successful in obtaining the map.
        if (mMap != null)
            setUpMap();

    }


    /**
     * With lastLocation true, the cached fix is used if it is under two minutes old, otherwise
     * live updates start; for example a fix taken 90 000 ms ago passes the 120 000 ms limit (2 *
     * 60 * 1000), while one 3 minutes old, a null result or a failed lookup leads to
     * requestLocation(false).
     */
    void requestLocation(boolean lastLocation) {
        try {

            if (lastLocation) {

                locationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) { // Location less than 2 minutes?
                                    onLocationAquired(location);
                                } else {
                                    //No lastlocation so request updates...
                                    requestLocation(false);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //No lastlocation so request updates...
                        requestLocation(false);
                    }
                });

            } else {
                // Create the location request to start receiving updates
                LocationRequest mLocationRequest = com.google.android.gms.location.LocationRequest.create();
                // Asks for high-accuracy fixes every 500 ms, accepted as often as every 100 ms;
                // onLocationAquired ends the stream after the first one.
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(500);
                mLocationRequest.setFastestInterval(100);

                locationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
            }
        } catch (SecurityException ignored) {
            ignored.printStackTrace();
        }

    }


    /**
     * Every position source ends here: live updates are stopped first, then the fix is stored and
     * the whole map is replotted with it.
     */
    void onLocationAquired(Location location) {
        locationClient.removeLocationUpdates(locationCallback);
        curLoc = location;
        setStopsToMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the results to EasyPermissions is what triggers the @AfterPermissionGranted
        // rerun of setMyLocationEnabled for RC_LOCATION.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Needs both coarse and fine location; with them it turns on the map's my-location layer and
     * either plots the known position or looks one up, without them it shows the rationale and
     * requests both.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private void setMyLocationEnabled() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        if (EasyPermissions.hasPermissions(this, perms)) {
            try {
                if (mMap != null) mMap.setMyLocationEnabled(true);

                if (!isCurLocationValid()) {
                    // We don't have a location, so let's use the last one
                    // we have available or request an update if it's too
                    // old.
                    requestLocation(true);
                } else {
                    // A valid position from the intent is plotted again rather than replaced by a
                    // fix from the device.
                    onLocationAquired(curLoc);
                }
            } catch (SecurityException ignored) {
                ignored.printStackTrace();
            }

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale_location),
                    RC_LOCATION, perms);
        }
    }

}
