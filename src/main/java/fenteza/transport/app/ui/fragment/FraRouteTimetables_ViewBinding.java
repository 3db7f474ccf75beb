/*
 * Binds the two SwipeRefreshLayout fields of FraRouteTimetables by id from a source view,
 * requiring both to exist, and clears them again on unbind.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FraRouteTimetables_ViewBinding implements Unbinder {
  private FraRouteTimetables target;

  /**
   * Each lookup must find a SwipeRefreshLayout with that id, or the lookup fails and names the
   * field.
   */
  public FraRouteTimetables_ViewBinding(FraRouteTimetables target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSwipeRefreshLayout2 = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout2, "field 'mSwipeRefreshLayout2'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FraRouteTimetables target = this.target;
    // A second unbind throws, because the first one dropped target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mSwipeRefreshLayout2 = null;
  }
}
