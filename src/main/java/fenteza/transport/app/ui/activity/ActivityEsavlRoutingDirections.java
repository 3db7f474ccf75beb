/*
 * Lists the segments of a routing result handed over as an EsavlDirectionsResponse under the
 * "resultAsJson" extra, with origin and destination from the extras shown in the action bar.
 * Tapping a segment, or the map menu item, opens ActivityEsavlRoutingDirectionsMap with the same
 * response; only a segment tap also passes the tapped index.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.directions.route.Route;
import com.google.android.gms.maps.MapsInitializer;

import fenteza.transport.app.adapter.AdapterListViewEsavlTransitRouteSegments;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class ActivityEsavlRoutingDirections extends BaseActivity {


    /**
     * Extras of the launching intent, stored in onCreate before setupElement reads them.
     */
    Bundle bundle;
    ViewHolder viewHolder;
    /**
     * Sent as the "item" extra on a segment tap; this class never assigns it, so the value sent is
     * the int default 0.
     */
    int position;
    public Menu menu;
    String resultAsJson;
    Route route;
    boolean isTimeBased;
    EsavlDirectionsResponse response;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing_esavldirections);
        bundle = this.getIntent().getExtras();
        MapsInitializer.initialize(this);


        setupElement();

        FirebaseAnalyticsHelper.sendScreenName(this, "View~ESAVLRoutingDirections");
    }

    private void setupElement() {

        // The "resultAsJson" value is a response object, not JSON text, and is cast directly; it
        // must be present, since getSegments is called on it below.
        response = (EsavlDirectionsResponse) bundle.get("resultAsJson");
        viewHolder = new ViewHolder();

        viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);

        // The subtitle reads "From:" and the title "To:" in Greek, each followed by the route_from
        // or route_to extra.
        getActionBar().setSubtitle(
                "Από: " + bundle.getString("route_from"));
        getActionBar().setTitle(
                "Προς: " + bundle.getString("route_to"));

        // The last argument is a flag that is true only when the request's method equals 3.
        AdapterListViewEsavlTransitRouteSegments adapter = new AdapterListViewEsavlTransitRouteSegments(this, R.layout.rowlist_esavltransit_route_segment, response.getSegments(), response.getRequest().getMethod() == 3);

        viewHolder.transit_routes.setAdapter(adapter);

        viewHolder.transit_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                Intent goMap =
                        new Intent(ActivityEsavlRoutingDirections.this.getApplicationContext(),
                                ActivityEsavlRoutingDirectionsMap.class);
                goMap.putExtra("resultAsJson", response);
                goMap.putExtra("item", position);
                // The index of the tapped row, passed as "currentSegments" alongside the full
                // response.
                goMap.putExtra("currentSegments", index);
                ActivityEsavlRoutingDirections.this.startActivity(goMap);

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_routing_directions, menu);

        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.map_view) {
            Intent goMap =
                    new Intent(ActivityEsavlRoutingDirections.this.getApplicationContext(),
                            ActivityEsavlRoutingDirectionsMap.class);
            // Sends only the response, without the "item" and "currentSegments" extras a row tap
            // adds.
            goMap.putExtra("resultAsJson", response);
            ActivityEsavlRoutingDirections.this.startActivity(goMap);
            return true;
        }
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Unlike the platform home id, which goes back, this one starts ActivityHome with
        // CLEAR_TOP only and then still falls through to the superclass.
        if (itemId == androidx.appcompat.R.id.home) {
            startActivity(new Intent(getApplicationContext(), ActivityHome.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the screen's views; only transit_routes is assigned in this class.
     */
    private class ViewHolder {
        public TextView route_arrives_leaves_time;
        public TextView route_row;
        public TextView rt_duration;
        public TextView rt_distance;
        public TextView rt_time;
        ListView transit_routes;
        public ImageView show_route_on_map;
    }
}
