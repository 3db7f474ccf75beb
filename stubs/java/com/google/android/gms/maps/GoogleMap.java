// Stand-in for Google Maps' GoogleMap: the map of a MapView. It draws nothing; it keeps the
// markers and polylines added to it, the camera position, the my-location layer (whose location
// comes from android.location.LocationManager) and the listeners, and it calls the listeners as
// the real map does when the user taps a marker or its info window (performMarkerClick,
// performInfoWindowClick). The map counts as loaded once its MapView has been laid out.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /**
         * @return true if the listener has handled the click; false lets the map centre on the
         * marker and show its info window
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition =
            new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0f, 0f);
    private boolean myLocationEnabled;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes every marker and polyline.
     */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers))
            marker.remove();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /**
     * Nothing is drawn, so the camera reaches the new position at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The kind of tiles drawn: a matter of drawing only, which this stand-in does not do.
     */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The location of the my-location layer: the fused location client's last location, or null
     * when the layer is off or there is none.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled)
            return null;
        Task<Location> last = LocationServices.getFusedLocationProviderClient(view.getContext()).getLastLocation();
        return last.isSuccessful() ? last.getResult() : null;
    }

    /**
     * The callback is called once, on the main thread, as soon as the map is loaded (at once if
     * it already is); a later callback replaces one not yet called.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null && isLaidOut())
            postMapLoaded();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Test-facing: the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Test-facing: the polylines on the map, in the order they were added.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * Test-facing: a tap on the marker, as the user makes it. The marker click listener is called;
     * unless it returns true, the camera centres on the marker and its info window shows.
     *
     * @return false if the marker is not on the map (nothing to tap)
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker))
            return false;
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * Test-facing: a tap on the marker's info window, as the user makes it; the info window click
     * listener is called.
     *
     * @return false if the marker's info window is not shown (nothing to tap)
     */
    public boolean performInfoWindowClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isInfoWindowShown())
            return false;
        if (onInfoWindowClickListener != null)
            onInfoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }

    /**
     * Called by MapView after each layout of the map.
     */
    void onLayout() {
        if (onMapLoadedCallback != null && isLaidOut())
            postMapLoaded();
    }

    private boolean isLaidOut() {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    private void postMapLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = onMapLoadedCallback;
                onMapLoadedCallback = null;
                if (callback != null)
                    callback.onMapLoaded();
            }
        });
    }
}
