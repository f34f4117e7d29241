/*
 * Hosts one SurfaceView whose holder drives the shared CameraManager2 instance. The constructor
 * configures the camera with the given capture modes and quality. Surface creation starts the
 * preview on the holder, and surface destruction stops the preview and releases the camera.
 * Measuring copies the manager's current preview size into previewSize. onLayout then either
 * stretches the surface over the whole display, when the manager reports a matching preview, or
 * centres it horizontally at a width derived from that size.
 */
package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenlaro.client.android.camera.CameraManager2;
import com.zenlaro.client.android.ui.util.DisplayUtils;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private final Context context;
    /**
     * True only after configure returned true; it stays false when configure throws, and
     * surfaceDestroyed sets it back to false once the camera is released.
     */
    public boolean initialized = false;
    private final SurfaceHolder surfaceHolder;
    private Camera.Size previewSize;
    private final SurfaceView surfaceView;
    private final String tag = CameraPreview.class.getSimpleName();

    public CameraPreview(Context context, String[] captureModes, String[] quality) {
        super(context);
        this.context = context;
        surfaceView = new SurfaceView(context);
        // The surface view becomes child index 0, which onLayout depends on when it calls
        // getChildAt(0).
        addView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Registering this view as the callback ties preview start and stop to the surface
        // lifetime; without it no preview would ever start.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(3);
        try {
            // Any exception from configure is logged and swallowed, so construction never fails
            // and initialized keeps its false default.
            initialized = CameraManager2.getInstance().configure(this.context, captureModes, quality);
        } catch (Exception exception) {
            Log.e(tag, Log.getStackTraceString(exception));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("SURFACE", (new StringBuilder("surfaceCreated() holder=")).append(holder).toString());
        CameraManager2.getInstance().startPreview(holder);
    }

    public SurfaceHolder getHolder() {
        return surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("SURFACE", "surfaceDestroyed()");
        CameraManager2.getInstance().stopPreview();
        // The preview is stopped before the camera is released, and initialized is cleared
        // afterwards to reflect the released camera.
        CameraManager2.getInstance().release();
        initialized = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.i("SURFACE", (new StringBuilder("onSurfaceChanged format=")).append(format).append(" width=").append(w).append(" height=").append(h).toString());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // previewSize is cached here for onLayout, which runs after measuring; the measured size
        // itself ignores it and just follows the parent's constraints through resolveSize.
        previewSize = CameraManager2.getInstance().previewSize;
        Log.i("SURFACE", (new StringBuilder("onMeasure surfaceViewSize=")).append(previewSize).toString());
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        Log.i("SURFACE", (new StringBuilder("onMeasure setMeasuredDimension() width=")).append(width).append(" height=").append(height).toString());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        Log.i("SURFACE", (new StringBuilder("onMeasure onLayout() changed=")).append(changed).append(" l=").append(l).append(" t=").append(t).append(" r=").append(r).append(" b=").append(b).toString());
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        if (CameraManager2.getInstance().isPreviewMatching()) {
            // In the matching case the child gets the full default display size rather than this
            // view's own bounds.
            child.layout(0, 0, display.getWidth(), display.getHeight());
        } else {
            int width = r - l;
            int height = b - t;
            // Example: bounds 1280x720 with a 640x480 preview give aspectRation 720 / 480 = 1.5;
            // if scaleSize returns a horizontal of 960, widthOffset is (1280 - 960) / 2 = 160 and
            // the child spans 160 to 1120.
            float aspectRation = (float) height / (float) previewSize.height;
            int widthOffset = (width - DisplayUtils.scaleSize(previewSize.width, previewSize.height, aspectRation).horizontal) / 2;
            child.layout(widthOffset, 0, width - widthOffset, height);
        }
    }

}
