// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable (material-menu library, not served):
// a Drawable drawing three bars, an arrow or an X, morphing from bars to arrow by an offset.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        THIN(2);

        final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    public enum IconState {
        BURGER, ARROW, X
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    // 0 = bars, 1 = arrow
    private float progress;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.widthDp * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState state) {
        iconState = state;
        progress = state == IconState.ARROW ? 1 : 0;
        invalidateSelf();
    }

    /** Offset 0..2 for BURGER_ARROW: 0 and 2 are the bars, 1 is the arrow. */
    public void setTransformationOffset(AnimationState animationState, float offset) {
        // The animationState argument is ignored. The offset alone sets progress, folded back past
        // 1, so an offset of 1.5 draws the same as 0.5.
        progress = Math.max(0, Math.min(1, offset <= 1 ? offset : 2 - offset));
        iconState = progress == 1 ? IconState.ARROW : IconState.BURGER;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = size / 3f;
        float left = bounds.exactCenterX() - half;
        float right = bounds.exactCenterX() + half;
        float mid = bounds.exactCenterY();
        float gap = size / 4f;

        if (iconState == IconState.X) {
            canvas.drawLine(left, mid - half, right, mid + half, paint);
            canvas.drawLine(left, mid + half, right, mid - half, paint);
            return;
        }
        // the outer bars turn into the two halves of an arrow head pointing left
        float head = half * 0.8f;
        float endX = lerp(right, left + head, progress);
        canvas.drawLine(left, mid, right, mid, paint);
        canvas.drawLine(left, lerp(mid - gap, mid, progress), endX, lerp(mid - gap, mid - head, progress), paint);
        canvas.drawLine(left, lerp(mid + gap, mid, progress), endX, lerp(mid + gap, mid + head, progress), paint);
    }

    private static float lerp(float from, float to, float p) {
        return from + (to - from) * p;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
