// Stand-in for com.directions.route.Route (directions library, not served): one route of a
// directions answer, filled by GoogleParser from its first leg, its steps and its overview polyline.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Route {

    final List<Segment> segments = new ArrayList<Segment>();
    final List<LatLng> points = new ArrayList<LatLng>();
    String distanceText;
    String durationText;
    // epoch milliseconds
    long departure_time;
    long arrival_time;
    String departureTimeText;
    String arrivalTimeText;
    String start_address;
    String end_address;

    public List<Segment> getSegments() {
        return segments;
    }

    /** The decoded overview polyline. */
    public List<LatLng> getPoints() {
        return points;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getDurationText() {
        return durationText;
    }

    public long getDeparture_time() {
        return departure_time;
    }

    public long getArrival_time() {
        return arrival_time;
    }

    public String getDepartureTimeText() {
        return departureTimeText;
    }

    public String getArrivalTimeText() {
        return arrivalTimeText;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
    }
}
