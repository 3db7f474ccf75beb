/*
 * Renders the navigation drawer's string entries and highlights the selected one. The caller
 * stores a position with setSelectedItem, and getView compares each row's position with it. The
 * matching row is drawn in bold white and every other row in project_color.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class NavigationDrawerAdapter extends ArrayAdapter<String> {


    /**
     * Starts at 0, so the first row is highlighted until another position is set.
     */
    private int mSelectedItem;


    // Returns the selected item
    public int getSelectedItem() {
        return mSelectedItem;
    }
    // Sets the selected item; -100 means no item is highlighted
    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }

    String[] objects;

    public NavigationDrawerAdapter(Context context, int resource, String[] objects){
        super(context, resource,objects);
        this.objects = objects;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row; the resource passed in must have a TextView
        // as its root for this cast to hold.
        TextView rowLayout = (TextView) super.getView(position, convertView, parent);
        rowLayout.setText(objects[position]);
        // Both branches set colour and typeface, so a recycled row never keeps the bold highlight.
        if(position==getSelectedItem() && getSelectedItem() != -100) {
            rowLayout.setTextColor(getContext().getResources().getColor(R.color.white));
            rowLayout.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else
        {
            rowLayout.setTextColor(getContext().getResources().getColor(R.color.project_color));
            rowLayout.setTypeface(Typeface.DEFAULT);

        }

        return rowLayout;
    }
}
