// Stand-in for Google Maps' Polyline: a line on the map, holding the points and colour it was
// added with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;

    /**
     * Made by GoogleMap.addPolyline, which keeps it in its list of polylines.
     */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.color;
    }

    /**
     * Test-facing: the points of the line.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * Test-facing: the colour of the line (ARGB).
     */
    public int getColor() {
        return color;
    }
}
