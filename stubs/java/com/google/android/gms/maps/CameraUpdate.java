// Stand-in for Google Maps' CameraUpdate: a change of the map camera, made by CameraUpdateFactory
// and carried out by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera position after this change, from the current one and the map's size in pixels.
     */
    abstract CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density);
}
