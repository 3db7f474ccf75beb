/*
 * Supplies line entries to a spinner, showing each as its code and description, or only the
 * description when the line's id is -1. Both the closed view and the dropdown build a new black
 * TextView on each call and ignore convertView. The dropdown gets taller vertical padding, 30
 * against 20.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.Lines;

public class AdapterSpinnerLines extends ArrayAdapter<Lines> {

    private Context context;
    private List<Lines> values;


    public AdapterSpinnerLines(Context context, int textViewResourceId, List<Lines> values) {
        super(context, textViewResourceId, values);

        this.context = context;
        this.values = values;


    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Lines getItem(int position) {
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
        Lines line = values.get(position);
        // Line id -1 shows the bare description; any other id shows, for code "12" and description
        // D, "12: D".
        if (line.getLINE_ID() == -1)
            textView.setText(line.getLINE_DESCR());
        else
            textView.setText(line.getLINE_CODE() + ": " + line.getLINE_DESCR());
        textView.setPadding(10, 20, 10, 20);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        Lines line = values.get(position);
        if (line.getLINE_ID() == -1)
            textView.setText(line.getLINE_DESCR());
        else
            textView.setText(line.getLINE_CODE() + ": " + line.getLINE_DESCR());


        textView.setPadding(10, 30, 10, 30);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

}
