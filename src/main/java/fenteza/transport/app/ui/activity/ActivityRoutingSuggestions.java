/*
 * Lists the alternative routes parsed from a directions JSON passed in the intent extras. It shows
 * the departure and arrival labels and a subtitle with the route count. Tapping a row opens
 * ActivityRoutingDirections, passing the same raw JSON and the row's index, so that screen parses
 * again and picks its route by index.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.directions.route.GoogleParser;
import com.directions.route.Route;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewTransitRoutes;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

public class ActivityRoutingSuggestions extends BaseActivity {

	public Menu menu;
	List<Route> routes;
	String resultAsJson;
	Bundle bundle;
	List<PolylineOptions> mPolyOptions;

	ViewHolder viewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routing_suggestions);

		// The extras must hold "route_to", "route_from" and "resultAsJson"; setupElement reads all
		// three.
		bundle = this.getIntent().getExtras();

		setupElement();

		FirebaseAnalyticsHelper.sendScreenName(this,
				"View-RoutingSuggestions");
	}

	private void setupElement() {

		viewHolder = new ViewHolder();

		viewHolder.routingInputArrival = (TextView) this
				.findViewById(R.id.arrival_label);
		viewHolder.routingInputDeparture = (TextView) this
				.findViewById(R.id.departure_label);

		viewHolder.transit_routes = (ListView) this
				.findViewById(R.id.transit_routes);

		// Labels show the place texts as passed in the extras; they are not taken from the parsed
		// routes.
		viewHolder.routingInputArrival.setText(bundle.getString("route_to"));
		viewHolder.routingInputDeparture.setText(bundle.getString("route_from"));

		resultAsJson = bundle.getString("resultAsJson");

		// Both labels are tinted with the project colour.
		MyUtils.fillColorViewItem(
				viewHolder.routingInputArrival,
				this.getResources().getColor(
						R.color.project_color));
		MyUtils.fillColorViewItem(
				viewHolder.routingInputDeparture,
				this.getResources().getColor(
						R.color.project_color));

		// Start parsing json to get the routes
		GoogleParser parser = new GoogleParser();

		routes = parser.routesFromJson(resultAsJson);

		// Builds a subtitle from the route count; with three routes it reads the found string, a
		// space, 3, a space, then the routes string.
		getActionBar().setSubtitle(
				this.getResources()
						.getString(R.string.found)
						+ " "
						+ routes.size() + " "
						+ this.getResources().getString(R.string.routes));

		// The adapter takes routes in parse order, so a row's position equals its index in routes.
		AdapterListViewTransitRoutes adapterListViewTransitRoutes = new AdapterListViewTransitRoutes(
				ActivityRoutingSuggestions.this, R.layout.rowlist_transitroute,
				routes);

		// Assign the adapter to the ListView.
		viewHolder.transit_routes.setAdapter(adapterListViewTransitRoutes);

		viewHolder.transit_routes
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(
								getApplicationContext(),
								ActivityRoutingDirections.class);

						// The JSON is passed as a string rather than a Route, and "item" tells the
						// next screen which parsed route to use.
						intent.putExtra("resultAsJson", resultAsJson);
						intent.putExtra("item", position);

						startActivity(intent);

					}

				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_routing_suggestions, menu);
		MyUtils.fillColorMenu(menu,
				this.getResources().getColor(R.color.project_color));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.action_settings) {
			return true;
		}
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (itemId == androidx.appcompat.R.id.home) {
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this.getApplicationContext(),
					ActivityHome.class);
			// Only CLEAR_TOP is set here, whereas ActivityRoutingDirectionsMap also adds NEW_TASK;
			// the method then falls through to super.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	private class ViewHolder {
		TextView routingInputArrival, routingInputDeparture;
		ListView transit_routes;
	}

}
