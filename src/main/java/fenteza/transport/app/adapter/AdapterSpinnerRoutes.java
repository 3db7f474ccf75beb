/*
 * Supplies routes to a spinner, showing only each route's description in both the selected view
 * and the dropdown. Each call creates a new black TextView and ignores convertView, with 20 pixels
 * of vertical padding in the closed view and 30 in the dropdown. getRouteText is a separate helper
 * that turns a route type into a resource string; neither view uses it.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.Routes;

public class AdapterSpinnerRoutes extends ArrayAdapter<Routes> {

    private Context context;
    private List<Routes> values;


    public AdapterSpinnerRoutes(Context context, int textViewResourceId, List<Routes> values) {
        super(context, textViewResourceId, values);

        this.context = context;
        this.values = values;


    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Routes getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(values.get(position).getROUTE_DESCR());
        textView.setPadding(10,20,10,20);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(10,30,10,30);
        textView.setText(values.get(position).getROUTE_DESCR());
        return textView;
    }

    /**
     * ROUTE_TYPE 1 returns the metavash string and 2 the epistrofh string, both read from
     * application resources; any other type returns an empty string.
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
