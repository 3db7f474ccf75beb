/*
 * Adds a tappable clear icon to the right of an auto-complete text field. Every constructor
 * assigns the default clear listener and then calls init, which places and tints the icon and
 * installs a touch listener. That listener either runs the current OnClearListener or opens the
 * suggestion drop-down. hideClearButton and showClearButton remove and restore the icon, and taps
 * are ignored while it is hidden. Gaining focus also refilters the suggestions against the current
 * text.
 */
package fenteza.transport.app.ui.views;

import adep.mobile.transport.R;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Set to true after each clear from the touch listener; nothing in this class sets it back to
     * false.
     */
    boolean justCleared = false;
    private OnClearListener onClearListener;
    /**
     * Assigned by every constructor before init, so a tap on the icon has a listener until
     * setOnClearListener replaces it.
     */
    private OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            ClearableAutoCompleteTextView.this.setText("");
        }
    };

    /**
     * Also sizes the tap target, since the touch listener measures this drawable's intrinsic width
     * in from the right padding.
     */
    public Drawable imgClearButton ;

    public interface OnClearListener {
        void onClear();
    }

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        this.onClearListener = this.defaultClearListener;
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.onClearListener = this.defaultClearListener;
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.onClearListener = this.defaultClearListener;
        init();
    }

    void init(){

        imgClearButton = getResources().getDrawable(R.drawable.ic_content_clear);

        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
        // SRC_ATOP paints the color over the icon's opaque pixels only, so its shape stays while
        // its color changes. The call above fills just the right-hand slot, so the loop tints only
        // this icon; a drawable passed to setImgClearButton later is not tinted here.
        int color=getResources().getColor(R.color.whitedGrey);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Drawable[] drawables = this.getCompoundDrawables();

        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }

        this.setOnTouchListener(new OnTouchListener() {

            /**
             * A tap released over the right-hand clear icon clears the text;
             * any other tap opens the drop-down. The event is never consumed.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final AutoCompleteTextView et = ClearableAutoCompleteTextView.this;

                // Slot 2 is the right-hand drawable; after hideClearButton it is null and taps
                // pass through untouched.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // A tap counts as on the icon when it lands within one icon width left of the
                // right padding: with width 400, right padding 16 and a 48-pixel icon, any x above
                // 336 clears.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - imgClearButton.getIntrinsicWidth()) {
                    onClearListener.onClear();
                    justCleared = true;
                } else {
                    try {
                        // showDropDown may throw; failures are ignored.
                        showDropDown();
                    } catch (Exception e) {
                        // Do nothing.
                    }
                }
                return false;
            }
        });
    }


    /**
     * Only stores the drawable; it appears after the next showClearButton call and sets the width
     * of the tap target.
     */
    public void setImgClearButton(Drawable imgClearButton) {
        this.imgClearButton = imgClearButton;
    }

    public void setOnClearListener(final OnClearListener listener) {
        this.onClearListener = listener;
    }

    public void hideClearButton(){
        setCompoundDrawables(null, null, null, null);

    }

    public void showClearButton(){
        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        try {
            // The suggestion list is filtered again each time the view gains focus.
            if (focused) {
                if (getText() != null) {
                    super.onFocusChanged(focused, direction, previouslyFocusedRect);
                    performFiltering(getText(), 0);
                }
            } else {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }
}
