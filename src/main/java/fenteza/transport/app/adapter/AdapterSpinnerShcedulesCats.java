/*
 * Supplies schedule categories to a spinner, showing each category's description. getView and
 * getDropDownView both create a fresh black TextView with the same 20-pixel vertical padding on
 * every call and ignore convertView, so no view is recycled.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.SchedulesCats;

public class AdapterSpinnerShcedulesCats extends ArrayAdapter<SchedulesCats> {

    private Context context;
    private List<SchedulesCats> values;



    public AdapterSpinnerShcedulesCats(Context context, int textViewResourceId, List<SchedulesCats> values) {
        super(context, textViewResourceId, values);

        this.context = context;
        this.values = values;


    }

    @Override
    public int getCount() {
        // Counts the list given to the constructor, which getItem and both view methods also index
        // by position.
        return values.size();
    }

    @Override
    public SchedulesCats getItem(int position) {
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
        textView.setText(values.get(position).getSdc_desc());
        textView.setPadding(10,20,10,20);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setText(values.get(position).getSdc_desc());

        textView.setPadding(10,20,10,20);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

}
