/*
 * Views are bound with ButterKnife in onCreateView and unbound in onDestroyView. Each time the
 * fragment starts, it registers on EventBus and calls loadReminders, which shows the refresh
 * spinner and asks Api.getReminders for the reminders tied to the stored push token. The answer
 * arrives in onEvent, which stops the spinner and then replaces the list, drops a deleted reminder
 * or shows an error toast. The adapter wraps the same reminders list, so edits made to it followed
 * by notifyDataSetChanged redraw the rows.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterReminderArrivals;
import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.ui.activity.ActivityHome;

/**
 * The user's arrival reminders, as the server keeps them for this device's push token. Pulling
 * down reloads them, a row's delete button deletes one, and the add button leads to the nearby
 * stops, where a stop's route gets a new reminder. Server answers arrive through EventBus as
 * ArrivalReminderSentEvents.
 */
public class FragmentReminders extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Drawer position of the nearby stops in ActivityHome.
     */
    private static final int NEARBY_STOPS = 1;

    @BindView(R.id.add_reminder)
    FloatingActionButton add_reminder;
    @BindView(R.id.lv_data)
    ListView lv_data;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    View rootView;
    Unbinder unbinder;
    AdapterReminderArrivals adapter;
    /**
     * Shared with the adapter: it is only changed in place through clear, addAll and remove, never
     * reassigned, so the adapter always sees the current rows.
     */
    List<ArrivalReminder> reminders = new ArrayList<>();

    public static FragmentReminders newInstance(int sectionNumber) {
        FragmentReminders fragment = new FragmentReminders();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentReminders() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reminders, container, false);
        // Binding must come before setupFields, which uses the bound views; the Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        setupFields();
        return rootView;
    }

    public void setupFields() {
        // The adapter gets the fragment's own reminders list, not a copy made here.
        adapter = new AdapterReminderArrivals(getActivity(), R.layout.fragment_reminders_row, reminders);
        lv_data.setAdapter(adapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the whole list from the server.
                loadReminders();
            }
        });

        add_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home activity straight on its nearby stops section through the
                // "startAtFragment" extra, which is where a new reminder is started.
                Intent in = new Intent(getActivity(), ActivityHome.class);
                in.putExtra("startAtFragment", NEARBY_STOPS);
                startActivity(in);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while shown, so answers meant for the add screen do not reach this list.
        EventBus.getDefault().register(this);
        // Loading starts only after registering, so the answer cannot arrive before the fragment
        // is listening.
        loadReminders();
    }

    @Override
    public void onStop() {
        // Pairs with the register call in onStart, so the bus holds no reference to a stopped
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields, which is why onEvent checks mSwipeRefreshLayout for
        // null.
        unbinder.unbind();
    }

    public void loadReminders() {
        // The spinner stays on until onEvent turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        // The token is the one the registration service stored in LocalPrefs.
        Api.getReminders(LocalPrefs.getGCMToken(getActivity()), getActivity());
    }

    @SuppressWarnings("unused")
    public void onEvent(ArrivalReminderSentEvents event) {
        // After onDestroyView the views are unbound, so a late answer is dropped without touching
        // them.
        if (mSwipeRefreshLayout == null)
            return;
        mSwipeRefreshLayout.setRefreshing(false);
        // Order matters: a list answer is recognised first by its non-null reminders. A delete
        // failure carries a null isDeletedEvent, so Boolean.TRUE.equals(null) is false and it
        // falls to the toast, as does a failed list call.
        if (event.getReminders() != null) {
            // the list call answered
            reminders.clear();
            reminders.addAll(event.getReminders());
            adapter.notifyDataSetChanged();
        } else if (Boolean.TRUE.equals(event.getIsDeletedEvent())) {
            // a delete succeeded: the row goes
            reminders.remove(event.getReminder());
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
        }
    }
}
