/*
 * Builds a fragment that lists the segments of one directions response. newInstance copies the
 * segments and the response into the arguments, and onCreateView reads them back and hands them to
 * the segment list adapter. The adapter also gets a flag that is true only when the response's
 * request method equals 3.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.adapter.AdapterListViewEsavlTransitRouteSegments;
import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.EsavlDirectionsResponseSegment;

/**
 * Lists the segments of one directions response. The data travels in the arguments Bundle set by
 * newInstance, so a fragment recreated from saved state reads it too.
 */
public class FraEsavlDirectionsMapSegment extends Fragment {

    public View myView;
    AdapterListViewTransitRouteSegments list_adapter;
    List<EsavlDirectionsResponseSegment> segments;
    EsavlDirectionsResponse response;
    Context context;

    public FraEsavlDirectionsMapSegment() {

    }

    public static FraEsavlDirectionsMapSegment newInstance(Context context, List<EsavlDirectionsResponseSegment> segments, EsavlDirectionsResponse response) {
        FraEsavlDirectionsMapSegment fragment = new FraEsavlDirectionsMapSegment();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because the Bundle only stores parcelable lists of
        // that type; a null segments list throws here.
        args.putParcelableArrayList("segments", new ArrayList<EsavlDirectionsResponseSegment>(segments));
        args.putParcelable("response", response);
        fragment.setArguments(args);
        // The context is a plain field and is not in the Bundle, so a recreated fragment has it
        // null; onCreateView uses getActivity() instead.
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_direcions_map_segment, container, false);
        // Reading the arguments on every view creation gives a restored fragment the same data as
        // a freshly built one.
        segments = getArguments().getParcelableArrayList("segments");
        response = getArguments().getParcelable("response");

        ListView listView = (ListView) myView.findViewById(R.id.listview_segments);
        listView.setAdapter(new AdapterListViewEsavlTransitRouteSegments(getActivity(), R.layout.rowlist_esavltransit_route_segment, segments,response.getRequest().getMethod()==3));
        return myView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

}
