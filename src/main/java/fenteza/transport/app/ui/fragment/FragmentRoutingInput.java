/*
 * Collects a trip's start and end points and a time, then asks a directions service for transit
 * routes and opens a suggestions screen with the result. Each end is a DirectionsInput that holds
 * either the current location, a stop or a geocoded address; the two autocomplete fields fill
 * these objects through AutoCompleteAdapter, and setInputData keeps the text in step with them.
 * Pressing the search button starts getCurrentPosition, which resolves any current-location end,
 * and then calls initRouting. initRouting checks the points against the host ActivityHome bounds,
 * sends the request, and on success AsyncDbInsertSearchResults stores both ends as recent
 * searches. The host activity must be an ActivityHome, since its progress bar, bounds, subtitle
 * and search lists are used throughout.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.DirectionsInput;
import fenteza.transport.app.model.DirectionsInput.InputPoint;
import fenteza.transport.app.model.DirectionsInput.InputType;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRoutingSuggestions;
import fenteza.transport.app.ui.views.ClearableAutoCompleteTextView;

import utils.FirebaseAnalyticsHelper;
import utils.MyLocation;
import utils.MyUtils;

/**
 * The user's input view for routing.
 * This extends {@link android.app.Fragment}.
 */
public class FragmentRoutingInput extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number that onAttach later passes to
     * ActivityHome.onSectionAttached.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String dTag = FragmentRoutingInput.class.getSimpleName();
    @BindView(R.id.esavl_input_container) LinearLayout esavl_input_container;
    @BindView(R.id.google_input_container) LinearLayout google_input_container;
    @BindView(R.id.toggletype) ToggleButton toggleType;
    @BindView(R.id.togglemaxwalk) ToggleButton togglemaxwalk;
    public Menu menu;
    ViewHolder viewHolder;
    /**
     * The two ends of the trip. The swap button exchanges these references and the clear listeners
     * replace them, so always reach them through the fields rather than keeping your own copy.
     */
    DirectionsInput arrival, departure;
    Routing routing;
    /**
     * Holds the same task as asyncTask. onPause cancels it through asyncTask, not through this
     * reference.
     */
    WeakReference<getCurrentPosition> currentPositionTaskRef;
    getCurrentPosition asyncTask;
    RippleView rv;
    TimePickerDialog timePickerDialog;
    /**
     * Trip time in seconds since the epoch, not milliseconds. It starts as the creation time and
     * showTimeDialog overwrites it. initRouting sends it as the departure time or the arrival
     * time, depending on toggleAfiksh.
     */
    long routing_time;
    View rootView;
    /**
     * Host activity, set in onCreateView. Every listener and both async tasks read it, so none of
     * them may run before onCreateView.
     */
    ActivityHome parent;
    private String TAG = getClass().getSimpleName();

    /**
     * The holder is created here so setupUIElements can fill its view fields. routing_time
     * defaults to "now", so a search works without opening the time dialog.
     */
    public FragmentRoutingInput() {
        routing_time = System.currentTimeMillis() / 1000;
        viewHolder = new ViewHolder();
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentRoutingInput newInstance(int sectionNumber) {
        // Use this factory rather than the bare constructor, because onAttach reads
        // ARG_SECTION_NUMBER from getArguments() and needs the bundle set here.
        FragmentRoutingInput fragment = new FragmentRoutingInput();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);


        return fragment;
    }

    /**
     * Only logs the screen view. The layout and listeners are set up in onCreateView.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        FirebaseAnalyticsHelper.sendScreenName(getActivity(), "View~RoutingInput");
    }

    /**
     * Calculating route between the departure and arrival coordinates
     */
    public void initRouting() {

        // The two points are built as final locals so the RoutingListener callbacks below can read
        // them after this method returns.
        final LatLng departureLatLng;
        final LatLng arrivalLatLng;

        // For STOP inputs the item-click handlers and setupDirectionsElements put the stop's
        // latitude into the Location's longitude field and the reverse. Reading the fields
        // crosswise here rebuilds the true latitude and longitude. ADDRESS and CURRENT_LOCATION
        // inputs store the fields normally and are read directly.
        if (departure.getInputType() == InputType.STOP) {
            departureLatLng = new LatLng(
                    departure.getLocation().getLongitude(), departure.getLocation().getLatitude());
        } else {
            departureLatLng = new LatLng(
                    departure.getLocation().getLatitude(), departure.getLocation().getLongitude());
        }

        if (arrival.getInputType() == InputType.STOP) {
            arrivalLatLng = new LatLng(
                    arrival.getLocation().getLongitude(), arrival.getLocation().getLatitude());
        } else {
            arrivalLatLng = new LatLng(
                    arrival.getLocation().getLatitude(), arrival.getLocation().getLongitude());
        }

        // check that both points are inside the bounds
        boolean isInsideBounds_departure = true;
        // A point is inside only if it lies within the rectangle from (boundLeftDownLat,
        // boundLeftDownLng) to (boundRightUpLat, boundRightUpLng), edges included. For example,
        // with an upper latitude bound of 41.0, a departure at 41.2 fails the first test and no
        // request is sent.
        if (departureLatLng.latitude > parent.boundRightUpLat ||
            departureLatLng.longitude > parent.boundRightUpLng) {
            isInsideBounds_departure = false;
        }
        if (departureLatLng.latitude < parent.boundLeftDownLat ||
            departureLatLng.longitude < parent.boundLeftDownLng) {
            isInsideBounds_departure = false;
        }

        boolean isInsideBounds_arrival = true;
        if (arrivalLatLng.latitude > parent.boundRightUpLat ||
            arrivalLatLng.longitude > parent.boundRightUpLng) {
            isInsideBounds_arrival = false;
        }
        if (arrivalLatLng.latitude < parent.boundLeftDownLat ||
            arrivalLatLng.longitude < parent.boundLeftDownLng) {
            isInsideBounds_arrival = false;
        }

        // When either end is out of bounds, the method clears the subtitle and returns before any
        // Routing object is created. The routing field then keeps whatever request it held before.
        if (!isInsideBounds_departure || !isInsideBounds_arrival) {
            Toast.makeText(parent, R.string.out_of_bounds, Toast.LENGTH_SHORT).show();
            parent.setSubTitle(null);
            return;
        }

        // here we create a new custom Routing object with parameters
        // TravelMOde = TRANSIT --> sending routing request for bus
        routing = new Routing(Routing.TravelMode.TRANSIT);
        // The toggle chooses how routing_time is read. When checked it is the departure time,
        // otherwise it is the time to arrive by. Only one of the two is set on the request.
        if (viewHolder.toggleAfiksh.isChecked()) {
            routing.setDeparture_time(routing_time);
            Log.d("toggleAfiksh", "isChecked");
        } else {
            routing.setArrival_time(routing_time);
            Log.d("toggleAfiksh", "is not Checked");
        }

        // Builds the recent-search entries for both ends. Type 3 marks an address, 4 a stop and -1
        // the current location; AsyncDbInsertSearchResults skips -1. The keyword is copied before
        // the label change below, so these entries keep the label the user saw.
        final SearchResults item_from = new SearchResults();
        item_from.setKeyword(departure.getLabel());
        if (departure.getInputType() == InputType.ADDRESS) {
            item_from.setType(3);
        } else if (departure.getInputType() == InputType.STOP) {
            item_from.setType(4);
        } else if (departure.getInputType() == InputType.CURRENT_LOCATION) {
            item_from.setType(-1);
        }
        // Neither entry comes from a stored row, so both are given the fixed id -100, the same id
        // the adapter gives geocoded addresses.
        item_from.setItemId(-100); //some how we need to pass an id
        item_from.setLat(departureLatLng.latitude);
        item_from.setLng(departureLatLng.longitude);
        item_from.setKeywordSubTitle("");

        final SearchResults item_to = new SearchResults();
        item_to.setKeyword(arrival.getLabel());
        if (arrival.getInputType() == InputType.ADDRESS) {
            item_to.setType(3);
        } else if (arrival.getInputType() == InputType.STOP) {
            item_to.setType(4);
        } else if (arrival.getInputType() == InputType.CURRENT_LOCATION) {
            item_to.setType(-1);
        }
        item_to.setItemId(-100); //some how we need to pass an id
        item_to.setLat(arrivalLatLng.latitude);
        item_to.setLng(arrivalLatLng.longitude);
        item_to.setKeywordSubTitle("");

        // Current-location ends get a readable label here, so that the analytics event and the
        // suggestions screen below show it instead of an empty label.
        if (arrival.getInputType() == InputType.CURRENT_LOCATION) {
            arrival.setLabel(getResources().getString(R.string.at_your_location));
        }
        if (departure.getInputType() == InputType.CURRENT_LOCATION) {
            departure.setLabel(getResources().getString(R.string.at_your_location));
        }

        FirebaseAnalyticsHelper.trackEvent(getActivity(),
                "Routing", "input", "from:" + departure.getLabel() + "-to:" + arrival.getLabel());

        // The listener runs after routing.execute at the end of this method. Start and stop on the
        // shared progress bar, and the subtitle, report how the request is going.
        routing.registerListener(new RoutingListener() {
            @Override
            public void onRoutingFailure() {
                parent.progressBar.progressiveStop();
                parent.setSubTitle(getResources().getString(R.string.calculating_route_failed));
            }

            @Override
            public void onRoutingStart() {
                parent.progressBar.progressiveStart();
                parent.setSubTitle(getResources().getString(R.string.calculating_route));
            }

            @Override
            public void onRoutingSuccess(final List<PolylineOptions> mPolyOptions,
                                         List<Route> routes, String resultAsJson)
            {
                parent.progressBar.progressiveStop();
                Log.d(dTag, "Success");
                // onPause cancels the request. A result that arrives after cancellation is
                // dropped, so no screen is opened once the user has left.
                if (routing.isCancelled()) return;
                // An empty route list is reported in the subtitle and tracked as a no-results
                // event. No recent searches are saved and no activity is started.
                if (routes.size() > 0) {

                    // Both ends are saved as recent searches in the background. This refreshes
                    // parent.recentSearchResults, which the adapters show when a field is empty.
                    AsyncDbInsertSearchResults asyncDbInsertSearchResults = new AsyncDbInsertSearchResults(
                            parent, item_from, item_to);
                    WeakReference<AsyncDbInsertSearchResults> asyncDbInsertSearchResultsWeakReference =
                            new WeakReference<>(asyncDbInsertSearchResults);
                    asyncDbInsertSearchResultsWeakReference.get().execute();

                    parent.overridePendingTransition(R.anim.slide_out_left,
                                                     R.anim.slide_in_left);
                    // The suggestions screen gets both labels and the raw JSON response. It parses
                    // the routes again from resultAsJson rather than receiving the Route objects.
                    Intent newIntent = new Intent(parent.getApplicationContext(),
                                                  ActivityRoutingSuggestions.class);

                    newIntent.putExtra("route_from", FragmentRoutingInput.this.departure.getLabel());
                    newIntent.putExtra("route_to", FragmentRoutingInput.this.arrival.getLabel());
                    newIntent.putExtra("resultAsJson", resultAsJson);
                    startActivity(newIntent);
                    parent.setSubTitle(null);
                } else {
                    // The subtitle is set only for the no-results case. The progress bar was
                    // already stopped at the top of this callback.
                    parent.setSubTitle(
                            getResources().getString(R.string.not_found_routes));
                    FirebaseAnalyticsHelper.trackEvent(getActivity(),
                            "Routing", "noResults",
                            "from:" + departure.getLabel() + "-to:" + arrival.getLabel());
                }
            }
        });
        routing.execute(departureLatLng, arrivalLatLng);
    }

    /*
     * Getting user input and setup the required UI components
     */
    public void setupUIElements() {
        // Only the Google-based input container is used. The other container is hidden here every
        // time the UI is set up.
        esavl_input_container.setVisibility(View.GONE);

        // The toggle shows a clock icon when checked and a distance icon otherwise. Setting a new
        // drawable drops its tint, so the project color is applied again after each change.
        this.toggleType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
                if (isChecked) {
                    FragmentRoutingInput.this.toggleType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_device_access_time, 0, 0, 0);
                } else {
                    FragmentRoutingInput.this.toggleType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_distance1, 0, 0, 0);
                }
                MyUtils.fillColorViewItem(
                        toggleType,
                        parent.getResources().getColor(R.color.project_color));
            }
        });
        MyUtils.fillColorViewItem(
                togglemaxwalk,
                parent.getResources().getColor(R.color.project_color));

        // These views are looked up by hand into viewHolder, while the containers and the two type
        // toggles come from ButterKnife. Both sets need rootView to be inflated and bound first.
        viewHolder.find_directions = (Button) rootView.findViewById(R.id.find_directions);
        viewHolder.routingInputArrival =
                (ClearableAutoCompleteTextView) rootView.findViewById(R.id.input_arrival);
        viewHolder.routingInputDeparture =
                (ClearableAutoCompleteTextView) rootView.findViewById(R.id.input_departure);

        viewHolder.toggleAfiksh = (ToggleButton) rootView.findViewById(R.id.toggleAfiksh);
        MyUtils.fillColorViewItem(
                viewHolder.toggleAfiksh,
                parent.getResources().getColor(R.color.project_color));

        AutofitHelper.create(viewHolder.routingInputArrival);
        AutofitHelper.create(viewHolder.routingInputDeparture);
        viewHolder.swap_input = (ImageButton) rootView.findViewById(R.id.swap_input);

        // Search flow: hide the keyboard, refuse a trip whose two ends are both the current
        // location, then start getCurrentPosition. That task resolves the locations and calls
        // initRouting from onPostExecute.
        viewHolder.find_directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) parent.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(viewHolder.routingInputDeparture.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(viewHolder.routingInputArrival.getWindowToken(), 0);

                // Both ends set to the current location is refused. Besides being a trip to
                // nowhere, getCurrentPosition hands a location fix to only one end, so the other
                // would never get a location.
                if (departure.getInputType() == InputType.CURRENT_LOCATION &&
                    arrival.getInputType() == InputType.CURRENT_LOCATION)
                {
                    Toast.makeText(parent, R.string.same_input_location, Toast.LENGTH_LONG).show();
                    return;
                }

                // A new task is created on every click because an AsyncTask can run only once. The
                // field is kept so onPause can cancel it.
                asyncTask = new getCurrentPosition(parent);
                currentPositionTaskRef = new WeakReference<getCurrentPosition>(asyncTask);
                asyncTask.execute();
            }
        });

        // Swapping exchanges the two DirectionsInput objects, then resets their input points so
        // the "from"/"to" prefixes written by setInputData match the field each object now fills.
        viewHolder.swap_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirectionsInput departure_temp = arrival;
                arrival = departure;
                departure = departure_temp;
                FragmentRoutingInput.this.departure.setInputPoint(InputPoint.DEPARTURE);
                FragmentRoutingInput.this.arrival.setInputPoint(InputPoint.ARRIVAL);
                setInputData(viewHolder.routingInputDeparture, departure);
                setInputData(viewHolder.routingInputArrival, arrival);
            }
        });

        viewHolder.trip_time = (Button) rootView.findViewById(R.id.trip_time);
        viewHolder.trip_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog();
            }
        });

        // Each field gets its own adapter holding a reference to its own text view, so getView can
        // read that field's text when it highlights matches.
        AutoCompleteAdapter autoCompleteAdapterArrival = new AutoCompleteAdapter(getActivity().getApplicationContext(), android.R.id.text1, viewHolder.routingInputArrival);
        AutoCompleteAdapter autoCompleteAdapterDeparture = new AutoCompleteAdapter(getActivity().getApplicationContext(), android.R.id.text1, viewHolder.routingInputDeparture);

        /**
         * initialize auto complete adapter in departure and arrival AutoCompleteTextViews
         */
        viewHolder.routingInputArrival.setAdapter(autoCompleteAdapterArrival);
        viewHolder.routingInputDeparture.setAdapter(autoCompleteAdapterDeparture);

        /**
         * show auto complete menu on focus listener for departure Autocomplete
         */
        viewHolder.routingInputDeparture.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The dropdown opens 300 ms after focus rather than at once. Starting and
                    // stopping the progress bar right away makes it show only briefly.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            viewHolder.routingInputDeparture.showDropDown();
                            parent.progressBar.progressiveStart();
                            parent.progressBar.progressiveStop();
                        }
                    }, 300);
                }
            }
        });

        /**
         * item on click listener departure adapter
         */
        viewHolder.routingInputDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is taken from the field's adapter, which holds the list from the last
                // publishResults. The label is set before the type is known, so every kind of pick
                // replaces the old label.
                SearchResults item = (SearchResults) viewHolder.routingInputDeparture.getAdapter().
                        getItem(position);

                departure.setLabel(item.getKeyword());

                // STOP
                if (item.getType() == 4) {
                    departure.setInputType(InputType.STOP);

                    // Stop entries shown in the list may not carry their Stops object. The first
                    // entry in the activity's full search list with the same keyword (exact,
                    // case-sensitive compare) replaces the picked item so that its object can be
                    // read.
                    for (SearchResults item_for : parent.getSearchResults()) {
                        if (item_for.getKeyword().compareTo(item.getKeyword()) == 0) {
                            item = item_for;
                            break;
                        }
                    }
                    // The Location is filled crosswise, the stop latitude into longitude and the
                    // longitude into latitude. initRouting expects this layout for STOP inputs and
                    // swaps the fields back.
                    Stops mStop = (Stops) item.getObj();
                    if (mStop != null) {
                        Location temp = new Location("");
                        temp.setLongitude(mStop.getSTOP_LAT());
                        temp.setLatitude(mStop.getSTOP_LNG());
                        departure.setLocation(temp);
                    } else {
                        departure.setInputType(InputType.CURRENT_LOCATION);
                        viewHolder.routingInputDeparture.setText("");
                    }
                }
                // GEOCODED ADDRESS
                else if (item.getType() == 3) {
                    // A geocoded address carries plain lat/lng, stored the normal way. Items of
                    // any other type change only the label, keeping the old type and location.
                    departure.setInputType(InputType.ADDRESS);

                    Location temp = new Location("");
                    temp.setLatitude(item.getLat());
                    temp.setLongitude(item.getLng());
                    departure.setLocation(temp);
                }
                // Rewrites the field as "from: <label>" so the text matches the chosen point.
                setInputData(viewHolder.routingInputDeparture, departure);
            }
        });

        /**
         * show auto complete menu on focus listener for arrival Autocomplete
         */
        viewHolder.routingInputArrival.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            viewHolder.routingInputArrival.showDropDown();
                            parent.progressBar.progressiveStart();
                            parent.progressBar.progressiveStop();
                        }
                    }, 300);
                }
            }
        });

        /**
         * item on click listener arrival adapter
         */
        viewHolder.routingInputArrival.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Same handling as the departure field, applied to the arrival object.
                        SearchResults item = (SearchResults) viewHolder.routingInputArrival.getAdapter().
                                getItem(position);

                        arrival.setLabel(item.getKeyword());

                        // STOP
                        if (item.getType() == 4) {
                            arrival.setInputType(InputType.STOP);

                            // Replaces the picked item with the first full-list entry whose
                            // keyword matches exactly, so its Stops object can be read.
                            for (SearchResults item_for : parent.getSearchResults()) {
                                if (item_for.getKeyword().compareTo(item.getKeyword()) == 0) {
                                    item = item_for;
                                    break;
                                }
                            }
                            // Same crosswise storage as the departure case. initRouting relies on
                            // it when it builds the arrival LatLng.
                            Stops mStop = (Stops) item.getObj();
                            if (mStop != null) {
                                Location temp = new Location("");
                                temp.setLongitude(mStop.getSTOP_LAT());
                                temp.setLatitude(mStop.getSTOP_LNG());
                                arrival.setLocation(temp);
                            } else {
                                arrival.setInputType(InputType.CURRENT_LOCATION);
                                viewHolder.routingInputArrival.setText("");
                            }
                        }
                        // GEOCODED ADDRESS
                        else if (item.getType() == 3) {
                            arrival.setInputType(InputType.ADDRESS);

                            Location temp = new Location("");
                            temp.setLatitude(item.getLat());
                            temp.setLongitude(item.getLng());
                            arrival.setLocation(temp);
                        }
                        setInputData(viewHolder.routingInputArrival, arrival);
                    }
                });

        // Clearing a field does not leave its end empty. It resets that end to a new
        // CURRENT_LOCATION input, which setInputData shows as empty text.
        viewHolder.routingInputArrival.setOnClearListener(
                new ClearableAutoCompleteTextView.OnClearListener() {
                    @Override
                    public void onClear() {
                        arrival = new DirectionsInput();
                        arrival.setInputType(InputType.CURRENT_LOCATION);
                        arrival.setInputPoint(InputPoint.ARRIVAL);
                        setInputData(viewHolder.routingInputArrival, arrival);
                    }
                });

        viewHolder.routingInputDeparture.setOnClearListener(
                new ClearableAutoCompleteTextView.OnClearListener() {
                    @Override
                    public void onClear() {
                        departure = new DirectionsInput();
                        departure.setInputType(InputType.CURRENT_LOCATION);
                        departure.setInputPoint(InputPoint.DEPARTURE);
                        setInputData(viewHolder.routingInputDeparture, departure);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both may still be null if the user never searched. Cancelling here lets onRoutingSuccess
        // return early and makes getCurrentPosition run onCancelled instead of routing.
        if (routing != null) routing.cancel(true);
        if (asyncTask != null) asyncTask.cancel(true);
    }

    private void showTimeDialog() {

        Calendar calendar = Calendar.getInstance();

        // The picker opens at the current hour and minute, and uses a 12- or 24-hour display to
        // match the device setting.
        timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hours and minutes are zero-padded to two digits and a trailing space is
                        // added. For example, 9:05 becomes "09:05 ".
                        viewHolder.trip_time.setText((hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":"
                                + (minute < 10 ? ("0" + minute) : minute) + " ");
                        view.setCurrentHour(hourOfDay);
                        view.setCurrentMinute(minute);
                        try {
                            // The button text is parsed back as today's HH:mm, and routing_time
                            // becomes the parsed Date's milliseconds divided by 1000. The trailing
                            // space does not stop the parse. If parsing fails, routing_time keeps
                            // its previous value.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date dt = sdf.parse(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())
                                    + viewHolder.trip_time.getText().toString());
                            FragmentRoutingInput.this.routing_time = dt.getTime() / 1000;
                        } catch (ParseException e) {
                        }
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));

        timePickerDialog.show();
    }

    /**
     * init objects departure and arrival
     */
    public void setupDirectionsElements() {
        // Both ends start as the current location, so the fields start empty. This needs
        // setupUIElements to have run first, because it writes into viewHolder's fields.
        departure = new DirectionsInput();
        departure.setInputType(InputType.CURRENT_LOCATION);
        departure.setInputPoint(InputPoint.DEPARTURE);
        setInputData(viewHolder.routingInputDeparture, departure);

        arrival = new DirectionsInput();
        arrival.setInputType(InputType.CURRENT_LOCATION);
        arrival.setInputPoint(InputPoint.ARRIVAL);
        setInputData(viewHolder.routingInputArrival, arrival);

        /**
         * Check if we need to init the startAtFragment=4 --> so we start with a selected arrival
         * point (the current selected Stop)
         */
        Bundle extras = parent.getIntent().getExtras();
        // When the activity was opened with startAtFragment 4 and a "stop" extra, the arrival is
        // preset to that stop, labelled "<description> (<id>)" and stored in the crosswise STOP
        // layout.
        if (extras != null) {
            if (extras.getInt("startAtFragment", 0) == 4) {
                Stops mStop = (Stops) extras.get("stop");
                if (mStop != null) {
                    arrival.setInputType(InputType.STOP);
                    arrival.setLabel(mStop.getSTOP_DESCR() + " (" + mStop.getSTOP_ID() + ")");
                    Location mLocation = new Location("");
                    mLocation.setLongitude(mStop.getSTOP_LAT());
                    mLocation.setLatitude(mStop.getSTOP_LNG());
                    arrival.setLocation(mLocation);
                    setInputData(viewHolder.routingInputArrival, arrival);
                }
                // The marker is set to -1 and written back into the intent, because the bundle
                // from getExtras is a copy. A later onCreateView then does not preset the stop
                // again.
                extras.putInt("startAtFragment", -1);
                parent.getIntent().putExtras(extras);
            }
        }
    }

    /**
     * set the input data for connections Object (departure OR arrival)
     *
     * @param mClearableAutoCompleteTextView
     * @param connection
     */
    public void setInputData(ClearableAutoCompleteTextView mClearableAutoCompleteTextView,
                             DirectionsInput connection) {

        // A current-location end shows no text. The others get the input_to or input_from string,
        // then ": ", then the label. An input whose point is not set leaves the text unchanged.
        if (connection.getInputType() == InputType.CURRENT_LOCATION) {
            mClearableAutoCompleteTextView.setText(null);
        } else if (connection.getInputPoint() == InputPoint.ARRIVAL) {
            mClearableAutoCompleteTextView.setText(getResources().getString(R.string.input_to) +
                                                   ": " + connection.getLabel());
        } else if (connection.getInputPoint() == InputPoint.DEPARTURE) {
            mClearableAutoCompleteTextView.setText(getResources().getString(R.string.input_from) +
                                                   ": " + connection.getLabel());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The order matters here: inflate, bind, set parent, then setupUIElements, then
        // setupDirectionsElements. Each step uses what the one before it set.
        rootView = inflater.inflate(R.layout.fragment_routing_input, container, false);
        ButterKnife.bind(this, rootView);

        // Casting here fails at once if the fragment is hosted by anything other than
        // ActivityHome.
        parent = (ActivityHome) getActivity();

        setupUIElements();
        setupDirectionsElements();

        // When no network is found, a swipe-dismissable card toast is shown with a duration of
        // 600000 ms (ten minutes). Its button listener does nothing when tapped.
        if (!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {

            SuperCardToast supercardtoast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            supercardtoast.setDuration(600000);
            supercardtoast.setSwipeToDismiss(true);
            supercardtoast.setText(getResources().getString(R.string.no_internet_fragment_home));
            supercardtoast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
            supercardtoast.setOnClickWrapper(
                    new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {
                        @Override
                        public void onClick(View view, Parcelable token) {
                        }
                    }));
            supercardtoast.show();
        }

        Uri data = getActivity().getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String stopId = data.getPathSegments().get(0);
        }

        return rootView;
    }

    /**
     * Reports this fragment's section number to the host, which needs arguments set by
     * newInstance; with the plain constructor getArguments() returns null here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * The routing menu is inflated and tinted every time the menu is prepared. The Menu is kept in
     * the public field for outside use.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.fragmentroutinginput, menu);
        MyUtils.fillColorMenu(
                menu, getActivity().getResources().getColor(R.color.whitedGrey));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies the dropdown of an autocomplete field. It merges matching entries from the
     * activity's search list with up to five geocoder results inside the activity's bounds. When
     * the field is empty it shows the recent searches instead.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<SearchResults> implements Filterable {

        private LayoutInflater mInflater = null;
        private List<SearchResults> mData = new ArrayList<SearchResults>();
        private String searchString;

        /**
         * The geocoder and the list of addresses are used only from performFiltering, which Filter
         * runs on a worker thread. That keeps the blocking network call off the UI thread.
         */
        Geocoder mGeocoder;
        List<Address> addressList;
        Context context;

        private AutoCompleteTextView textView;

        public AutoCompleteAdapter(Context context, int textViewResourceId, AutoCompleteTextView textView) {
            super(context, textViewResourceId);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mGeocoder = new Geocoder(context);
            this.textView = textView;
            this.context = context;
        }

        @Override
        public int getCount() {
            if (mData != null)
                return mData.size();
            return 0;
        }

        @Override
        public SearchResults getItem(int position) {
            return mData.get(position);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is returned on each call. mData is only replaced in publishResults, so
            // getCount and getItem read the last published list.
            Filter mFilter = new Filter() {

                @Override protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    List<SearchResults> filterData = new ArrayList<SearchResults>();
                    // A non-empty constraint is searched. A null or empty one falls through to the
                    // recent-search list.
                    if (constraint != null && constraint.toString().compareTo("") != 0)
                    {
                        searchString = constraint.toString().trim();
                        try {
                            // Searching starts at three characters: "ab" publishes an empty list,
                            // while "abc" is matched locally and sent to the geocoder.
                            // searchString is still stored for shorter input, so getView
                            // highlighting uses the latest text.
                            if (constraint.length() > 2) {

                                // Entries of type 2 and entries with no keyword are skipped. The
                                // rest are kept when parent.myUtils.contains finds searchString in
                                // their keyword.
                                for (SearchResults item_for : parent.getSearchResults()) {
                                    if (item_for.getType() == 2) continue;
                                    if (item_for.getKeyword() == null) continue;

                                    if (parent.myUtils.contains(item_for.getKeyword(), searchString)) {
                                        filterData.add(item_for);
                                    }
                                }

                                // The geocoder is queried only when the network is up. It asks for
                                // at most 5 matches inside the same rectangle that initRouting
                                // checks.
                                if (MyUtils.getInstance(context).isNetworkAvailable(context)) {
                                    addressList = mGeocoder.getFromLocationName(searchString, 5,
                                            parent.boundLeftDownLat, parent.boundLeftDownLng,
                                            parent.boundRightUpLat, parent.boundRightUpLng);
                                }

                                // Each address becomes a type 3 entry with its coordinates and the
                                // fixed id -100. The item-click handlers read exactly these fields
                                // when an address is picked.
                                if (addressList != null)
                                for (Address mAddress : addressList) {
                                    SearchResults item_to_add = new SearchResults();
                                    item_to_add.setKeyword(
                                            parent.myUtils.createFormattedAddressFromAddress(mAddress));
                                    item_to_add.setType(3); // geocoded address (google maps)
                                    item_to_add.setObj(mAddress);
                                    item_to_add.setLng(mAddress.getLongitude());
                                    item_to_add.setLat(mAddress.getLatitude());
                                    item_to_add.setItemId(-100); //some how we need to pass an id
                                    item_to_add.setKeywordSubTitle("");
                                    filterData.add(item_to_add);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, such as a geocoder I/O error, is only logged. Whatever
                            // was collected before it is still published below.
                            Log.d("myException", e.getMessage());
                        }
                        // Assign the data to the FilterResults
                        filterResults.values = filterData;
                        filterResults.count = filterData.size();
                    } else {
                        // With no text, the recent searches are shown, again leaving out type 2.
                        // AsyncDbInsertSearchResults refreshes this list after each successful
                        // search.
                        for (SearchResults item_for : parent.recentSearchResults) {
                            if (item_for.getType() == 2) continue;
                            filterData.add(item_for);
                        }
                        filterResults.values = filterData;
                        filterResults.count = filterData.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The published list replaces mData whole. A non-empty result redraws the
                    // dropdown, and an empty one invalidates it.
                    mData = (List<SearchResults>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return mFilter;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are reused. A new row is inflated and its holder stored as the tag only when
            // there is no view to recycle.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.search_item, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);

                AutofitHelper.create(viewHolder.title);

                convertView.setTag(viewHolder);
            } else {
                // get the holder back. Saves new findView calls
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // get the object at the given position in the adapter
            SearchResults item = mData.get(position);

            // populate the item in the holder
            String keyword = item.getKeyword();
            viewHolder.title.setText(keyword);

            /*
            Prepare the text for coloring
             */
            if (textView != null && textView.getText().toString().compareTo("") != 0) {
                // Highlighting applies only while the field has text. It uses the index that
                // containsIndex returns for searchString, where -1 means no match. For example, an
                // index of 8 with a four-character search string colors characters 8 through 11.
                int index = FragmentRoutingInput.this.parent.myUtils.containsIndex(keyword, searchString);

                if (index != -1) {
                    // A fresh Spannable is built from the keyword so the highlight does not carry
                    // over from the row's earlier item when the view is reused.
                    viewHolder.spanText = Spannable.Factory.getInstance().newSpannable(keyword);
                    viewHolder.spanText.setSpan(
                            new BackgroundColorSpan(
                                    getResources().getColor(R.color.yellow_light)),
                            index, (index + searchString.length()),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.title.setText(viewHolder.spanText);
                }
            }

            // The icon depends on the item's type: 0 and 4 share one icon, 1 and 3 share another,
            // 2 has its own, and any other type gets a transparent image. Every icon is then
            // tinted the project color.
            if (item.getType() == 0 || item.getType() == 4) {
                viewHolder.img.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic__bus_icon04));
            } else if (item.getType() == 1 || item.getType() == 3) {
                viewHolder.img.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_av_make_available_offline));
            } else if (item.getType() == 2) {
                viewHolder.img.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_route_path_bus13));
            } else {
                viewHolder.img.setImageDrawable(getResources().
                        getDrawable(R.drawable.transparent));
            }
            viewHolder.img.setColorFilter(
                    getResources().getColor(R.color.project_color));
            return convertView;
        }

        /**
         * Row holder for the dropdown, kept in each row's tag.
         */
        public class ViewHolder {
            public TextView title;
            public ImageView img;
            public Spannable spanText;
        }
    }

    /**
     * Holds the fragment's own input views. setupUIElements fills it, and the listeners and
     * setInputData use it.
     */
    private class ViewHolder {
        ClearableAutoCompleteTextView routingInputDeparture, routingInputArrival;
        ImageButton swap_input;
        Button trip_time, find_directions;
        ToggleButton toggleAfiksh;
    }


    /**
     * Makes sure both ends have a location before routing. The UI-thread start asks for a fix when
     * needed, the background step waits until both locations are set, and the result step either
     * reports a failed fix or calls initRouting.
     */
    private class getCurrentPosition extends AsyncTask<Object, String, String> {

        Context context;
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;
        Location temp;

        /**
         * It uses parent, not the passed activity, for the application context, so the fragment
         * must already be attached when the task is created.
         */
        private getCurrentPosition(ActivityHome activity) {
            activityWeakRef = new WeakReference<>(activity);
            appControl = ApplicationController.getInstance(parent.getApplicationContext());
            context = activity;
        }

        @Override protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            // Current-location ends lose any older location, so doInBackground waits for a new fix
            // instead of reusing the old one.
            if (departure.getInputType() == InputType.CURRENT_LOCATION) {
                departure.setLocation(null);
            }
            if (arrival.getInputType() == InputType.CURRENT_LOCATION) {
                arrival.setLocation(null);
            }

            // A fix is requested only if at least one end is the current location. Otherwise both
            // ends already hold the locations set when they were chosen.
            boolean needsLocationFix = departure.getInputType() == InputType.CURRENT_LOCATION;
            needsLocationFix |= arrival.getInputType() == InputType.CURRENT_LOCATION;

            if (needsLocationFix) {
                parent.setSubTitle(
                        getResources().getString(R.string.searching_location));
                // The callback stores the fix in the departure if that is the current location,
                // otherwise in the arrival. Only one end gets it, which is why the click handler
                // refuses trips where both ends are the current location.
                MyLocation mCurrentLocation = new MyLocation();
                mCurrentLocation.getLocation(getActivity().getApplicationContext(),
                        new MyLocation.LocationResult() {
                            @Override public void gotLocation(Location location) {
                                // No fix still produces a non-null Location, marked with a
                                // "notFound" extra. The waiting loop then ends, and onPostExecute
                                // can tell the failure apart from a real fix.
                                if (location == null) {
                                    location = new Location("notFound");
                                    Bundle mBundle = new Bundle();
                                    mBundle.putBoolean("notFound", true);
                                    location.setExtras(mBundle);
                                }
                                if (departure.getInputType() == InputType.CURRENT_LOCATION)
                                    departure.setLocation(location);
                                else if (arrival.getInputType() == InputType.CURRENT_LOCATION)
                                    arrival.setLocation(location);
                            }
                        });
            }
        }

        @Override protected String doInBackground(Object... params) {

            // The background thread loops until both ends have a location. For a current-location
            // end, that happens when the gotLocation callback runs.
            while (departure.getLocation() == null) { }
            while (arrival.getLocation() == null) { }

            return "Executed";
        }

        @Override protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override protected void onPostExecute(String result)
        {
            parent.progressBar.progressiveStop();
            // A location marked notFound stops the search with a toast, so initRouting never sees
            // the placeholder location.
            if (departure.getLocation().getExtras() != null &&
                departure.getLocation().getExtras().getBoolean("notFound"))
            {
                Toast.makeText(parent, R.string.cannot_find_location, Toast.LENGTH_LONG).show();
                return;
            }
            if (arrival.getLocation().getExtras() != null &&
                arrival.getLocation().getExtras().getBoolean("notFound"))
            {
                Toast.makeText(parent, R.string.cannot_find_location, Toast.LENGTH_LONG).show();
                return;
            }
            // Routing starts only when both ends hold real coordinates. initRouting then does its
            // own bounds check.
            initRouting();
        }

        /**
         * Runs instead of onPostExecute when onPause cancels the task. It only stops the progress
         * bar.
         */
        @Override protected void onCancelled(String s) {
            parent.progressBar.progressiveStop();
        }
    }


    /**
     * Saves the two ends of a successful search as recent searches, then reloads the recent list
     * into the activity for the empty-field dropdown.
     */
    private class AsyncDbInsertSearchResults extends AsyncTask<Object, String, String> {

        Context context;
        private MyDatabase db; //  GLOBAL reference to the database
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;
        String SearchBoxText;
        SearchResults fromItem, toItem;

        private AsyncDbInsertSearchResults(ActivityHome activity, SearchResults fromItem,
                                           SearchResults toItem) {
            activityWeakRef = new WeakReference<>(activity);
            appControl = ApplicationController.getInstance(activity);
            this.fromItem = fromItem;
            this.toItem = toItem;
            context = activity;
        }

        /**
         * The database helper is created on the UI thread before the background step uses it.
         */
        @Override protected void onPreExecute() {
            this.db = new MyDatabase(parent.getApplicationContext());
        }

        @Override protected String doInBackground(Object... params) {
            // Entries of type -1 (current location) are not stored. Only stop and address ends
            // become recent searches.
            if (fromItem.getType() != -1) db.insertSearchRecent(fromItem);
            if (toItem.getType() != -1) db.insertSearchRecent(toItem);
            // Replaces the activity's recent list with a new read from the database, so the next
            // empty-field dropdown includes these entries.
            parent.recentSearchResults = db.getSearchRecent();
            return "Executed";
        }

        @Override protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override protected void onPostExecute(String message) {
        }

        /**
         * The database is closed only on this cancel path.
         */
        @Override protected void onCancelled(String message) {
            if (db != null) {
                db.close();
            }
        }

    }

}
