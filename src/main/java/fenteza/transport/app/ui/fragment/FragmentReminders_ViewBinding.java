/*
 * Binds three views of a FragmentReminders layout into its fields and clears them again. The
 * constructor looks up each view by id in source and fails if it is missing or has the wrong type,
 * and unbind nulls the same fields.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;

public class FragmentReminders_ViewBinding implements Unbinder {
    private FragmentReminders target;

    public FragmentReminders_ViewBinding(FragmentReminders target, View source) {
        this.target = target;

        target.add_reminder = Utils.findRequiredViewAsType(source, R.id.add_reminder, "field 'add_reminder'", FloatingActionButton.class);
        target.lv_data = Utils.findRequiredViewAsType(source, R.id.lv_data, "field 'lv_data'", ListView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        FragmentReminders target = this.target;
        // target is cleared before the fields are, so a second unbind throws instead of touching
        // the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.add_reminder = null;
        target.lv_data = null;
        target.mSwipeRefreshLayout = null;
    }
}
