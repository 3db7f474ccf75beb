/*
 * Binds a list of transit stops to rows that show the stop name, a rounded distance with the
 * street, chips for the arriving routes with the first arrival time of each, and the terminals
 * text. The constructor keeps the stop list, the caller's location and the search results. getView
 * reads each row's stop through getItem, while the two button listeners read the same list through
 * the position stored in their button's tag. Rows are recycled through a ViewHolder kept in the
 * row's tag, so every bind resets the tags, clears the arrivals container and sets each view's
 * visibility again. The map button sends a copy of the stop to ActStopsMap, and the favorite
 * button, hidden on every bind, writes to the database.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActStopsMap;

import utils.MyUtils;

public class AdapterListViewStops extends ArrayAdapter<Stops> {

	private String TAG = getClass().getSimpleName();

	Context context;
	int resource;
	/**
	 * The same list object is given to the ArrayAdapter superclass, so items.get(i) in the
	 * listeners and getItem(i) in getView return the same stop.
	 */
	List<Stops> items;

	/**
	 * This field is overwritten at the start of every getView call; the listeners never read it
	 * and go through their button's tag instead.
	 */
	ViewHolder holder;
	/**
	 * Built on the application context; each favorite change closes it right after its write.
	 */
	MyDatabase db=null;
	String response;
	MyUtils utils=new MyUtils();
	/**
	 * May be null; the map button then replaces it with an empty Location, and that replacement
	 * stays for later clicks.
	 */
	Location location;
	/**
	 * Optional; only its keyword is used, as the map screen's title.
	 */
	SearchResults searchResults;
	
	public AdapterListViewStops(Context context, int resource, List<Stops> items,Location location,SearchResults searchresults) {
		super(context, resource, items);

		this.resource = resource;
		this.context = context;
		this.items = items;
		db=new MyDatabase(context.getApplicationContext());
		this.location=location;
		this.searchResults=searchresults;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = null;
		View row = convertView;

		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(resource, null, true);

			holder = new ViewHolder();
			
			holder.add_fav = (ImageButton) row.findViewById(R.id.add_fav);
			holder.arrivals_text_view_cont=(LinearLayout) row.findViewById(R.id.arrivals_container);
			holder.rowDist = (TextView) row.findViewById(R.id.row_distance);
			holder.rowName = (TextView) row.findViewById(R.id.row_name);
			holder.show_on_map = (ImageButton) row.findViewById(R.id.show_loc);
			holder.stop_terminals = (TextView) row.findViewById(R.id.stop_terminals);	
			holder.stop_terminals_label = (TextView) row.findViewById(R.id.stop_terminals_label);	
			
			// These tags hold the position at creation time. They are set again after the if/else
			// on every bind, because a recycled row keeps its listeners but may show another stop.
			holder.show_on_map.setTag(position);
			holder.add_fav.setTag(position);
			
			holder.add_fav.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Example: when a row first built for position 3 is recycled to show position
                    // 10, the tag reads 10, so the stop at 10 is the one changed.
                    int favoritePosition = (Integer) v.getTag();
                    Log.d(TAG,"selected"+v.isSelected());
                    // The stored flag takes the button's selected state before the write. A
                    // selected button deletes the favorite and an unselected one inserts it, with
                    // the first argument fixed at 1.
                    items.get(favoritePosition).setFavorite(v.isSelected());
                   if(v.isSelected()){
                	   db.deleteFavorite(1, items.get(favoritePosition).getSTOP_ID());
                       db.close();
                   }else{
                	   db.insertFavorite(1, items.get(favoritePosition).getSTOP_ID());
                       db.close();
                   } 
                   
                }
			});
			
			holder.show_on_map.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int stopPosition = (Integer) v.getTag();
                    ArrayList stops_array=new ArrayList();
                    // A copy of the stored item goes in the intent, with its lines and arriving
                    // routes cleared; this adapter's own rows keep theirs.
                    Stops item = items.get(stopPosition);
                    Stops stop = new Stops(item.getSTOP_ID(), item.getPROJ_CODE(), item.getSTOPTYP_CODE(), item.getSTOP_CODE(), item.getSTOP_DESCR(), item.getSTOP_STREET(), item.getSTOP_STREETNO(), item.getSTOP_LNG(), item.getSTOP_LAT(), item.getHeading());
                    stop.setDistance(item.getDistance());
                    stop.setFavorite(item.isFavorite());
                    stop.setLines(new ArrayList<>());
                    stop.setArrivingRoutes(new ArrayList<Routes>());
                    stops_array.add(stop);
                    if(location==null){
                    	// An empty Location reads 0 for both coordinates, so the map receives 0,0
                    	// as the current position.
                    	location=new Location("");
                    }
                    // The activity is started from the application context, which Android allows
                    // only with FLAG_ACTIVITY_NEW_TASK.
                    Intent intent= new Intent(v.getContext().getApplicationContext(),ActStopsMap.class).putExtra("Stops", stops_array).
							putExtra("curLat", location.getLatitude()).
							putExtra("curLon", location.getLongitude()).
							setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without search results the intent carries no title extra.
                    if(searchResults!=null){
                    	intent.putExtra("Title", searchResults.getKeyword());
                    }
					v.getContext().getApplicationContext().startActivity(intent);
				}
            });
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		holder.add_fav.setTag(position);
		holder.show_on_map.setTag(position);
		
		// Three maps keyed by route ID hold the arrivals, the line code and the description. A
		// route ID that appears twice is merged under one key: its arrivals are appended and the
		// later line code wins.
		final Map<Integer, List<Arrivals>> routesArr = new HashMap<Integer, List<Arrivals>>();
		final Map<Integer, String> routesLN = new HashMap<Integer, String>();
		final Map<Integer, String> routesDesc = new HashMap<Integer, String>();
		// Cleared first because a recycled row still holds the chips of the stop it showed before.
		holder.arrivals_text_view_cont.removeAllViews();

		final List<Routes> arrRoutes = getItem(position).getArrivingRoutes();
		
		Integer id = 0;

		// An empty route list hides the container with GONE, which frees its space. Routes that
		// are present but have no arrival leave it INVISIBLE, which keeps the space.
		if(arrRoutes.size()>0){

			for (Routes rArr : arrRoutes) {
				routesLN.put(rArr.getROUTE_ID(), rArr.getLINE_CODE());
				routesDesc.put(rArr.getROUTE_ID(), rArr.getROUTE_DESCR()==null?"":rArr.getROUTE_DESCR());
				final List<Arrivals> arritems = rArr.getRoute_Arrivals();

				// A route with no arrivals never gets a key in routesArr, so no chip is built for
				// it below.
				for (Arrivals arr : arritems) {
						id = rArr.getROUTE_ID(); // here we set a ROUTE_ID
					List<Arrivals> ar = routesArr.get(id);

					if (ar == null) {
						ar = new ArrayList<Arrivals>();
					}
					ar.add(arr);

					routesArr.put(id, ar);

				}

			}

			boolean empty_times=true;
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

			// Chips follow HashMap key order, not the order of the routes list.
			for (Integer r_id : routesArr.keySet()) {
				
				TextView tvL= (TextView) inflater.inflate(R.layout.arriving_route_text_view, null);
				TextView tvR=new TextView(row.getContext());
				
				tvL.setTextAppearance(row.getContext(),
				        R.style.ArrivingRouteTextView); 
				
				try{
				tvL.setText(routesLN.get(r_id));
				}catch(Exception e){
					
				}
				String line_times="";
				// Every key has at least one arrival, so each chip gets a time and clears
				// empty_times. Example: arrivals with BTime2 values 3 and 9 give the time text 3'.
				Iterator<Arrivals> itr = routesArr.get(r_id).iterator();
				
				while (itr.hasNext()) {
				    Arrivals arrival = itr.next();
			    		line_times=arrival.getBTime2()+"'";
			    		empty_times=false;
			    		break; //break it till here cos we onlt need the first item 
				}
				
				tvR.setTextAppearance(row.getContext(),
				        R.style.ArrivingRouteTimeTextView); 
				tvR.setText(line_times);
				tvR.setPadding(10, 0, 5, 0);
				final LinearLayout stack = new LinearLayout(row.getContext());
				stack.addView(tvL);
				stack.addView(tvR);
				if(position%2==0){
					stack.setBackgroundColor(row.getResources().getColor(R.color.yellow_back));
				}else{
					stack.setBackgroundColor(row.getResources().getColor(R.color.yellow_back));
				}
				stack.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				lp.setMargins(0, 0, 25, 0);
				stack.setLayoutParams(lp);
				holder.arrivals_text_view_cont.addView(stack);
				
				
			}
			
			// Stays true only when routesArr is empty, that is, when no route has an arrival.
			if(empty_times){
				holder.arrivals_text_view_cont.setVisibility(View.INVISIBLE);
			}else{
				holder.arrivals_text_view_cont.setVisibility(View.VISIBLE);
			}
		}else{
			holder.arrivals_text_view_cont.setVisibility(View.GONE);
		}
		
		Location location_stop=new Location("temp");
		location_stop.setLatitude(getItem(position).getSTOP_LAT());
		location_stop.setLongitude(getItem(position).getSTOP_LNG());
		
		// Hidden on every bind, whatever the stop.
		holder.add_fav.setVisibility(View.GONE);
		holder.rowName.setText(getItem(position).getSTOP_DESCR());
		if(holder.rowDist!=null){
			// Example: a rounded value of 1.23 shows "1.23 km. " followed by the street; a value
			// that is not above 0.0001 shows only the street.
			double distance_temp=utils.round((getItem(position).getDistance()), 2);
			if(distance_temp>0.0001){
				// A street equal to the text "null" is treated the same as a missing street.
				if(getItem(position).getSTOP_STREET()!=null && getItem(position).getSTOP_STREET().compareTo("null")!=0){
					holder.rowDist.setText(String.valueOf(distance_temp)+" km. "+getItem(position).getSTOP_STREET());	
				}else{
					holder.rowDist.setText(String.valueOf(distance_temp)+" km.");
				}
				

			}else {
				if(getItem(position).getSTOP_STREET()!=null && getItem(position).getSTOP_STREET().compareTo("null")!=0){
					holder.rowDist.setText(getItem(position).getSTOP_STREET());
				}else{
					holder.rowDist.setText("");
				}
				
			}
		}
		if(holder.stop_terminals!=null && getItem(position).getArriving_routes_terminals()!=null){
			holder.stop_terminals.setText(getItem(position).getArriving_routes_terminals());
		}
		String str_terminals=getItem(position).getArriving_routes_terminals();
		// The label is touched only when the terminals view exists. Null terminals hide both views
		// with INVISIBLE, keeping their space; any text makes both visible and lets it scroll
		// inside the view.
		if(holder.stop_terminals!=null ){
			if(str_terminals==null){
				holder.stop_terminals.setVisibility(View.INVISIBLE);
				holder.stop_terminals_label.setVisibility(View.INVISIBLE);
			}else{
				holder.stop_terminals.setText(str_terminals);
				holder.stop_terminals.setVisibility(View.VISIBLE);
				holder.stop_terminals_label.setVisibility(View.VISIBLE);
				holder.stop_terminals.setMovementMethod(new ScrollingMovementMethod());
			}
			
			
		}
		return row;
	}

	/**
	 * Views are looked up once per inflated row and reused through the row's tag.
	 */
	class ViewHolder {
		public TextView rowName;
		public ImageButton show_on_map;
		public TextView rowDist;
		public ImageButton add_fav;
		public LinearLayout arrivals_text_view_cont;
		public RelativeLayout relativeLayout;
		public TextView stop_terminals;
		public TextView stop_terminals_label;
	}

}
