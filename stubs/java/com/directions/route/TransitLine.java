// Stand-in for the transit line of com.directions.route (directions library, not served):
// names, colour ("#rrggbb", null when the answer has none) and vehicle.
package com.directions.route;

public class TransitLine {

    String name;
    String short_name;
    String color;
    TransitVehicle vehicle;

    public String getName() {
        return name;
    }

    /** Null when the line has no short name. */
    public String getShort_name() {
        return short_name;
    }

    public String getColor() {
        return color;
    }

    public TransitVehicle getVehicle() {
        return vehicle;
    }
}
