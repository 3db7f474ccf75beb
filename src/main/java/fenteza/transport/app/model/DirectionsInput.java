package fenteza.transport.app.model;

import android.location.Location;

/**
 * One end of a trip to plan: what the user picked (current location, a stop or an address), which
 * end it is, the text shown for it and its place.
 */
public class DirectionsInput {

    public enum InputType {
        CURRENT_LOCATION, STOP, ADDRESS
    }

    public enum InputPoint {
        DEPARTURE, ARRIVAL
    }

    private String label;
    /**
     * Volatile: the current location is written by the location callback while the routing task
     * waits for it on another thread.
     */
    private volatile Location location;
    private InputType inputType;
    private InputPoint inputPoint;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public InputPoint getInputPoint() {
        return inputPoint;
    }

    public void setInputPoint(InputPoint inputPoint) {
        this.inputPoint = inputPoint;
    }
}
