/*
 * Puts FragmentAbout, with section number 10, into the content area through the framework fragment
 * manager that BaseActivity provides; the up button finishes the activity.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FragmentAbout;

/**
 * Shows the about screen (drawer position 9): app and database versions.
 */
public class GeneralActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the restored fragment is kept, so a new one is added only the first
        // time.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FragmentAbout.newInstance(10))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen rather than navigating to a fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
