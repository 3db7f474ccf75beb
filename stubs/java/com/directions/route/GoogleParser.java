// Stand-in for com.directions.route.GoogleParser (directions library, not served): turns a
// directions answer in the Directions API web-service JSON format into Route objects.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GoogleParser {

    /** The routes of the answer; empty when it has none (or as far as it could be read). */
    public List<Route> routesFromJson(String json) {
        List<Route> routes = new ArrayList<Route>();
        // The answer's status is not checked here: an answer without routes gives an empty list,
        // and a JSON error keeps the routes read before it, whereas the directions library's
        // parser throws a RouteException when the status is not OK.
        try {
            JSONArray jsonRoutes = new JSONObject(json).optJSONArray("routes");
            if (jsonRoutes == null) {
                return routes;
            }
            for (int i = 0; i < jsonRoutes.length(); i++) {
                routes.add(parseRoute(jsonRoutes.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    private Route parseRoute(JSONObject jsonRoute) throws JSONException {
        Route route = new Route();
        JSONObject overview = jsonRoute.optJSONObject("overview_polyline");
        if (overview != null) {
            route.points.addAll(decodePolyline(overview.getString("points")));
        }
        JSONArray legs = jsonRoute.getJSONArray("legs");
        for (int i = 0; i < legs.length(); i++) {
            JSONObject leg = legs.getJSONObject(i);
            // a transit route has one leg: the route's texts and times are those of the first
            if (i == 0) {
                route.distanceText = textOf(leg, "distance");
                route.durationText = textOf(leg, "duration");
                route.departureTimeText = textOf(leg, "departure_time");
                route.arrivalTimeText = textOf(leg, "arrival_time");
                route.departure_time = secondsOf(leg, "departure_time") * 1000L;
                route.arrival_time = secondsOf(leg, "arrival_time") * 1000L;
                route.start_address = leg.optString("start_address", null);
                route.end_address = leg.optString("end_address", null);
            }
            JSONArray steps = leg.getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                route.segments.add(parseStep(steps.getJSONObject(j)));
            }
        }
        return route;
    }

    private Segment parseStep(JSONObject step) throws JSONException {
        Segment segment = new Segment();
        segment.travel_mode = step.getString("travel_mode");
        segment.instruction = step.optString("html_instructions");
        segment.distanceText = textOf(step, "distance");
        segment.durationText = textOf(step, "duration");
        segment.start = latLngOf(step.getJSONObject("start_location"));
        segment.end = latLngOf(step.getJSONObject("end_location"));
        JSONObject polyline = step.optJSONObject("polyline");
        if (polyline != null) {
            segment.points.addAll(decodePolyline(polyline.getString("points")));
        }
        JSONArray subSteps = step.optJSONArray("steps");
        if (subSteps != null) {
            for (int i = 0; i < subSteps.length(); i++) {
                segment.steps.add(parseStep(subSteps.getJSONObject(i)));
            }
        }
        JSONObject details = step.optJSONObject("transit_details");
        if (details != null) {
            segment.transitDetails = parseTransitDetails(details);
        }
        return segment;
    }

    private TransitDetails parseTransitDetails(JSONObject details) throws JSONException {
        TransitDetails transitDetails = new TransitDetails();
        transitDetails.departure_stop = stopOf(details.getJSONObject("departure_stop"));
        transitDetails.arrival_stop = stopOf(details.getJSONObject("arrival_stop"));
        transitDetails.departureTimeText = textOf(details, "departure_time");
        transitDetails.num_stops = details.optInt("num_stops");

        JSONObject line = details.getJSONObject("line");
        TransitLine transitLine = new TransitLine();
        transitLine.name = line.optString("name", null);
        transitLine.short_name = line.optString("short_name", null);
        transitLine.color = line.optString("color", null);
        JSONObject vehicle = line.getJSONObject("vehicle");
        transitLine.vehicle = new TransitVehicle();
        transitLine.vehicle.type = vehicle.optString("type", null);
        transitDetails.transitLine = transitLine;
        return transitDetails;
    }

    private static TransitStop stopOf(JSONObject jsonStop) {
        TransitStop stop = new TransitStop();
        stop.name = jsonStop.optString("name", null);
        return stop;
    }

    private static String textOf(JSONObject parent, String key) {
        JSONObject value = parent.optJSONObject(key);
        return value == null ? null : value.optString("text", null);
    }

    private static long secondsOf(JSONObject parent, String key) {
        JSONObject value = parent.optJSONObject(key);
        return value == null ? 0 : value.optLong("value");
    }

    private static LatLng latLngOf(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    /** Decodes a polyline in the encoded-polyline format (1e5 precision). */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
