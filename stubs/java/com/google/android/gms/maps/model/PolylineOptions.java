// Stand-in for Google Maps' PolylineOptions: the points and colour of a line added to the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * The width in pixels: a matter of drawing only, which this stand-in does not do.
     */
    public PolylineOptions width(float width) {
        return this;
    }

    /**
     * Whether the line is drawn: a matter of drawing only, which this stand-in does not do.
     */
    public PolylineOptions visible(boolean visible) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
