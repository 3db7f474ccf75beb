/*
 * Drives a GoogleMap's camera and builds bounds for it. The panMapTo overloads either center the
 * camera on a location or marker, or fit it to a polyline or point list using bounds from the
 * getBounds overloads. Zoom changes only the zoom level. The map comes from a constructor or
 * setMap and must be set before any camera call, and the polyline overload also needs the Display
 * given to the two-argument constructor.
 */
package utils;

import android.location.Location;
import android.view.Display;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class GoogleMapV2Controller {


	private GoogleMap map;

	private Display display;

	public GoogleMapV2Controller() {
		super();
	}

	public GoogleMapV2Controller(GoogleMap map, Display display) {
		super();
		this.map = map;
		this.display=display;
	}
	
	public GoogleMapV2Controller(GoogleMap map) {
		super();
		this.map = map;
	}

	public GoogleMap getMap() {
		return map;
	}

	public void setMap(GoogleMap map) {
		this.map = map;
	}

	/**
	 * A null location leaves the camera as it is; otherwise only the target moves, with zoom, tilt
	 * and bearing kept.
	 */
	public void panMapTo(Location position) {
		if(position!=null)
		{
		map.animateCamera(CameraUpdateFactory
				.newLatLng(new LatLng(position.getLatitude(), position
						.getLongitude())));
		}
	}

	public void panMapTo(Location position,float bearing) {
		if(position!=null)
		{
		map.animateCamera(CameraUpdateFactory
				.newLatLng(new LatLng(position.getLatitude(), position
						.getLongitude())));
		// A bearing of 0 means the current bearing stays. This instant move to the same target,
		// zoom and tilt may replace the animated pan.
		if(bearing!=0)
		{
			CameraPosition current = map.getCameraPosition();
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(position.getLatitude(), position
					.getLongitude())).zoom(current.zoom).tilt(current.tilt).bearing(bearing).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		}
	}
	/**
	 * Matches exact, case-sensitive names; any other string leaves the map type unchanged.
	 */
	public void setMapType(String MapType) {
		if(MapType.compareTo("Normal")==0)
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		else if(MapType.compareTo("Hybrid")==0)
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		else if(MapType.compareTo("Satellite")==0)
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		else if(MapType.compareTo("Terrain")==0)
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	}

	/**
	 * Fits the polyline into a box the size of the display with 100 pixels of padding. An empty
	 * polyline is skipped, and any exception, such as from a display that was never set, is
	 * printed and swallowed.
	 */
	public void panMapTo(PolylineOptions polyLine){
		try{
		int width = display.getWidth(); 
		int height = display.getHeight(); 

		if (polyLine.getPoints().size()==0)
			return;
		map.animateCamera(CameraUpdateFactory
				.newLatLngBounds(getBounds(polyLine), width, height, 100));
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
			
		}
	}
	
	
	/**
	 * Goes through a Location built from the marker's position, so the camera keeps its zoom.
	 */
	public void panMapTo(Marker marker){
		Location location=new Location("");
		location.setLatitude(marker.getPosition().latitude);
		location.setLongitude(marker.getPosition().longitude);
		this.panMapTo(location);
	}
	
	public void panMapTo(List<LatLng> pointNoRouteArr){
		try{
		if (pointNoRouteArr.isEmpty())
			return;
		// This form, given no size, needs the map view to be laid out already; otherwise the
		// library throws, and the catch below only prints the trace.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(getBounds(pointNoRouteArr), 120));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
	}

	/**
	 * LatLngBounds.Builder.build throws when no point was included, which is why the panMapTo
	 * callers return early on empty input.
	 */
	public LatLngBounds getBounds(PolylineOptions polyLine){
		LatLngBounds.Builder bldr = new LatLngBounds.Builder();
		for (LatLng point : polyLine.getPoints()) {
			bldr.include(point);
		}
        return bldr.build();
	}

	public LatLngBounds getBounds(List<LatLng> pointNoRouteArr){
		LatLngBounds.Builder bldr = new LatLngBounds.Builder();
		for (LatLng point : pointNoRouteArr) {
			bldr.include(point);
		}
        return bldr.build();
	}
	
	/**
	 * One point gives bounds whose two corners are both that point.
	 */
	public LatLngBounds getBounds(LatLng point){
		LatLngBounds.Builder bldr = new LatLngBounds.Builder();
		bldr.include(point);
        return bldr.build();
	}
	public LatLngBounds getBounds(Location location){
		LatLngBounds.Builder bldr = new LatLngBounds.Builder();
		bldr.include(new LatLng(location.getLatitude(), location.getLongitude()));
        return bldr.build();
	}

	/**
	 * Both end-point getters throw on a polyline with no points.
	 */
	public LatLng getStartPoint(PolylineOptions polyLine) {
		return polyLine.getPoints().get(0);
	}

	public LatLng getEndPoint(PolylineOptions polyLine) {
		return polyLine.getPoints().get(polyLine.getPoints().size()-1);
	}

	public void Zoom(float zoomValue)
	{
		CameraPosition position = new CameraPosition.Builder().target(map.getCameraPosition().target).zoom(zoomValue).bearing(map.getCameraPosition().bearing).tilt(map.getCameraPosition().tilt).build();
		
		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
	}

    public LatLng getLatLng(Location location) {
		if (location==null){
			return null;
		} else {
			return new LatLng(location.getLatitude(), location.getLongitude());
		}
	}
}
