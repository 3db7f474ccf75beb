// Stand-in for Google Maps' CameraUpdateFactory: makes camera changes. A bounds change picks the
// centre and the highest zoom level at which the bounds fit the map in Web Mercator projection
// (256 dp wide world at zoom 0), with bearing and tilt reset to 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    /**
     * Moves the target, keeping zoom, tilt and bearing.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                return cameraPosition;
            }
        };
    }

    /**
     * Fits the bounds into the map's own size less the padding on each side.
     *
     * @throws IllegalStateException (when applied) if the map has not been laid out yet
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                if (mapWidth == 0 || mapHeight == 0)
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                return fit(bounds, mapWidth, mapHeight, padding, density);
            }
        };
    }

    /**
     * Fits the bounds into a map of the given size in pixels less the padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                return fit(bounds, width, height, padding, density);
            }
        };
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double availableWidth = width - 2.0 * padding;
        double availableHeight = height - 2.0 * padding;
        if (availableWidth <= 0 || availableHeight <= 0)
            throw new IllegalStateException("View size is too small after padding is applied.");

        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0)
            lngSpan += 360;

        double worldWidth = 256 * density;
        double zoomX = log2(availableWidth / (worldWidth * lngSpan / 360));
        double zoomY = log2(availableHeight / (worldWidth * (north - south) / (2 * Math.PI)));
        double zoom = Math.min(zoomX, zoomY);
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));

        LatLng centre = new LatLng(latitudeOf((south + north) / 2),
                bounds.southwest.longitude + lngSpan / 2);
        return new CameraPosition(centre, (float) zoom, 0f, 0f);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
