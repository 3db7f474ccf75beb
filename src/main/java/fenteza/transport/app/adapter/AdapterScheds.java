/*
 * Lists the schedule entries of one master line, showing each entry's start time. When an entry
 * belongs to a different line code, that code follows in parentheses. getView reuses rows through
 * a ViewHolder tag. An entry flagged as next is drawn in project_color and all others in l_blue.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;

import java.util.List;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.MyDatabase;

import utils.MyUtils;

public class AdapterScheds extends ArrayAdapter<Schedules> {

    private String TAG = this.getClass().getSimpleName();
    Context context;
    String response;
    SearchResults searchResults;
    Location location;
    int resource;
    MasterLine masterLine;

    MyDatabase db = null;
    MyUtils utils = new MyUtils();

    List<Schedules> items;

    public AdapterScheds(Context context, int resource, List<Schedules> items, MasterLine masterLine) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.masterLine = masterLine;
        this.items = items;
        db = new MyDatabase(context.getApplicationContext());
    }

    /**
     * Reset at the start of each getView, so it only refers to the row being bound.
     */
    ViewHolder holder = null;

    class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public RelativeLayout relativeLayout;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null, true);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(adep.mobile.transport.R.id.subtitle);

            // Save ViewHolder
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String line_id = "";
        try {
            String line_code = masterLine.getCode();
            // Outside isOASTH mode, one leading zero is removed before comparing, so "05" becomes
            // "5" and "005" becomes "05".
            if (!ApplicationController.isOASTH) {
                if (line_code != null && line_code.startsWith("0"))
                    line_code = line_code.substring(1, line_code.length());
            }

            // With code "5", an entry whose line id is "5" gets no suffix and one with "5A" gets "
            // (5A)". Any exception here, for example from a null master line or code, is swallowed
            // and leaves the suffix empty.
            if (line_code.compareTo(items.get(position).getLine_id_gr()) != 0) {
                line_id = " (" + items.get(position).getLine_id_gr() + ")";
            }
        } catch (Exception e) {

        }


        holder.title.setText(items.get(position).getSde_start1() + line_id);


        // The colour is set in both cases because the row may be recycled from an entry in the
        // other state.
        if (items.get(position).isNext()) {
            holder.title.setTextColor(context.getResources().getColor(adep.mobile.transport.R.color.project_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(adep.mobile.transport.R.color.l_blue));
        }
        return convertView;

    }

}
