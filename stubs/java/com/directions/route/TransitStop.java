// Stand-in for a transit stop of com.directions.route (directions library, not served).
package com.directions.route;

public class TransitStop {

    String name;

    public String getName() {
        return name;
    }
}
