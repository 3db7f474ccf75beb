/*
 * Looks up four views in a FragmentRoutingInput layout by id, checks their types, and stores them
 * in the fragment's fields; unbind clears those fields again.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentRoutingInput_ViewBinding implements Unbinder {
  private FragmentRoutingInput target;

  public FragmentRoutingInput_ViewBinding(FragmentRoutingInput target, View source) {
    this.target = target;

    target.esavl_input_container = Utils.findRequiredViewAsType(source, R.id.esavl_input_container, "field 'esavl_input_container'", LinearLayout.class);
    target.google_input_container = Utils.findRequiredViewAsType(source, R.id.google_input_container, "field 'google_input_container'", LinearLayout.class);
    target.toggleType = Utils.findRequiredViewAsType(source, R.id.toggletype, "field 'toggleType'", ToggleButton.class);
    target.togglemaxwalk = Utils.findRequiredViewAsType(source, R.id.togglemaxwalk, "field 'togglemaxwalk'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    FragmentRoutingInput target = this.target;
    // The target is nulled after the first unbind, so a second call throws instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.esavl_input_container = null;
    target.google_input_container = null;
    target.toggleType = null;
    target.togglemaxwalk = null;
  }
}
