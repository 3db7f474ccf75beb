// Stand-in for com.balysv.materialmenu.MaterialMenuIcon (material-menu library, not served):
// puts a MaterialMenuDrawable in the given Activity's action bar as its home-as-up icon.
package com.balysv.materialmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

public class MaterialMenuIcon {

    private static final String STATE_KEY = "material_menu_icon_state";

    private final MaterialMenuDrawable drawable;

    public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float offset) {
        drawable.setTransformationOffset(animationState, offset);
    }

    public void syncState(Bundle state) {
        if (state != null && state.getString(STATE_KEY) != null) {
            drawable.setIconState(MaterialMenuDrawable.IconState.valueOf(state.getString(STATE_KEY)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY, drawable.getIconState().name());
    }
}
