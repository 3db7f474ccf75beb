/*
 * Wires FraRemindersAdd's @BindView fields to views found under a given layout root, and clears
 * them again. The constructor looks up each view by id and casts it to its field's type. unbind
 * nulls the same fields and drops the target, so it works only once per binding.
 */
package fenteza.transport.app.ui.fragment;

import adep.mobile.transport.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FraRemindersAdd_ViewBinding implements Unbinder {
  private FraRemindersAdd target;

  /**
   * Each lookup throws if the view is missing or has another type; the quoted field name appears
   * in that error.
   */
  public FraRemindersAdd_ViewBinding(FraRemindersAdd target, View source) {
    this.target = target;

    target.stop_name = Utils.findRequiredViewAsType(source, R.id.stop_name, "field 'stop_name'", TextView.class);
    target.route_name = Utils.findRequiredViewAsType(source, R.id.route_name, "field 'route_name'", TextView.class);
    target.minutes_before = Utils.findRequiredViewAsType(source, R.id.minutes_before, "field 'minutes_before'", Spinner.class);
    target.checkbox_monday = Utils.findRequiredViewAsType(source, R.id.checkbox_monday, "field 'checkbox_monday'", CheckBox.class);
    target.checkbox_tuesday = Utils.findRequiredViewAsType(source, R.id.checkbox_tuesday, "field 'checkbox_tuesday'", CheckBox.class);
    target.checkbox_wednesday = Utils.findRequiredViewAsType(source, R.id.checkbox_wednesday, "field 'checkbox_wednesday'", CheckBox.class);
    // The checkbox_thursday id fills the field spelled checkbox_thursdaye.
    target.checkbox_thursdaye = Utils.findRequiredViewAsType(source, R.id.checkbox_thursday, "field 'checkbox_thursdaye'", CheckBox.class);
    target.checkbox_friday = Utils.findRequiredViewAsType(source, R.id.checkbox_friday, "field 'checkbox_friday'", CheckBox.class);
    target.checkbox_saturday = Utils.findRequiredViewAsType(source, R.id.checkbox_saturday, "field 'checkbox_saturday'", CheckBox.class);
    target.checkbox_sunday = Utils.findRequiredViewAsType(source, R.id.checkbox_sunday, "field 'checkbox_sunday'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FraRemindersAdd target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment holding views of a layout that has been torn down.
    target.stop_name = null;
    target.route_name = null;
    target.minutes_before = null;
    target.checkbox_monday = null;
    target.checkbox_tuesday = null;
    target.checkbox_wednesday = null;
    target.checkbox_thursdaye = null;
    target.checkbox_friday = null;
    target.checkbox_saturday = null;
    target.checkbox_sunday = null;
  }
}
