/*
 * Each row is built from the layout id handed to the constructor and recycled through ViewHolder.
 * A new view is inflated and its two TextViews looked up once, then the holder is stored in the
 * view's tag. A recycled view gets its holder back from that tag and only has its text reset, so
 * findViewById runs only when a view is first created.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.model.News;

/**
 * News list rows: the title and the date the item was added, in the device's date format.
 */
public class AdapterNews extends ArrayAdapter<News> {

    private Context context;
    private List<News> values;
    private LayoutInflater mInflater;
    /**
     * The row layout to inflate; the same id is also given to the superclass.
     */
    int textViewResourceId;

    public AdapterNews(Context context, int textViewResourceId, List<News> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        this.textViewResourceId = textViewResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public TextView title;
        public TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The position indexes the list given to the constructor, so it must lie within that
        // list's size.
        News item = values.get(position);
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params while
            // leaving it to the ListView to add the row; AdapterView refuses direct addView calls.
            convertView = mInflater.inflate(textViewResourceId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            // A recycled view always carries the holder set on it when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getN_title());
        // The stored value is milliseconds since the epoch, so it goes straight into Date; for
        // example, 86400000 is one day after the epoch.
        holder.date.setText(DateFormat.getDateFormat(context).format(new Date(item.getN_date_added())));

        return convertView;
    }
}
