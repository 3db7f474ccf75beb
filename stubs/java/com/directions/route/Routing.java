// Stand-in for com.directions.route.Routing (directions library, not served):
// fetches the directions between two points from the directions web service
// (http://directions.example/maps/api/directions/json, reached through the JVM proxy setting),
// parses them with GoogleParser and reports to its listeners on the main thread.
package com.directions.route;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Routing extends AsyncTask<LatLng, Void, List<Route>> {

    public enum TravelMode {
        TRANSIT("transit");

        final String value;

        TravelMode(String value) {
            this.value = value;
        }
    }

    /**
     * Requests go to this fixed endpoint, not to the Google Directions web service that the
     * library calls. Only the path and the query parameter names follow that service.
     */
    private static final String DIRECTIONS_URL = "http://directions.example/maps/api/directions/json";

    private final TravelMode travelMode;
    private final List<RoutingListener> listeners = new ArrayList<RoutingListener>();
    // unix seconds; null when not set
    private Long departure_time;
    private Long arrival_time;
    private String resultAsJson;

    public Routing(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    public void registerListener(RoutingListener listener) {
        listeners.add(listener);
    }

    public void setDeparture_time(long departure_time) {
        this.departure_time = departure_time;
    }

    public void setArrival_time(long arrival_time) {
        this.arrival_time = arrival_time;
    }

    @Override
    protected void onPreExecute() {
        for (RoutingListener listener : listeners) {
            listener.onRoutingStart();
        }
    }

    @Override
    protected List<Route> doInBackground(LatLng... points) {
        StringBuilder url = new StringBuilder(DIRECTIONS_URL)
                .append("?origin=").append(points[0].latitude).append(',').append(points[0].longitude)
                .append("&destination=").append(points[1].latitude).append(',').append(points[1].longitude)
                .append("&mode=").append(travelMode.value);
        if (departure_time != null) {
            url.append("&departure_time=").append(departure_time);
        } else if (arrival_time != null) {
            url.append("&arrival_time=").append(arrival_time);
        }
        url.append("&alternatives=true");

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            String json;
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                json = out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
            String status = new JSONObject(json).getString("status");
            if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                return null;
            }
            resultAsJson = json;
            return new GoogleParser().routesFromJson(json);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Route> routes) {
        if (routes == null) {
            for (RoutingListener listener : listeners) {
                listener.onRoutingFailure();
            }
            return;
        }
        List<PolylineOptions> polyOptions = new ArrayList<PolylineOptions>();
        for (Route route : routes) {
            PolylineOptions options = new PolylineOptions();
            for (LatLng point : route.getPoints()) {
                options.add(point);
            }
            polyOptions.add(options);
        }
        for (RoutingListener listener : listeners) {
            listener.onRoutingSuccess(polyOptions, routes, resultAsJson);
        }
    }
}
