/*
 * Lists the stops of one route in order, each row showing its position, the stop description, a
 * line-segment icon and small text views for the routes that also arrive there. Rows are wrapped
 * in a RelativeLayout, and the items list kept in a field is what getView compares each stop's
 * order against to find the last stop.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;

import utils.MyUtils;

public class AdapterListViewRouteStops extends ArrayAdapter<RouteStop> {
	int resource;
	Context context;
	String response;
	List<RouteStop> items = new ArrayList<RouteStop>();
	private String TAG = this.getClass().getSimpleName();
	MyUtils utils = new MyUtils();

	public AdapterListViewRouteStops(Context context, int resource, List<RouteStop> items) {
		super(context, resource, items);
		this.resource = resource;
		// The size of this list decides which ROUTSTOP_ORDER counts as the last stop.
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout newView;

		RouteStop routeStop = getItem(position);

		// Inflate a new view if necessary.
		if (convertView == null) {
			newView = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resource, newView, true);
		} else {
			// Recycled rows are RelativeLayout wrappers built in the branch above.
			newView = (RelativeLayout) convertView;
		}

		// Fills in the view.
		TextView inc = (TextView) newView.findViewById(R.id.row_inc);
		TextView tv = (TextView) newView.findViewById(R.id.row_name);
		final ImageView iv = (ImageView) newView.findViewById(R.id.row_img);
		
		LinearLayout ll = (LinearLayout) newView.findViewById(R.id.arrivals_container);

		// Order 1 gets the start icon and an order equal to the list size the end icon, so with
		// five stops order 5 is last; with a single stop the start check wins.
		if (routeStop.getROUTSTOP_ORDER() == 1)  iv.setImageResource(R.drawable.ic_blue_line2_white);
		else if (routeStop.getROUTSTOP_ORDER() == items.size()) iv.setImageResource(R.drawable.ic_blue_line3_white);
		else iv.setImageResource(R.drawable.ic_blue_line_white);
		
		// The shown number is the row position plus one, not the stored stop order.
		inc.setText(String.valueOf((position + 1)));
		tv.setText(routeStop.getStop().getSTOP_DESCR());
		// Clearing first drops the previous stop's route views from a recycled row before new ones
		// are added.
		ll.removeAllViews();
		
		// The container is shown only when the stop has at least one arriving route, and hidden
		// for a null or empty list.
		if (routeStop.getStop().getArrivingRoutes() != null && routeStop.getStop().getArrivingRoutes().size() > 0) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			for(Routes r:routeStop.getStop().getArrivingRoutes()){
				// Each arriving route gets its own inflated text view showing its line code,
				// styled through setTextAppearance.
				TextView tv3 = (TextView) inflater.inflate(R.layout.arriving_route_text_view, null);
				tv3.setTextAppearance(inflater.getContext(), R.style.ArrivingRouteTextView);
				tv3.setText(r.getLINE_CODE());
				
				ll.addView(tv3);
			}
			ll.setVisibility(LinearLayout.VISIBLE);
			

		} else ll.setVisibility(LinearLayout.GONE);

		return newView;
	}

}
