/*
 * Takes the route and stop parcelled into the starting intent and places FraRemindersAdd, built
 * for them, in the content area through the support fragment manager. The action bar's up button
 * just closes the screen.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.ui.fragment.FraRemindersAdd;

/**
 * The form adding an arrival reminder for the route ("route") at the stop ("Stop") of the extras.
 */
public class ActivityReminderAdd extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The extras must be present; note the keys differ in case, "route" against "Stop".
        Routes route = (Routes) extras.getParcelable("route");
        Stops stop = (Stops) extras.getParcelable("Stop");
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FraRemindersAdd.newInstance(8, route, stop))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes, returning to whichever screen started this one rather than to a fixed
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
