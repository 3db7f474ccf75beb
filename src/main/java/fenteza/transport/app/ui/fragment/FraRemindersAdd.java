/*
 * Lets the user build an arrival reminder for one stop and route by picking a trip time, weekdays
 * and a minutes-before value, then sending it from the options menu. newInstance puts the route
 * and stop in the arguments. onCreate reads them and registers on EventBus, onCreateView binds the
 * views, and onViewCreated fills them through setupFields. addReminder gathers the inputs into the
 * shared reminder field, calls Api.addReminder and shows a progress dialog. onEvent replaces that
 * dialog with a success or error dialog, and closing the success dialog finishes the activity.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.network.Api;

import utils.FirebaseAnalyticsHelper;
import utils.RandomStringGenerator;

public class FraRemindersAdd extends Fragment {
    /**
     * Holds the last time picker built by showTimeDialog.
     */
    TimePickerDialog tpd;
    /**
     * Set true once onPrepareOptionsMenu has inflated the reminder items.
     */
    public boolean menuCreated = false;
    /**
     * One dialog slot shared by onEvent and addReminder; the send path and onEvent cancel whatever
     * it holds before replacing it, so the progress dialog closes when the result arrives.
     */
    SweetAlertDialog pDialog;
    @BindView(R.id.stop_name)
    TextView stop_name;
    @BindView(R.id.route_name)
    TextView route_name;
    @BindView(R.id.minutes_before)
    Spinner minutes_before;
    @BindView(R.id.checkbox_monday)
    CheckBox checkbox_monday;
    @BindView(R.id.checkbox_tuesday)
    CheckBox checkbox_tuesday;
    @BindView(R.id.checkbox_wednesday)
    CheckBox checkbox_wednesday;
    /**
     * The generated binding class assigns the checkbox_thursday view to this field by this exact
     * name.
     */
    @BindView(R.id.checkbox_thursday)
    CheckBox checkbox_thursdaye;
    @BindView(R.id.checkbox_friday)
    CheckBox checkbox_friday;
    @BindView(R.id.checkbox_saturday)
    CheckBox checkbox_saturday;
    @BindView(R.id.checkbox_sunday)
    CheckBox checkbox_sunday;
    private String TAG = this.getClass().getSimpleName();
    /**
     * The route and stop go into the arguments, so a fragment restored after the process was
     * killed still has them.
     */
    public static FraRemindersAdd newInstance(int sectionNumber, Routes r, Stops s) {
        FraRemindersAdd fragment = new FraRemindersAdd();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putParcelable("route", r);
        args.putParcelable("stop", s);
        fragment.setArguments(args);
        return fragment;
    }

    public FraRemindersAdd() {
        // Retaining the instance keeps reminder and viewHolder across configuration changes; the
        // options menu flag makes the menu callbacks below run.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);

    }

    private static final String ARG_SECTION_NUMBER = "section_number";
    View rootView;
    /**
     * Its trip_time stays null until the first setupFields, which is how setupFields tells a first
     * view from a rebuilt one.
     */
    ViewHolder viewHolder = new ViewHolder();
    ArrivalReminder reminder = new ArrivalReminder();
    Stops stop;
    Routes route;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment made with the plain constructor has
        // none and fails here.
        route = getArguments().getParcelable("route");
        stop = getArguments().getParcelable("stop");

        FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View-RemindersAdd");
        // Registered here and unregistered in onDestroy; a retained instance skips both on
        // rotation, so it holds one registration.
        EventBus.getDefault().register(this);
        this.setRetainInstance(true);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so rootView and the bound fields exist when setupFields uses
        // them.
        initializeViews(savedInstanceState);

    }
    protected void initializeViews(Bundle savedInstanceState) {
        // Every new view is set up; setupFields keeps the reminder of a retained instance.
        setupFields();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_add_reminder, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;


    }



    public void setupFields() {
        // Starts a new reminder, replacing the one built at construction, unless this retained
        // instance already had a view (a rotation): then the time the user picked is kept.
        boolean keep = viewHolder.trip_time != null;
        if (!keep)
            reminder = new ArrivalReminder();
        if(stop!=null)
        {
            // A stop with description Central and code 123 shows as Central(123), with no space.
            stop_name.setText(stop.getSTOP_DESCR()+"("+stop.getSTOP_CODE()+")");
        }
        if(route!=null)
        {
            route_name.setText(route.getLINE_CODE()+": "+route.getLINE_DESCR());
        }
        // Assigned after keep is computed, so the next view built for this instance sees it as
        // non-null.
        viewHolder.trip_time = (Button) rootView.findViewById(R.id.trip_time);
        Date d = new Date();
        // The first time shown is the device's current time; a rebuilt view shows the time already
        // in the reminder.
        int hours = keep ? reminder.getHour() : d.getHours();
        int minutes = keep ? reminder.getMinute() : d.getMinutes();
        // Pads each part to two digits with a trailing space: hour 9 and minute 5 give "09:05 ".
        viewHolder.trip_time.setText(
         (hours<10?"0"+hours:hours)+":"+(minutes<10?"0"+minutes:minutes)+" " );
        // Stored now so the reminder carries the shown time even if the user never opens the
        // picker, and the picker opens at that time.
        reminder.setHour(hours);
        reminder.setMinute(minutes);

        viewHolder.trip_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog();
            }
        });

    }

    @SuppressWarnings("unused")
    public void onEvent(final ArrivalReminderSentEvents event){
        // A null reminder in the event takes the error path.
        if(event.getReminder()!=null) {
            if (pDialog != null)
                pDialog.cancel();
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));

            pDialog.setContentText(getResources().getString(R.string.reminder_added));
            pDialog.setTitleText(getResources().getString(R.string.success));
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
            // Dismissing the success dialog closes the hosting activity, ending the add screen.
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    getActivity().finish();
                }
            });
        }
        else
        {
            if (pDialog != null)
                pDialog.cancel();
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(cn.pedant.SweetAlert.R.color.red_btn_bg_color));

            pDialog.setContentText(getResources().getString(R.string.somethingwentworng));
            pDialog.setTitleText(getResources().getString(R.string.generic_error));
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
        }

    }


    private void showTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        int hour=11;
        int minute=12;
        // Falls back to 11:12 only without a reminder; a time like 08:00 or 00:30 opens as it is.
        if(reminder!=null&&reminder.getHour()>=0&&reminder.getMinute()>=0)
        {
            hour=reminder.getHour();
            minute=reminder.getMinute();
        }
        /**
         * The last boolean parameter determines if the time should be displayed in 24HR format or not.
         */
        tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Same two-digit format as setupFields, so 7:30 shows as "07:30 ".
                viewHolder.trip_time.setText(
                (hourOfDay<10?"0"+hourOfDay:hourOfDay)+":"+(minute<10?"0"+minute:minute)+" ");
                view.setCurrentHour(hourOfDay);
                view.setCurrentMinute(minute);
                // The picked time goes into the reminder that addReminder sends.
                reminder.setHour(hourOfDay);
                reminder.setMinute(minute);
                try {
                    String pickedTime=  viewHolder.trip_time.getText().toString();

                    Date dateCompareOne = new SimpleDateFormat("hh:mm").parse(pickedTime);

                } catch (ParseException e)
                {
                }
            }
        }, hour, minute, DateFormat.is24HourFormat(getActivity()));

        tpd.show();
    }
    /**
     * Shows the generic error message as a short toast.
     */
    public void somethingWentWrong() {
        Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT)
                .show();
    }
    public void addReminder()
    {
        // Attaches the stored push token to the reminder before it is sent.
        reminder.setPntoken(LocalPrefs.getGCMToken(getActivity()));
        // Days are Calendar constants added in Sunday-first order, so checking Monday and Friday
        // gives [2, 6].
        List<Integer> days = new ArrayList<>();
        if (checkbox_sunday.isChecked())
            days.add(Calendar.SUNDAY);
        if (checkbox_monday.isChecked())
            days.add(Calendar.MONDAY);
        if (checkbox_tuesday.isChecked())
            days.add(Calendar.TUESDAY);
        if (checkbox_wednesday.isChecked())
            days.add(Calendar.WEDNESDAY);
        if (checkbox_thursdaye.isChecked())
            days.add(Calendar.THURSDAY);
        if (checkbox_friday.isChecked())
            days.add(Calendar.FRIDAY);
        if (checkbox_saturday.isChecked())
            days.add(Calendar.SATURDAY);
        // With no day checked, an error dialog asks for one and nothing is sent; the reminder
        // keeps its earlier day list.
        if(days.size()==0)
        {
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            pDialog.setContentText(getResources().getString(R.string.select_day));
            pDialog.setTitleText("");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(true);
            pDialog.show();
            return;
        }
        else
        {
            reminder.setDay(days);
        }
        // The selected spinner item's text must parse as an int, or parseInt throws
        // NumberFormatException.
        String minutes = minutes_before.getAdapter().getItem(minutes_before.getSelectedItemPosition()).toString();
        reminder.setMinutes_before(Integer.parseInt(minutes));
        try {
            // A 24-character alphanumeric id; if generation throws, the reminder is still sent
            // with whatever id it already had.
            reminder.setReminder_unique(RandomStringGenerator.generateRandomString(24, RandomStringGenerator.Mode.ALPHANUMERIC));
        } catch (Exception e) {
            e.printStackTrace();
        }
        reminder.setStop(stop);
        reminder.setRoute(route);
        // The progress dialog below stays up until onEvent cancels it.
        Api.addReminder(reminder, getActivity());

        if(pDialog!=null)
            pDialog.cancel();
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.project_color));
        pDialog.setTitleText(getResources().getString(com.paging.listview.R.string.loading));
        pDialog.setContentText("");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(true);

        pDialog.show();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are inflated only into a menu that lacks them, so a prepare call adds no
        // duplicates and the new menu of a recreated activity gets them again.
        if (menu.findItem(R.id.menu_add_reminder) == null) {
            super.onPrepareOptionsMenu(menu);

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.fragment_reminder_add, menu);
            menuCreated = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_add_reminder:
                // Sends the reminder; the call still falls through to super, whose result is
                // returned.
                addReminder();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Holds the trip time button, which setupFields looks up by id.
     */
    public class ViewHolder {

        Button trip_time;

    }


}
