package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.directions.route.Route;
import com.directions.route.Segment;

import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;

/**
 * Shows one route's segments as a list. The segments, route and context are held in fields set by
 * newInstance, not in the arguments Bundle (a route cannot go in one); the instance is retained, so
 * they outlive a rotation.
 */
public class FraDirectionsMapSegment extends Fragment {

    public View myView;
    AdapterListViewTransitRouteSegments list_adapter;
    List<Segment> segments;
    Route route;
    Context context;

    public FraDirectionsMapSegment() {

    }

    /**
     * Use this instead of the empty constructor; the constructor alone leaves segments, route and
     * context null.
     */
    public static FraDirectionsMapSegment newInstance(Context context, List<Segment> segments, Route route) {
        FraDirectionsMapSegment fragment = new FraDirectionsMapSegment();
        Bundle args = new Bundle();
        // The Bundle stays empty; only the three fields below carry the data.
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        fragment.segments = segments;
        fragment.route = route;
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_direcions_map_segment, container, false);

        ListView listView = (ListView) myView.findViewById(R.id.listview_segments);
        // The adapter gets the whole route along with its segments, so each row can draw on
        // route-wide data.
        listView.setAdapter(new AdapterListViewTransitRouteSegments(context, R.layout.rowlist_transit_route_segment, segments,route));
        return myView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

}
