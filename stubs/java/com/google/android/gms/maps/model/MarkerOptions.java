// Stand-in for Google Maps' MarkerOptions: what a marker added to the map is made from. The map
// copies these values when the marker is added, so one options object may be reused.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Where the image sits on the position: a matter of drawing only, which this stand-in does not
     * do.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
