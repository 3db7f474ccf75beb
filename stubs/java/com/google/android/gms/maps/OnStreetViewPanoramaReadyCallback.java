// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback: told when a
// StreetViewPanoramaFragment's panorama can be used.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {

    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
