// Stand-in for Google Maps' StreetViewPanorama: the panorama of a StreetViewPanoramaFragment. It
// shows no imagery; it keeps its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public class StreetViewPanorama {

    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);

    StreetViewPanorama() {
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /**
     * Nothing is drawn, so the camera reaches the new position at once.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    /**
     * Looks for imagery within radius metres of the position; the stand-in has none to show.
     */
    public void setPosition(LatLng position, int radius) {
    }

    /**
     * Whether street names are drawn: a matter of drawing only, which this stand-in does not do.
     */
    public void setStreetNamesEnabled(boolean enabled) {
    }
}
