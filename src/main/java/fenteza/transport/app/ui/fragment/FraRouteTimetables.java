/*
 * Shows a route's timetables in two lists, filtered by a schedule category chosen in a spinner.
 * Loading starts only once the fragment is visible and has a view: LoadScheduleCatsTask reads the
 * categories for the static masterline, and bindScheduleCats fills the spinner. Each spinner
 * selection then runs LoadSchedulesTask, which reads both direction lists and passes them to
 * bindTimetables. scrollToNextTimeOfDay marks and scrolls to the next departure. Database reads
 * run in the tasks' doInBackground, and each task opens its own MyDatabase and closes it in
 * onPostExecute.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fenteza.transport.app.adapter.AdapterScheds;
import fenteza.transport.app.adapter.AdapterSpinnerShcedulesCats;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import utils.FirebaseAnalyticsHelper;
import utils.MyUtils;

/**
 * Implements IRefreshListener so ActivityRouteDetail can ask it to reload the timetables for the
 * current category.
 */
@SuppressWarnings("ALL")
public class FraRouteTimetables extends Fragment implements ActivityRouteDetail.IRefreshListener {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private AdapterSpinnerShcedulesCats catsAdapter;
	private String TAG = this.getClass().getSimpleName();
	View rootView;
	private ListView list_toScheds, list_fromScheds;
	private Spinner spinner_cats;
	private List<Schedules> fromSchedules, toSchedules;
	SchedulesCats schedulesCats;
	private LinearLayout fromSchedContainer, toSchedContainer;
	/**
	 * Set as soon as the category load starts, so neither setUserVisibleHint nor onCreateView
	 * starts it twice for this instance.
	 */
	private boolean alreadyLoaded = false;
	/**
	 * Last value passed to setUserVisibleHint. This is distinct from Fragment.isVisible(), which
	 * bindScheduleCats and bindTimetables call.
	 */
	private boolean isVisible = false;
	/**
	 * Static, so every instance reads the route set by the latest newInstance call; the route is
	 * not stored in the arguments bundle.
	 */
	static MasterLine masterline;
	public Menu menu;
	/** Loading indicator */
	@BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.swipe_refresh_layout2) SwipeRefreshLayout mSwipeRefreshLayout2;

	/**
	 * Replaced wholesale by the background result of LoadScheduleCatsTask; it starts empty.
	 */
	private List<SchedulesCats> list_schedcats = new ArrayList<>();

	ActivityRouteDetail parent;


	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FraRouteTimetables newInstance(int sectionNumber, MasterLine masterline) {
		FraRouteTimetables fragment = new FraRouteTimetables();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		FraRouteTimetables.masterline = masterline;
		return fragment;
	}

	public FraRouteTimetables() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// The host must be an ActivityRouteDetail; parent supplies the pager checked in
		// onCreateView and the toast methods used by bindTimetables.
		parent = ((ActivityRouteDetail) getActivity());

		FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~Timetables");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_route_timetables, container, false);
		ButterKnife.bind(this, rootView);
		setupFields();

		if (savedInstanceState == null) {
			Log.d(TAG, "savedInstanceState is null");
		}

		Log.d(TAG, "onCreateView");
		// Handles the case where setUserVisibleHint(true) arrived before the view existed. The
		// load starts here only when the pager's current item is 0.
		if (!alreadyLoaded) {
			if (isVisible) {
				if (parent.pager.getCurrentItem() == 0) {
					onFragmentMadeVisible();
					alreadyLoaded = true;
				}
				//else: fragment isn't currently viewed
			}
			//else : fragment has not been enabled yet with setUserVisibleHint flag
		}
		//else: fragment's data have been already fetched

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG, "setUserVisibleHint");
		isVisible = isVisibleToUser;
		// load data when user see the fragment and is ready instantiated
		if(isVisible && (getView() != null)){
			if (!alreadyLoaded) {
				onFragmentMadeVisible();
				alreadyLoaded = true;
			}
		}
	}

	private void onFragmentMadeVisible() {
		fetchData();
	}

	public void fetchData() {
		new LoadScheduleCatsTask().execute("");
	}

	public void setupFields() {
		list_toScheds = (ListView) rootView.findViewById(R.id.list_toScheds);
		list_fromScheds = (ListView) rootView.findViewById(R.id.list_fromScheds);
		spinner_cats = (Spinner) rootView.findViewById(R.id.spinner_cats);
		fromSchedContainer = (LinearLayout) rootView.findViewById(R.id.fromSchedContainer);
		toSchedContainer = (LinearLayout) rootView.findViewById(R.id.toSchedContainer);
		// Every selection, including the first one made after an adapter is set, reloads both
		// timetables for that category; a null item is ignored.
		spinner_cats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				schedulesCats = (SchedulesCats) parent.getAdapter().getItem(pos);
				if (schedulesCats != null) {
					loadTimeTables();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Pulling either list only clears its indicator; no data are reloaded from these
		// listeners.
		mSwipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
				mSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
					}
				}
		);

		mSwipeRefreshLayout2.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
				mSwipeRefreshLayout2.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout2.setRefreshing(false);
					}
				});
					}
				}
		);
	}

	private void loadTimeTables() {

		new LoadSchedulesTask().execute("");
	}

	/**
	 * Reads the categories of masterline off the main thread, then hands them to bindScheduleCats.
	 */
	private class LoadScheduleCatsTask extends AsyncTask<String, Void, String> {
		MyDatabase db ;
		@Override
		protected void onPreExecute() {
			db = new MyDatabase(getActivity().getApplicationContext());

			mSwipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});

			mSwipeRefreshLayout2.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout2.setRefreshing(true);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// With no masterline, list_schedcats keeps its previous value, which is initially
			// empty. bindScheduleCats then reports that as no timetables.
			if(masterline != null)
				list_schedcats = db.getSchedulesCats(masterline.getID());
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if(db != null) db.close();

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            if (mSwipeRefreshLayout2 != null) {
                mSwipeRefreshLayout2.setRefreshing(false);
            }

			bindScheduleCats();
		}
	}

	private class LoadSchedulesTask extends AsyncTask<String, Void, String> {
		MyDatabase db ;

		@Override
		protected void onPreExecute() {
			db = new MyDatabase(getActivity().getApplicationContext());

			// Cleared first so that a query leaving a list null makes bindTimetables hide that
			// direction's container.
			fromSchedules = null;
			toSchedules = null;

			// Re-shows anything the previous bindTimetables hid, before the new data arrive.
			list_fromScheds.setVisibility(View.VISIBLE);
			list_toScheds.setVisibility(View.VISIBLE);
			fromSchedContainer.setVisibility(View.VISIBLE);
			toSchedContainer.setVisibility(View.VISIBLE);

			mSwipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});

			mSwipeRefreshLayout2.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout2.setRefreshing(true);
				}
			});

		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the category picked in the spinner together with the shared masterline. Passing
			// 1 fills fromSchedules and passing 2 fills toSchedules.
			fromSchedules = db.getSchedules(schedulesCats.getSdc_code(), masterline.getID(), 1);
			toSchedules = db.getSchedules(schedulesCats.getSdc_code(), masterline.getID(), 2);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if(db != null) db.close();
			bindTimetables();

            // Stop the loading indicators after got result
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            if (mSwipeRefreshLayout2 != null) {
                mSwipeRefreshLayout2.setRefreshing(false);
            }
		}
	}

	/**
	 * With no categories, it shows a toast and leaves the spinner's old adapter in place, so no
	 * schedule load follows. Nothing is bound while the fragment is not visible.
	 */
	private void bindScheduleCats() {
		// Check if fragment is currently visible:
		if (list_schedcats != null && isVisible() && spinner_cats != null) {
			// Check if no data have been loaded:
			if (list_schedcats.size() == 0) {
				// Notify the user:
				Toast.makeText(getActivity(),
						R.string.no_timetables, Toast.LENGTH_SHORT).show();
				return;
			}
			// Setting the adapter normally makes the spinner report its first item as selected,
			// which starts LoadSchedulesTask through the listener in setupFields.
			catsAdapter = new AdapterSpinnerShcedulesCats(
					getActivity().getApplicationContext(), R.layout.row_scheds,
					list_schedcats);
			spinner_cats.setAdapter(catsAdapter);
		}

	}

	/**
	 * Binds each direction separately. A list gets its adapter and is scrolled to the next
	 * departure; its container is hidden when the list is null, masterline is missing or the
	 * fragment is not visible. The parent's no-internet toast shows only when both lists are empty
	 * and there is no network; otherwise it is hidden.
	 */
	private void bindTimetables() {
		if (this.fromSchedules != null && masterline != null
				&& isVisible()) {
			AdapterScheds adapter = new AdapterScheds(getActivity(),
					R.layout.row_scheds, this.fromSchedules, masterline);
			list_fromScheds.setAdapter(adapter);
			// The row marked as next by setIsNext is chosen after the adapter is set, and the list
			// is scrolled to it.
			scrollToNextTimeOfDay(fromSchedules, list_fromScheds);

		} else {
			// A container hidden here is shown again by the next LoadSchedulesTask.
			fromSchedContainer.setVisibility(View.GONE);
		}

		if (this.toSchedules != null && masterline != null
				&& isVisible()) {
			AdapterScheds adapter = new AdapterScheds(getActivity(),
					R.layout.row_scheds, this.toSchedules, masterline);
			list_toScheds.setAdapter(adapter);
			scrollToNextTimeOfDay(toSchedules, list_toScheds);
		} else {
			toSchedContainer.setVisibility(View.GONE);
		}

		// A list still missing here (a later load has just cleared it) counts as not empty.
		if(fromSchedules != null && toSchedules != null && fromSchedules.size() == 0 && toSchedules.size() == 0 && new MyUtils().isNetworkAvailable(getActivity()) == false){
			parent.showToastNeedInternetConnection(R.string.no_internet_fragment_home);
		}else {
			parent.hideToast();
		}
	}

	/**
	 * Finds the first departure later than now with the smallest gap, marks it as next and scrolls
	 * it to the top. Example at 14:10 with starts 13:50, 14:30 and 15:00: the deltas are negative,
	 * 1,200,000 ms and 3,000,000 ms, so index 1 wins.
	 */
	public void scrollToNextTimeOfDay(List<Schedules> list, ListView listView){

		// An empty list leaves the ListView untouched.
		if(list.size() == 0) return;

		Date now = new Date();
		// departure starts as today's date and time. Only the hours and minutes are replaced per
		// row, so every start time is compared as a time today.
		Date departure = new Date();
		long delta = 0;
		long index = 0;
		// Any delta of 999999999 ms or more, about 16.7 hours ahead, can never be chosen.
		long lowestDiff = 999999999;

		for (int i = 0; i < list.size(); i++) {
			Schedules schedules = list.get(i);

			// Each start time must be text of the form hours:minutes; text without a colon, or
			// with parts that are not numbers, makes parseInt or the index throw.
			departure.setHours(Integer.parseInt(schedules.getSde_start1().split(":")[0]));
			departure.setMinutes(Integer.parseInt(schedules.getSde_start1().split(":")[1]));


			delta = departure.getTime() - now.getTime();
			// Only strictly future departures count. On a tie, the earlier row keeps the index
			// because the comparison is strict.
			if(delta > 0 && delta < lowestDiff){
				index = i;
				lowestDiff = delta;
			}
		}

		// lowestDiff keeps its starting value when no departure is left today; then no row is
		// marked or selected.
		if(lowestDiff < 999999999){
			list.get((int) index).setIsNext(true);
			listView.setSelectionFromTop((int) index,0);
		}
	}

	/**
	 * Shows a generic error toast.
	 */
	public void somethingWentWrong(){
		Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any queued or showing Crouton messages along with this view.
		Crouton.cancelAllCroutons();
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Inflates the route menu into the menu being prepared and tints it with the project
		// color; the menu is kept in the public field.
		getActivity().getMenuInflater().inflate(R.menu.fragmentroute, menu);
		MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
		this.menu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called by ActivityRouteDetail. It reloads only the schedules for the currently selected
	 * category, not the category list.
	 */
	@Override
	public void onRefresh() {
		loadTimeTables();
	}
}
