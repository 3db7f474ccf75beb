// Stand-in for Google Play services' LocationResult: the locations of one update, oldest first.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * The newest location of this result, or null if it holds none.
     */
    public Location getLastLocation() {
        if (locations.isEmpty())
            return null;
        return locations.get(locations.size() - 1);
    }
}
