/*
 * Hosts a PreferenceFragment inflated from R.xml.preferences. The notification switch is saved by
 * the preference framework itself. The two clear rows get click handlers that open the local
 * database, delete every row of one kind, close it and confirm with a toast. Up finishes the
 * activity.
 */
package fenteza.transport.app.ui.activity;

import adep.mobile.transport.R;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.ui.activity.base.BaseActivity;

/**
 * Settings (drawer position 8): arrival notifications on or off, stored in the default preferences
 * under LocalPrefs.GCMEnabled, and clearing the favourite stops or the recent searches.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The restored fragment survives recreation, so a fresh one is only added the first time.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A public static nested class with a no-argument constructor, so the framework can re-create
     * it on its own after a configuration change.
     */
    public static class SettingsFragment extends PreferenceFragment {
        /**
         * These must match android:key values in R.xml.preferences, or findPreference finds
         * nothing to attach the listener to.
         */
        static final String KEY_CLEAR_FAVORITES = "clear_favorites";
        static final String KEY_CLEAR_RECENT_SEARCHES = "clear_recent_searches";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences exist only after this inflation, so it must come before the
            // findPreference calls.
            addPreferencesFromResource(R.xml.preferences);

            findPreference(KEY_CLEAR_FAVORITES).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The database is opened and closed within the click, and the deletion runs
                    // synchronously on the main thread before the toast shows.
                    MyDatabase db = new MyDatabase(getActivity().getApplicationContext());
                    db.deleteAllFavorites();
                    db.close();
                    Toast.makeText(getActivity(), R.string.settings_favorites_cleared, Toast.LENGTH_SHORT).show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            findPreference(KEY_CLEAR_RECENT_SEARCHES).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same open, delete, close and toast sequence as above, for the recent
                    // searches.
                    MyDatabase db = new MyDatabase(getActivity().getApplicationContext());
                    db.deleteAllRecents();
                    db.close();
                    Toast.makeText(getActivity(), R.string.settings_recent_searches_cleared, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
    }
}
