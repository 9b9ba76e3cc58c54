/*
 * Draws a wrapped drawable scaled to cover this drawable's bounds with its aspect ratio kept and
 * centred, and cuts off what overflows. onBoundsChange works out the wrapped drawable's larger,
 * off-centre bounds, and draw clips to this drawable's own bounds before drawing it. Alpha, colour
 * filter and opacity go straight to the wrapped drawable.
 */
package fenvedex.tools.vacationcountdown;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

// Draws a drawable scaled to cover the bounds, centred, the overflow cut off
public class CenterCropDrawable extends Drawable {
    private final Drawable target;

    public CenterCropDrawable(Drawable target) {
        this.target = target;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = target.getIntrinsicWidth(), height = target.getIntrinsicHeight();
        // A drawable without an intrinsic size (the base Drawable reports -1) has no aspect ratio
        // to keep, so it is stretched to the bounds instead.
        if (width <= 0 || height <= 0) {
            target.setBounds(bounds);
            return;
        }
        // The larger ratio makes both sides cover the bounds. For example, a 100x50 image in
        // bounds 0,0,9,16 gives scale max(0.09, 0.32) = 0.32 and a 32x16 size. With centre (4, 8),
        // the image gets the bounds -12,0,20,16.
        float scale = Math.max((float) bounds.width() / width, (float) bounds.height() / height);
        int scaledWidth = Math.round(width * scale), scaledHeight = Math.round(height * scale);
        int left = bounds.centerX() - scaledWidth / 2, top = bounds.centerY() - scaledHeight / 2;
        target.setBounds(left, top, left + scaledWidth, top + scaledHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the clip from reaching anything drawn later on the same canvas.
        canvas.save();
        canvas.clipRect(getBounds());
        target.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        target.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        target.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return target.getOpacity();
    }
}
