package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FraEsavlDirectionsMapSegment;

/**
 * The ESAVL journey planner's segment screen (the planner is off: directionsEsavl is false).
 * Shows the segment given by "currentSegments" of the response in "resultAsJson", or all its
 * segments when no segment is given.
 */
public class ActivityEsavlRoutingDirectionsMap extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        EsavlDirectionsResponse response = (EsavlDirectionsResponse) bundle.get("resultAsJson");
        List<EsavlDirectionsResponseSegment> segments = response.getSegments();
        if (bundle.containsKey("currentSegments")) {
            segments = new ArrayList<EsavlDirectionsResponseSegment>();
            segments.add(response.getSegments().get(bundle.getInt("currentSegments")));
        }
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, FraEsavlDirectionsMapSegment.newInstance(this, segments, response))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
