// Stand-in for SmoothProgressBar's (obfuscated) drawable: a bar segment sweeping across the bounds.
package fr.castorflex.android.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;

public class b_2 extends Drawable implements Animatable {
    private static final long PASS_MILLIS = 1500;
    final Paint paint = new Paint();
    private final Interpolator interpolator;
    private boolean running;
    private long startTime;
    /** Finishing: the bar stops at the end of the current pass. */
    public boolean l;
    /** Passes drawn since the start. */
    public int n;

    b_2(Interpolator interpolator) {
        this.interpolator = interpolator;
        paint.setColor(0xff33b5e5);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!running) return;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        int pass = (int) (elapsed / PASS_MILLIS);
        if (pass > n) {
            n = pass;
            if (l) {
                stop();
                return;
            }
        }
        Rect r = getBounds();
        float x = interpolator.getInterpolation((elapsed % PASS_MILLIS) / (float) PASS_MILLIS) * r.width();
        canvas.drawRect(r.left + x - r.width() / 3f, r.top, r.left + x, r.bottom, paint);
        invalidateSelf();
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        l = false;
        n = 0;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
