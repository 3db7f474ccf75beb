// Stand-in for the vehicle of a com.directions.route transit line (directions library, not
// served): its type (BUS, TRAM, TROLLEYBUS, SUBWAY, HEAVY_RAIL, ...).
package com.directions.route;

public class TransitVehicle {

    String type;

    public String getType() {
        return type;
    }
}
