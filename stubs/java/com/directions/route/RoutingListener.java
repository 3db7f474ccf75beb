// Stand-in for com.directions.route.RoutingListener (directions library, not
// served): the callbacks of a Routing request, called on the main thread.
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public interface RoutingListener {

    void onRoutingFailure();

    void onRoutingStart();

    void onRoutingSuccess(List<PolylineOptions> mPolyOptions, List<Route> routes, String resultAsJson);
}
