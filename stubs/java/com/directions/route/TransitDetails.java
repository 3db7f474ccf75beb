// Stand-in for the transit details of a com.directions.route.Segment (directions library, not
// served): the stops, departure time, number of stops and line of a TRANSIT step.
package com.directions.route;

public class TransitDetails {

    TransitStop departure_stop;
    TransitStop arrival_stop;
    String departureTimeText;
    int num_stops;
    TransitLine transitLine;

    public TransitStop getDeparture_stop() {
        return departure_stop;
    }

    public TransitStop getArrival_stop() {
        return arrival_stop;
    }

    /** The departure_time text (the method name is spelled as the callers spell it). */
    public String getDepartuteTimeText() {
        return departureTimeText;
    }

    public int getNum_stops() {
        return num_stops;
    }

    public TransitLine getTransitLine() {
        return transitLine;
    }
}
