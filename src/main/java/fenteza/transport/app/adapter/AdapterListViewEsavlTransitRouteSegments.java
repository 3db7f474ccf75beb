/*
 * Renders each segment of a journey result as a list row with an icon and coloured bar for its
 * connection type, a step instruction, and either a time or a distance summary. The isTimeBased
 * flag, fixed at construction, picks which summary view is filled and hides the other. getView
 * recycles rows through a ViewHolder stored in the view tag, and the shared holder field is
 * overwritten on every call. A database helper is opened on the application context when the
 * adapter is built.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.directions.route.Route;

import java.util.List;

import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.model.data.MyDatabase;

import utils.MyUtils;

public class AdapterListViewEsavlTransitRouteSegments extends ArrayAdapter<EsavlDirectionsResponseSegment> {
	ViewHolder holder;
	Context context;
	int resource;
	Route route;
	String response;
	private String TAG = this.getClass().getSimpleName();
	List<EsavlDirectionsResponseSegment> items;
	MyDatabase db = null;
	MyUtils utils = new MyUtils();
	/**
	 * Chosen once per adapter; getView depends on it never changing, because it only hides a
	 * summary view and never makes one visible again.
	 */
	boolean isTimeBased;
	public AdapterListViewEsavlTransitRouteSegments(Context context, int resource,List<EsavlDirectionsResponseSegment> items,boolean isTimeBased) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;
		this.isTimeBased = isTimeBased;
		this.route = route;
		
		// The helper is tied to the application context rather than to the context passed in.
		db = new MyDatabase(context.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reset on each call, then pointed at the current row's holder, whether new or recycled.
		holder = null;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(resource, null, true);
			holder = new ViewHolder();
			holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
			holder.transit_type_img = (ImageView) convertView.findViewById(R.id.transit_type_img);
			holder.html_instructions = (TextView) convertView.findViewById(R.id.html_instructions);
			holder.rt_duration = (TextView) convertView.findViewById(R.id.rt_duration);
			holder.rt_distance = (TextView) convertView.findViewById(R.id.rt_distance);
			holder.stops_numner = (TextView) convertView.findViewById(R.id.stops_numner);
			holder.line = (TextView) convertView.findViewById(R.id.line);
			holder.transit_details_container = (LinearLayout) convertView.findViewById(R.id.transit_details_container);
			holder.imgline_container = (LinearLayout) convertView.findViewById(R.id.imgline_container);
			convertView.setTag(holder);
			
			//fillColors
			MyUtils.fillColorViewItem(holder.start_time,context.getResources().getColor(R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_duration,context.getResources().getColor(R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_distance,context.getResources().getColor(R.color.project_color));
			

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each connection-type branch below sets both the icon and the bar colour, falling back to
		// transparent, so a recycled row never keeps the previous segment's look.
		EsavlDirectionsResponseSegment segment = getItem(position);
		
		// connection type 1 = transit, 2 = walking
		if(segment.getConn_type()==1) holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus9));
		else if(segment.getConn_type()==2) {
			holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_1413901007_walking_256));
		}
		else holder.transit_type_img.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
		
		// Types other than 1 or 2 get no bar colour, as they get no icon.
		if(segment.getConn_type()==1) 
		{
			holder.imgline_container.setBackgroundColor(Color.parseColor("#529BF6"));
		}else if(segment.getConn_type()==2)
		{
			holder.imgline_container.setBackgroundColor(Color.parseColor("#94C947"));
		}
		else holder.imgline_container.setBackgroundColor(Color.TRANSPARENT);
		
		
		if(isTimeBased)
		{
			holder.rt_distance.setVisibility(TextView.GONE);
			// Distance and summed distance are divided by 60 and followed by an apostrophe, so a
			// value of 1800 shows as 30 before the mark, wrapped in resource strings.
			holder.rt_duration.setText(context.getResources().getString(R.string.timebasedstr1)+" "+String.valueOf((segment.getDistance() / 60))+"', "+context.getResources().getString(R.string.timebasedstr2)+" "+String.valueOf(segment.getSumdistance() / 60)+"'.");
			if(segment.getConn_type()==1) 
			{
				// The wait line is appended to the text set just above in this same call, so
				// recycled rows do not pile up earlier lines; only type 1 segments get it.
				holder.rt_duration.setText(holder.rt_duration.getText()+"\n"+context.getResources().getString(R.string.ektimomenos)+" "+String.valueOf(segment.getWait() / 60)+"'.");
			}
		} else {
			holder.rt_duration.setVisibility(TextView.GONE);
			// Distance mode divides by 1000 and adds the unit string, so a distance of 4000 shows
			// as 4 followed by that unit.
			holder.rt_distance.setText(context.getResources().getString(R.string.distancebasedstr1)+" "+String.valueOf((segment.getDistance() / 1000))+" "+context.getResources().getString(R.string.kmmeters)+", "+context.getResources().getString(R.string.distancebasedstr2)+" "+String.valueOf(segment.getSumdistance()/1000)+" "+context.getResources().getString(R.string.kmmeters)+".");
		}
		// The step guide text is set in both modes, after the summary.
		holder.html_instructions.setText(segment.getStepguide());
	return convertView;
	}

	/**
	 * Holds each view that getView looks up once per inflated row.
	 */
	class ViewHolder {
		public LinearLayout transit_details_container;
		public LinearLayout imgline_container;
		public TextView stops_numner;
		public TextView line;
		public TextView start_time;
		public TextView html_instructions;
		public TextView rt_duration;
		public TextView rt_distance; 
		public ImageView transit_type_img;
	}

}
