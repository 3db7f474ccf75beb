// Stand-in for Google Play services' LocationRequest: how often and how precisely the fused
// location client asks for updates.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /**
     * LocationManager delivers no faster than the interval asked for, so there is nothing to cap.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    int getPriority() {
        return priority;
    }

    long getInterval() {
        return interval;
    }
}
