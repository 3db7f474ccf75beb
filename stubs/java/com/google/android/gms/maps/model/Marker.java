// Stand-in for Google Maps' Marker: a marker on the map, holding what it was added with (its
// snippet can be set later). At most one marker of a map shows its info window at a time.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapMarkers;
    private final LatLng position;
    private final String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker: mapMarkers is the map's list of markers, which holds this one
     * until it is removed.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Test-facing: the image the marker was added with.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * Shows this marker's info window and closes any other of its map. A marker with neither a
     * title nor a snippet, or one no longer on the map, has no info window.
     */
    public void showInfoWindow() {
        if ((title == null && snippet == null) || !mapMarkers.contains(this))
            return;
        for (Marker marker : mapMarkers)
            marker.infoWindowShown = false;
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + title + ", " + position + "}";
    }
}
