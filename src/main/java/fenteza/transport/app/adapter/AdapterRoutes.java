/*
 * Renders the routes that pass a given stop, choosing per row between live arrivals and scheduled
 * next departures. When a route has arrivals, the first fills first_arrival_time and any further
 * ones are joined into arrival_time. In that case a notice also shows when the owner stop is the
 * route's last stop. Otherwise up to two scheduled departures are listed instead. Rows are
 * recycled through a ViewHolder tag, so each branch sets the visibility of every view it touches
 * and no state carries over from a previous route.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.Stops;

public class AdapterRoutes extends ArrayAdapter<Routes> {

    private Context context;
    private List<Routes> values;
    int textViewResourceId;
    private LayoutInflater mInflater;
    /**
     * The stop whose routes are listed; getView compares it with each route's final stop.
     */
    private Stops ownerStop;

    public AdapterRoutes(Context context, int textViewResourceId, List<Routes> values, Stops ownerStop) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        this.ownerStop = ownerStop;
        this.textViewResourceId = textViewResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public TextView line_number;
        public TextView line_desc;
        public TextView notice_text;
        public TextView arrival_time;
        public TextView first_arrival_time;
        public TextView text1;
        public TextView text3;
        public TextView min;
        public TextView next_departures;
        public TextView next_departures_label;
        public LinearLayout notice_container;

    }

    public int getCount() {
        return values.size();
    }

    public Routes getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Routes route = values.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(textViewResourceId, null);
            holder = new ViewHolder();
            holder.arrival_time = (TextView) convertView.findViewById(R.id.arrival_time);
            holder.first_arrival_time = (TextView) convertView.findViewById(R.id.first_arrival_time);
            holder.line_desc = (TextView) convertView.findViewById(R.id.line_desc);
            holder.line_number = (TextView) convertView.findViewById(R.id.line_number);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text3 = (TextView) convertView.findViewById(R.id.text3);
            holder.min = (TextView) convertView.findViewById(R.id.min);
            holder.notice_container = (LinearLayout) convertView.findViewById(R.id.notice_container);
            holder.next_departures = (TextView) convertView.findViewById(R.id.next_departures);
            holder.next_departures_label = (TextView) convertView.findViewById(R.id.next_departures_label);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility on the same views, because a recycled row may come from a
        // route that took the other branch.
        if (route.getRoute_Arrivals().size() > 0) {
            String arrival_time = "";
            // Every arrival is keyed by the same route id, so the map ends up with a single entry
            // holding all arrivals in their original order.
            HashMap<Integer, List<Arrivals>> schedMap = new HashMap<Integer, List<Arrivals>>();

            for (Arrivals arrivals : route.getRoute_Arrivals()) {
                List<Arrivals> times = schedMap.get(route.getROUTE_ID());
                if (times == null) {
                    times = new ArrayList<Arrivals>();
                }
                times.add(arrivals);
                schedMap.put(route.getROUTE_ID(), times);
            }
            Iterator<Integer> it = schedMap.keySet().iterator();
            while (it.hasNext()) {
                // The counter restarts per key. Index 0 goes to first_arrival_time, index 1 starts
                // the list and later ones are prefixed with ", ". For arrivals a, b, c this gives
                // first a and the list "b, c".
                int i = 0;
                Integer routID = it.next();
                List<Arrivals> list = schedMap.get(routID);
                for (final Arrivals ar : list) {
                    if (i == 0) {
                        holder.first_arrival_time.setText(String.valueOf(ar.getBTime2()));
                    } else if (i == 1) {
                        arrival_time += ar.getBTime2();
                    } else {
                        arrival_time += ", " + ar.getBTime2();
                    }
                    i++;
                }
            }

            // An empty list means the route had exactly one arrival, so the second time view and
            // its labels text1 and text3 are hidden.
            if (arrival_time.compareTo("") == 0) {
                holder.arrival_time.setVisibility(View.GONE);
                holder.text1.setVisibility(View.GONE);
                holder.text3.setVisibility(View.GONE);
            }
            else {
                holder.arrival_time.setVisibility(View.VISIBLE);
                holder.text1.setVisibility(View.VISIBLE);
                holder.text3.setVisibility(View.VISIBLE);
                holder.arrival_time.setText(arrival_time);
            }

            // Reads the last element of getRoute_Stops, so a route with arrivals is expected to
            // have at least one stop. The notice shows only when that stop's id equals the owner
            // stop's id.
            if (route.getRoute_Stops().get(route.getRoute_Stops().size() - 1).getSTOP_ID() == ownerStop.getSTOP_ID()) {
                holder.notice_container.setVisibility(View.VISIBLE);
            } else {
                holder.notice_container.setVisibility(View.GONE);
            }


            holder.first_arrival_time.setVisibility(View.VISIBLE);
            holder.min.setVisibility(View.VISIBLE);
            holder.next_departures.setVisibility(View.GONE);
            holder.next_departures_label.setVisibility(View.GONE);
        } else {
            holder.arrival_time.setVisibility(View.GONE);
            holder.text1.setVisibility(View.GONE);
            holder.text3.setVisibility(View.GONE);
            holder.first_arrival_time.setVisibility(View.GONE);
            holder.min.setVisibility(View.GONE);
            holder.notice_container.setVisibility(View.GONE);
            holder.next_departures.setVisibility(View.VISIBLE);
            holder.next_departures_label.setVisibility(View.VISIBLE);
            // Reset before filling so a recycled row shows nothing when the route has no next
            // departures.
            String next_departure_text = "";
            holder.next_departures.setText(next_departure_text);
            if (route.getNEXT_DEPARTURES() != null && route.getNEXT_DEPARTURES().size() > 0) {
                Schedules sched = route.getNEXT_DEPARTURES().get(0);
                String line_id = "";
                // The schedule's line id is appended in parentheses only when it is present and
                // differs from the route's line code. For example, start time t with line id "2A"
                // on line "2" gives "t(2A)".
                if ((sched.getLine_id_gr() != null && route.getLINE_CODE().compareTo(sched.getLine_id_gr()) != 0))
                    line_id = "(" + sched.getLine_id_gr() + ")";
                next_departure_text = sched.getSde_start1() + line_id;
                holder.next_departures.setText(next_departure_text);
            }
            if (route.getNEXT_DEPARTURES() != null && route.getNEXT_DEPARTURES().size() > 1) {
                Schedules sched = route.getNEXT_DEPARTURES().get(1);
                String line_id = "";
                if ((sched.getLine_id_gr() != null && route.getLINE_CODE().compareTo(sched.getLine_id_gr()) != 0))
                    line_id = "(" + sched.getLine_id_gr() + ")";
                next_departure_text = sched.getSde_start1() + line_id;
                // The second departure is appended after the first with ", ", so at most two
                // departures are shown.
                holder.next_departures.setText(holder.next_departures.getText() + ", " + next_departure_text);
            }


        }


        holder.line_number.setText(route.getLINE_CODE() + ": " + route.getLINE_DESCR());
        holder.line_desc.setText(route.getROUTE_DESCR());


        return convertView;
    }

    /**
     * Maps ROUTE_TYPE 1 to the metavash string and 2 to the epistrofh string, read from
     * application resources; any other type yields an empty string.
     */
    public String getRouteText(Routes r) {
        String route_text = "";
        if (r.getROUTE_TYPE() == 1) {
            route_text = context.getApplicationContext().getResources().getString(R.string.metavash);
        } else if (r.getROUTE_TYPE() == 2) {
            route_text = context.getApplicationContext().getResources().getString(R.string.epistrofh);
        } else if (r.getROUTE_TYPE() == 2) {
            route_text = context.getApplicationContext().getResources().getString(R.string.epistrofh);
        }
        return route_text;
    }

}
