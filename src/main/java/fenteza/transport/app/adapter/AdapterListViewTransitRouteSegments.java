/*
 * Binds the segments of one directions Route to the rows of a step-by-step itinerary: a mode icon,
 * a time, the duration and distance, the segment's instruction and a detail text. The Route passed
 * to the constructor supplies only the departure and arrival times shown on the first and last
 * rows. Everything else comes from the Segment at the row's position. TRANSIT segments with
 * details show the line, the boarding and alighting stops, the stop count and the line's colour
 * bar; WALKING segments join their sub-steps into one HTML text and get a fixed bar colour. Rows
 * are recycled through a ViewHolder kept in the row's tag.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.directions.route.Route;
import com.directions.route.Segment;

import java.util.List;

import fenteza.transport.app.model.data.MyDatabase;

import utils.MyUtils;

public class AdapterListViewTransitRouteSegments extends ArrayAdapter<Segment> {
	private String TAG = getClass().getSimpleName();

	Context context;
	int resource;
	List<Segment> items;
	Route route;

	ViewHolder holder;
	MyDatabase db = null;
	String response;

	MyUtils utils = new MyUtils();

	public AdapterListViewTransitRouteSegments(Context context, int resource, List<Segment> items,Route route) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;
		this.route=route;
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
			holder.start_time = (TextView) row.findViewById(R.id.start_time);
			holder.transit_type_img = (ImageView) row.findViewById(R.id.transit_type_img);
			holder.html_instructions = (TextView) row
					.findViewById(R.id.html_instructions);
			holder.html_instructions2 = (TextView) row
					.findViewById(R.id.html_instructions2);
			holder.html_instructions3 = (TextView) row
					.findViewById(R.id.html_instructions3);
			
			holder.rt_duration = (TextView) row
					.findViewById(R.id.rt_duration);
			holder.rt_distance = (TextView) row
					.findViewById(R.id.rt_distance);
		
			holder.stops_numner=(TextView) row.findViewById(R.id.stops_numner);
			holder.line = (TextView) row.findViewById(R.id.line);
			
			holder.transit_details_container=(LinearLayout) row.findViewById(R.id.transit_details_container);
			holder.imgline_container=(LinearLayout) row.findViewById(R.id.imgline_container);
			
			row.setTag(holder);
			
			// Colouring is applied once, at inflation, and a recycled row keeps it.
			MyUtils.fillColorViewItem(holder.start_time, context.getResources().getColor(
					R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_duration, context.getResources().getColor(
					R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_distance, context.getResources().getColor(
					R.color.project_color));
			

		} else {
			holder = (ViewHolder) row.getTag();
		}

		Segment segment_n = getItem(position);
		
		// getTravel_mode() must not be null; a TRANSIT segment without transit details gets the
		// transparent icon, and one with details must carry its line and vehicle type.
		if(segment_n.getTravel_mode().compareTo("TRANSIT")==0 && segment_n.getTransitDetails()!=null){
			// Vehicle types are matched to icons exactly. An unknown type gets the transparent
			// drawable, which keeps the icon's slot.
			if(segment_n.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("BUS")==0){
				holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus9));
			}else if(segment_n.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TRAM")==0){
				holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tram_128));
			}else if(segment_n.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TROLLEYBUS")==0){
				holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_trolley_bus_512));
			}else if(segment_n.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("SUBWAY")==0){
				holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_metro));
			}else if(segment_n.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("HEAVY_RAIL")==0){
				holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_train_2_512));
			}else{
				holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
			}
		}else if(segment_n.getTravel_mode().compareTo("WALKING")==0){
			holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_1413901007_walking_256));
		}else{
			holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
		}
		
		// Example with 3 segments: row 0 shows the route's departure, row 2 its arrival, and row 1
		// its own departure if it is TRANSIT with details, else a space. With a single segment
		// neither the first nor the last case applies, so that row falls through to the transit or
		// blank case.
		if (position==0 && getCount()>1 ){
			holder.start_time.setText(route.getDepartureTimeText());
		}else if ( position==getCount()-1 && getCount()>1){
			holder.start_time.setText(route.getArrivalTimeText());
		}else if(segment_n.getTravel_mode().compareTo("TRANSIT")==0 && segment_n.getTransitDetails()!=null){
			holder.start_time.setText(segment_n.getTransitDetails().getDepartuteTimeText());
			Log.d("TRANSIT","TRANSIT");
		}else{
			holder.start_time.setText(" ");
		}
		
			holder.rt_duration.setText(segment_n.getDurationText());
			holder.rt_distance.setText(segment_n.getDistanceText());
			
		if (position==0){
			holder.html_instructions.setText(segment_n.getInstruction());
		}else if (position==getCount()-1){
			holder.html_instructions.setText(segment_n.getInstruction());
		}else{
			holder.html_instructions.setText(segment_n.getInstruction());
		}
	
		holder.html_instructions2.setVisibility(View.VISIBLE);
		if(segment_n.getTravel_mode().compareTo("TRANSIT")==0 ){
			if( segment_n.getTransitDetails()!=null){
				// html_instructions3 must be set first, because the following lines read its text
				// back. html_instructions2 is built up by appending to its own current text, so
				// the order of these setText calls fixes the sentence order.
				holder.html_instructions3.setText(segment_n.getTransitDetails().getTransitLine().getShort_name()+": "+segment_n.getTransitDetails().getTransitLine().getName());
				holder.html_instructions2.setText(context.getString(R.string.fromstop));
				holder.html_instructions2.setText(holder.html_instructions2.getText()+" "+segment_n.getTransitDetails().getDeparture_stop().getName()+" "+ context.getString(R.string.epivivasteite) +" "+holder.html_instructions3.getText() +" " + context.getString(R.string.directions_at) + " "+ segment_n.getTransitDetails().getDepartuteTimeText() );
				holder.html_instructions2.setText(holder.html_instructions2.getText()+"\n"+context.getString(R.string.kateveite)+" "+segment_n.getTransitDetails().getArrival_stop().getName()+" (σε "+segment_n.getTransitDetails().getNum_stops()+" "+context.getString(R.string.stops)+").");
				holder.transit_details_container.setVisibility(View.VISIBLE);
				holder.stops_numner.setText(String.valueOf(segment_n.getTransitDetails().getNum_stops()));
				
				// A line without a colour falls back to a fixed hex value; Color.parseColor throws
				// IllegalArgumentException on text it cannot parse.
				String colorhex=segment_n.getTransitDetails().getTransitLine().getColor();
				if(colorhex==null){
					colorhex="#529BF6";
				}
				holder.imgline_container.setBackgroundColor(Color.parseColor(colorhex));
			}
			 
		}else if(segment_n.getTravel_mode().compareTo("WALKING")==0){
			// Walking rows hide the transit details and clear the detail text before any steps are
			// added, so a recycled transit row leaves nothing behind here.
			holder.transit_details_container.setVisibility(View.GONE);
			holder.html_instructions2.setText("");
			if(segment_n.getSteps()!=null ){
				int i=0;
				String steps="";
				// i counts steps from 1, so i equal to the size marks the last step. Example:
				// steps A, B and C give "A <br ></br>B <br ></br>C".
				for(Segment s:segment_n.getSteps()){
					i++;
					// The steps are gathered as HTML and converted once, so the "<br>" tag added
					// after each step except the last becomes a line break.
					steps+=s.getInstruction();
					if(i!=segment_n.getSteps().size()){
						steps+=" <br ></br>";
					}
					
				}
				holder.html_instructions2.setText(Html.fromHtml(steps));
					
				
			}	
			
			// Text containing "(null)" or equal to "null" hides the view; every bind first shows
			// it again, above.
			if(holder.html_instructions2.getText().toString().contains("(null)") || holder.html_instructions2.getText().toString().compareTo("null")==0 ){
				holder.html_instructions2.setVisibility(View.GONE);
			}
			holder.imgline_container.setBackgroundColor(Color.parseColor("#94C947"));
		}
			
		
		return row;
	}

	/**
	 * Views are looked up once per inflated row and reused through the row's tag.
	 */
	class ViewHolder {
		public TextView start_time;
		public TextView html_instructions;
		public TextView html_instructions2;
		public TextView html_instructions3;
		public TextView rt_distance;
		public TextView rt_duration;
		public TextView stops_numner;
		public TextView line;
		public LinearLayout transit_details_container;
		public LinearLayout imgline_container;
		public ImageView transit_type_img;
	}

}
