/*
 * Binds a list of directions Routes to summary rows: a 1-based index, the departure time, a
 * departure-to-arrival time range, the duration, the distance and a strip of icons for the route's
 * segments. getView reads the Route at the row's position and rebuilds the strip from scratch each
 * time, because rows are recycled through a ViewHolder kept in the row's tag. Each segment adds a
 * mode icon, with a line label for transit, and an arrow follows every segment except the last.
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
import android.widget.TextView;

import com.directions.route.Route;
import com.directions.route.Segment;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.model.data.MyDatabase;

import utils.MyUtils;

public class AdapterListViewTransitRoutes extends ArrayAdapter<Route> {

	private String TAG = getClass().getSimpleName();

	Context context;
	int resource;
	List<Route> items;

	ViewHolder holder;
	MyDatabase db = null;
	String response;

	MyUtils utils = new MyUtils();

	public AdapterListViewTransitRoutes(Context context, int resource, List<Route> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;
		db = new MyDatabase(context.getApplicationContext());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		View row = convertView;
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(resource, null, true);

			holder = new ViewHolder();

			holder.route_row = (TextView) row.findViewById(R.id.route_row);
			holder.route_arrives_leaves_time = (TextView) row
					.findViewById(R.id.route_arrives_leaves_time);

			holder.show_route_on_map = (ImageView) row.findViewById(R.id.show_route_on_map);
			holder.rt_time = (TextView) row.findViewById(R.id.rt_time);
			holder.rt_distance = (TextView) row.findViewById(R.id.rt_distance);
			holder.rt_duration = (TextView) row.findViewById(R.id.rt_duration);
			holder.route_steps = (LinearLayout) row.findViewById(R.id.route_steps);

			holder.show_route_on_map.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final Integer pos = (Integer) v.getTag();
				}
			});

			// Colouring is applied once, at inflation, and a recycled row keeps it.
			MyUtils.fillColorViewItem(holder.rt_time, context.getResources().getColor(
					R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_distance, context.getResources().getColor(
					R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_duration, context.getResources().getColor(
					R.color.project_color));

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Stored on every bind, so a recycled row's button carries the position it now shows.
		holder.show_route_on_map.setTag(position);
		
		Route rt = getItem(position);
		holder.route_row.setText(String.valueOf(position + 1));
		
		// The route's times are passed to Date as milliseconds since the epoch. "hh:mm a" gives a
		// 12-hour time with an AM/PM marker, while the range below drops the marker, so 13:05 to
		// 14:20 reads 01:05-02:20.
		Date departureTime=new Date	(rt.getDeparture_time());
		holder.route_arrives_leaves_time.setText(row.getResources().getString(R.string.leaves) + " "
				+ android.text.format.DateFormat.format("hh:mm a", departureTime).toString());
		
		String departureTime_textview =  android.text.format.DateFormat.format("hh:mm", new Date	(rt.getDeparture_time())).toString();
		String arrivalTime_textview = android.text.format.DateFormat.format("hh:mm", new Date	(rt.getArrival_time())).toString();
		
		holder.rt_time.setText(departureTime_textview+"-"+arrivalTime_textview);
		holder.rt_duration.setText(rt.getDurationText());
		holder.rt_distance.setText(rt.getDistanceText());

		// Cleared first; otherwise a recycled row would append this route's icons after those of
		// the route it showed before.
		holder.route_steps.removeAllViews();
		
		int i=0;
		// i counts segments from 1, so i equal to the size marks the last one. Example: walk, bus
		// 12, walk gives walk icon, arrow, bus icon, 12, arrow, walk icon.
		for (Segment stp:rt.getSegments()){
			
			i++;
			if(stp.getTravel_mode().compareTo("TRANSIT")==0 ){
				
				TextView tv_line_name= new TextView(context);
				
				ImageView imgV=new ImageView(context);
				
				// Every TRANSIT segment here must carry transit details with a line and a vehicle
				// type. Unknown types get the transparent drawable.
				if(stp.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("BUS")==0){
					imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus9));
				}else if(stp.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TRAM")==0){
					imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tram_128));
				}else if(stp.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TROLLEYBUS")==0){
					imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_trolley_bus_512));
				}else if(stp.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("SUBWAY")==0){
					imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_metro));
				}else if(stp.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("HEAVY_RAIL")==0){
					imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_train_2_512));
				}else{
					imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
				}
				// The short name is preferred; a line without one shows its full name, which must
				// then be non-null.
				if(stp.getTransitDetails().getTransitLine().getShort_name()!=null){
					tv_line_name.setText(stp.getTransitDetails().getTransitLine().getShort_name().toString());
				}else{
					tv_line_name.setText(stp.getTransitDetails().getTransitLine().getName().toString());
				}
				
				imgV.setColorFilter(context.getResources().getColor(R.color.project_color));
		
				holder.route_steps.addView(imgV);
				holder.route_steps.addView(tv_line_name);
	
			}else if(stp.getTravel_mode().compareTo("WALKING")==0){
				ImageView imgV=new ImageView(context);
				imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_1413901007_walking_256));
				imgV.setColorFilter(context.getResources().getColor(R.color.project_color));
				holder.route_steps.addView(imgV);
			}else{
				// Any other mode shows its mode text, with a trailing comma when more segments
				// follow, in addition to the arrow added below.
				TextView tv= new TextView(context);
				tv.setText(stp.getTravel_mode());
				if( rt.getSegments().size()!=i ){
					tv.setText( tv.getText()+", ");
				}
				holder.route_steps.addView(tv);
				
			}
			if( rt.getSegments().size()!=i ){
				ImageView imgV=new ImageView(context);
				imgV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_navigation_next_item));
				imgV.setColorFilter(context.getResources().getColor(R.color.project_color));
				holder.route_steps.addView(imgV);
			}
		}
		
		return row;
	}

	/**
	 * Views are looked up once per inflated row and reused through the row's tag.
	 */
	class ViewHolder {
		public TextView route_row;
		public TextView rt_time;
		public TextView route_arrives_leaves_time;
		public ImageView show_route_on_map;
		public TextView rt_distance;
		public TextView rt_duration;
		public LinearLayout route_steps;
	}

}
