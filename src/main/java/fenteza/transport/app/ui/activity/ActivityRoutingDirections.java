/*
 * Shows the step-by-step breakdown of one transit route chosen from a directions JSON response.
 * The JSON string and a route index arrive as intent extras; `GoogleParser` parses them, and the
 * selected route fills a header with times, duration and distance and a list of its segments.
 * Tapping a segment or the map menu item opens ActivityRoutingDirectionsMap with the same JSON and
 * index, plus the segment index for a tap, so the map screen parses the JSON again itself.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.directions.route.GoogleParser;
import com.directions.route.Route;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class ActivityRoutingDirections extends BaseActivity {
    public Menu menu;

    ViewHolder viewHolder;
    Bundle bundle;
    Route route;
    List<Route> routes;
    String resultAsJson;
    int position;
    List<PolylineOptions> mPolyOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing_directions);

        bundle = getIntent().getExtras();


        // Initialises the Maps SDK before the screen is set up.
        MapsInitializer.initialize(this);

        setupElement();

        FirebaseAnalyticsHelper.sendScreenName(this, "View-RoutingDirections");
    }

    private void setupElement() {
        viewHolder = new ViewHolder();
        viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);

        viewHolder.rt_time = (TextView) findViewById(R.id.rt_time);
        viewHolder.rt_distance = (TextView) findViewById(R.id.rt_distance);
        viewHolder.rt_duration = (TextView) findViewById(R.id.rt_duration);

        viewHolder.route_row = (TextView) findViewById(R.id.route_row);
        viewHolder.route_arrives_leaves_time = (TextView) findViewById(R.id.route_arrives_leaves_time);
        viewHolder.show_route_on_map = (ImageView) findViewById(R.id.show_route_on_map);


        // Extras must include "resultAsJson"; a missing "item" reads as 0. The index must be less
        // than the number of parsed routes, or `routes.get` throws IndexOutOfBoundsException.
        resultAsJson = bundle.getString("resultAsJson");
        position = bundle.getInt("item");
        routes = new GoogleParser().routesFromJson(resultAsJson);
        route = routes.get(position);


        // Turns the 0-based index into a 1-based label, so item 0 shows "1".
        viewHolder.route_row.setText(String.valueOf(position + 1));
        // `getDeparture_time()` is used as epoch milliseconds; "hh:mm a" shows 12-hour time with
        // an AM/PM marker.
        viewHolder.route_arrives_leaves_time.setText(getResources().getString(R.string.leaves) + " " + (DateFormat.format("hh:mm a", new Date(route.getDeparture_time()))).toString());

        // "hh" is 12-hour with no marker, so a departure at 14:05 and an arrival at 14:50 show as
        // "02:05-02:50".
        String dep_time = (DateFormat.format("hh:mm", new Date(route.getDeparture_time()))).toString();
        String arr_time = (DateFormat.format("hh:mm", new Date(route.getArrival_time()))).toString();
        viewHolder.rt_time.setText(dep_time + "-" + arr_time);
        viewHolder.rt_duration.setText(route.getDurationText());
        viewHolder.rt_distance.setText(route.getDistanceText());


        // The subtitle shows the route's start address and the title its end address, each after a
        // fixed prefix.
        getActionBar().setSubtitle("Απο: " + route.getStart_address());
        getActionBar().setTitle("Προς: " + route.getEnd_address());


        // The adapter receives both the segment list and the whole route.
        AdapterListViewTransitRouteSegments adapter = new AdapterListViewTransitRouteSegments(this, R.layout.rowlist_transit_route_segment, route.getSegments(), route);
        viewHolder.transit_routes.setAdapter(adapter);


        viewHolder.transit_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent transportDirectionsInMap = new Intent(getApplicationContext(), ActivityRoutingDirectionsMap.class);
                transportDirectionsInMap.putExtra("resultAsJson", resultAsJson);
                transportDirectionsInMap.putExtra("item", ActivityRoutingDirections.this.position);
                transportDirectionsInMap.putExtra("currentSegments", position);
                startActivity(transportDirectionsInMap);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.activity_routing_directions, menu);
        // Tints the inflated menu items with the project colour.
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.map_view) {// REDIRECT TO MAP MODE

            // Without a "currentSegments" extra, the map screen receives only the route index.
            Intent transportDirectionsInMap = new Intent(getApplicationContext(), ActivityRoutingDirectionsMap.class);
            transportDirectionsInMap.putExtra("resultAsJson", resultAsJson);
            transportDirectionsInMap.putExtra("item", position);
            startActivity(transportDirectionsInMap);

            return true;
        } else if (id == android.R.id.home) {// MUST FOR SWITCH BACK TO THE PARENT ACTIVITY

            onBackPressed();

            return true;
        } else if (id == androidx.appcompat.R.id.home) {// MUST FOR SWITCH BACK FROM INNER RESULTS TO MAIN APPLICATION INTERFACE

            // FLAG_ACTIVITY_CLEAR_TOP clears every activity above an existing ActivityHome; this
            // branch then falls through to the superclass handler.
            Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(myIntent);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the views looked up once in `setupElement`.
     */
    private class ViewHolder {

        ListView transit_routes;
        public TextView route_row;
        public TextView route_arrives_leaves_time;
        public TextView rt_time;


        public TextView rt_distance;
        public TextView rt_duration;
        public ImageView show_route_on_map;


    }
}
