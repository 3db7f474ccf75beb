/*
 * Renders each arrival reminder as a row with its stop, its line and route, a zero-padded trigger
 * time with a lead time, and the weekdays it repeats on. Each row also has a delete button that
 * passes its reminder to Api.deleteReminders. getView reuses rows through a ViewHolder kept in the
 * view's tag. It rewrites every field on each call so a recycled row never keeps another
 * reminder's text.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;

import java.util.List;

import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.Api;

import utils.DateUtils;
import utils.MyUtils;

public class AdapterReminderArrivals extends ArrayAdapter<ArrivalReminder> {

    private String TAG = this.getClass().getSimpleName();
    Context context;
    String response;
    SearchResults searchResults;
    Location location;
    int resource;

    MyDatabase db = null;
    MyUtils utils = new MyUtils();
    List<ArrivalReminder> items;

    public AdapterReminderArrivals(Context context, int resource, List<ArrivalReminder> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.items = items;
        db = new MyDatabase(context.getApplicationContext());
    }

    /**
     * Shared across calls but reset at the start of each getView, so it only holds the holder of
     * the row currently being bound.
     */
    ViewHolder holder = null;

    class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView detail;
        public TextView detail2;
        public RelativeLayout relativeLayout;
        public Button action_delete_button;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null, true);

            holder = new ViewHolder();
            // Looked up through butterknife.R while the other ids come from
            // adep.mobile.transport.R; both must resolve to views in the inflated layout.
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(adep.mobile.transport.R.id.subtitle);
            holder.detail = (TextView) convertView.findViewById(adep.mobile.transport.R.id.details);
            holder.detail2 = (TextView) convertView.findViewById(adep.mobile.transport.R.id.details2);
            holder.action_delete_button =  (Button) convertView.findViewById(adep.mobile.transport.R.id.action_delete_button);


            // Save ViewHolder
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        final ArrivalReminder reminder = items.get(position);

        holder.title.setText(reminder.getStop().getSTOP_DESCR());
        holder.subtitle.setText(reminder.getRoute().getLINE_CODE() + ": " + reminder.getRoute().getROUTE_DESCR());
        // Single digits get a leading zero, so hour 7 and minute 5 become "07:05".
        String minute = String.valueOf(reminder.getMinute());
        if (minute.length() == 1)
            minute = "0" + minute;
        String hour = String.valueOf(reminder.getHour());
        if (hour.length() == 1)
            hour = "0" + hour;


        // With 10 minutes before, this reads "07:05, 10' " followed by the localized before
        // string.
        holder.detail.setText(hour + ":" + minute + ", " + String.valueOf(reminder.getMinutes_before()) + "' "  + context.getResources().getString(adep.mobile.transport.R.string.before));
        // Cleared first because the loop below appends to the current text, which a recycled row
        // would otherwise still hold.
        holder.detail2.setText("");

        for (Integer d : reminder.getDay()) {
            holder.detail2.setText(holder.detail2.getText() + DateUtils.getDayName(d, context) + ", ");
        }
        // Removes the trailing ", " ("Mon, Tue, " becomes "Mon, Tue"); with no days the text
        // stays empty.
        if (holder.detail2.length() >= 2 && holder.detail2.getText().charAt(holder.detail2.length() - 2) == ',')
            holder.detail2.setText(holder.detail2.getText().subSequence(0, holder.detail2.length() - 2));




        // A new listener is attached on each bind and captures the final reminder, so a recycled
        // button always deletes the reminder now shown in its row.
        holder.action_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Api.deleteReminders(reminder,context);
                
            }
        });

        return convertView;

    }

}
