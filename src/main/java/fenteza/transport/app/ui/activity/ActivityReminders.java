/*
 * Puts FragmentReminders, with section number 8, into the content area through the support
 * fragment manager; the up button finishes the activity.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import fenteza.transport.app.ui.fragment.FragmentReminders;

/**
 * Shows the user's arrival reminders (drawer position 7).
 */
public class ActivityReminders extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A restored activity already has the fragment back, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FragmentReminders.newInstance(8))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen and returns to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
