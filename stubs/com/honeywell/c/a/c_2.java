// Stand-in for the scanner SDK's scan view: a frame layout with a hint text, a scan window and result listeners.
package com.honeywell.c.a;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.barcode.g;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 extends FrameLayout {
    /** Plays a click when a result arrives. */
    public boolean b = true;
    /** Shows the hint text while the view is started. */
    public boolean showHint = true;

    private final List<com.honeywell.c.d> listeners = new CopyOnWriteArrayList<>();
    private final TextView hint;
    private g windowMode = g.a;
    private Rect window;
    private int frameWidth;
    private int frameHeight;

    public c_2(Context context) {
        super(context);
        hint = new TextView(context);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** Started by the scanner. */
    public void d() {
        hint.setVisibility(showHint ? VISIBLE : GONE);
    }

    /** Stopped by the scanner. */
    protected void e() {
        hint.setVisibility(GONE);
    }

    /** A luminance frame of width x height, one byte a pixel. */
    protected void a(byte[] data, int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** Called by the scanner: stops the view. */
    public final void stop() {
        e();
    }

    /** Called by the scanner with each frame. */
    public final void frame(byte[] data, int width, int height) {
        a(data, width, height);
    }

    /** The barcodes decoded from the last frame. */
    public void a(com.honeywell.barcode.c_2[] results) {
        if (results.length > 0) {
            hint.setText(results[0].a);
            if (b) {
                playSoundEffect(SoundEffectConstants.CLICK);
            }
        }
    }

    /** Resets the scan window to the whole view. */
    public void a() {
        window = null;
    }

    public void a(a_2 listener) {
        addResultListener(listener);
    }

    public void b(a_2 listener) {
        removeResultListener(listener);
    }

    public void addResultListener(com.honeywell.c.d listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeResultListener(com.honeywell.c.d listener) {
        listeners.remove(listener);
    }

    public List<com.honeywell.c.d> getResultListeners() {
        return listeners;
    }

    public void setWindowMode$782f898e(g mode) {
        windowMode = mode;
    }

    public void setWindow(Rect rect) {
        window = rect;
    }

    public void setText(String text) {
        hint.setText(text);
    }

    public void setTextColor(int color) {
        hint.setTextColor(color);
    }

    /** The scan window in the coordinates of the last frame, or null when the whole frame is scanned. */
    public Rect b(int width, int height) {
        if (windowMode != g.b || window == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float sx = (float) width / getWidth();
        float sy = (float) height / getHeight();
        return new Rect((int) (window.left * sx), (int) (window.top * sy), (int) (window.right * sx),
                (int) (window.bottom * sy));
    }
}
