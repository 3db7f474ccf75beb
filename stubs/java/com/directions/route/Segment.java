// Stand-in for com.directions.route.Segment (directions library, not served): one step of a
// route (WALKING or TRANSIT), with its own sub-steps when the answer gives them.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Segment {

    String travel_mode;
    String instruction;
    String distanceText;
    String durationText;
    LatLng start;
    LatLng end;
    final List<LatLng> points = new ArrayList<LatLng>();
    final List<Segment> steps = new ArrayList<Segment>();
    TransitDetails transitDetails;

    public String getTravel_mode() {
        return travel_mode;
    }

    /** The step's html_instructions. */
    public String getInstruction() {
        return instruction;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getDurationText() {
        return durationText;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }

    /** The step's decoded polyline. */
    public List<LatLng> getPoints() {
        return points;
    }

    /** The step's sub-steps (empty when it has none). */
    public List<Segment> getSteps() {
        return steps;
    }

    /** Null unless the step is a TRANSIT step. */
    public TransitDetails getTransitDetails() {
        return transitDetails;
    }
}
