/*
 * Shows stops as list rows with the stop description and street, inflating the given layout into a
 * fresh RelativeLayout wrapper for each new row.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.Stops;

public class AdapterListViewImageText extends ArrayAdapter<Stops> {
int resource;
Context context;
String response;

public AdapterListViewImageText(Context context,
int resource,
List<Stops> items) {
super(context, resource, items);
this.resource = resource;
}

@Override
public View getView(int position, View convertView, ViewGroup parent)
{

RelativeLayout newView;

Stops stop = getItem(position);

// Inflate a new view if necessary.
if (convertView == null) {
// The layout is attached inside this wrapper, so each returned row is a RelativeLayout whatever
// the resource's own root.
newView = new RelativeLayout(getContext());
String inflater = Context.LAYOUT_INFLATER_SERVICE;
LayoutInflater vi;
vi = (LayoutInflater)getContext().getSystemService(inflater);
vi.inflate(resource, newView, true);
} else {
// The cast holds because this adapter only returns RelativeLayout wrappers, which the list hands
// back for reuse.
newView = (RelativeLayout) convertView;
}

// Fills in the view.
TextView tv = (TextView) newView.findViewById(R.id.row_name);
TextView tv2 = (TextView) newView.findViewById(R.id.row_distance);
tv.setText(stop.getSTOP_DESCR());
// The street text fills the view whose id is row_distance.
tv2.setText(stop.getSTOP_STREET());

return newView;
}

}
