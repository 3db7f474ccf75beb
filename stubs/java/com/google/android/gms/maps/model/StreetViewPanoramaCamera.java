// Stand-in for Google Maps' StreetViewPanoramaCamera: the zoom, tilt and bearing (degrees) of a
// Street View camera. The bearing is kept in [0, 360) and the tilt in [-90, 90].
package com.google.android.gms.maps.model;

public class StreetViewPanoramaCamera {

    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = Math.max(-90f, Math.min(90f, tilt));
        this.bearing = ((bearing % 360f) + 360f) % 360f;
    }

    public static final class Builder {

        public float zoom;
        public float tilt;
        public float bearing;

        public Builder(StreetViewPanoramaCamera previous) {
            this.zoom = previous.zoom;
            this.tilt = previous.tilt;
            this.bearing = previous.bearing;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(zoom, tilt, bearing);
        }
    }
}
