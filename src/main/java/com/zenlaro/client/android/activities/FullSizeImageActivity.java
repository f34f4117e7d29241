/*
 * Full-screen viewer for an image previously saved in internal storage under tempImageName.
 * onCreate decodes the file, downscaled by a whole-number factor when its longer side exceeds 1000
 * pixels, and centres it through an image matrix; if nothing could be loaded it shows an alert.
 * onTouch moves that matrix: one finger drags, two fingers pinch-zoom about their midpoint, and
 * two taps within tapTimeout close the screen, with FullSizeTapHandler ending the tap window. The
 * bitmap is recycled whenever the screen closes.
 */
package com.zenlaro.client.android.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridelin.util.ImageHeaders;
import com.bridelin.util.ImageLimits;
import com.zenlaro.client.android.app.BaseActivity;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.zenlaro.client.android.util.io.InternalFileStore;
import com.zenlaro.client.android.util.timer.MessageTimerTask;

import java.util.Timer;

public class FullSizeImageActivity extends BaseActivity implements View.OnTouchListener {

    private MessageTimerTask tapTask;
    private Timer tapTimer;
    /**
     * Milliseconds after a tap during which a second tap counts as a double tap; the timer then
     * posts double_tap_timeout.
     */
    private final long tapTimeout = 200;

    private ImageView imageView;
    private LinearLayout imageLayout;
    /**
     * Touch modes: idle between gestures, drag while one finger is down, zoom once a second finger
     * is far enough from the first.
     */
    private final int idleMode = 0;
    private final int dragMode = 1;
    private final int zoomMode = 2;
    private final int maxImageDimension = 1000;
    /**
     * Package-visible so FullSizeTapHandler can clear it when the tap window runs out; true means
     * one tap has been seen and a second would close the screen.
     */
    boolean tapPending = false;

    private final Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix at the start of a gesture. Each move rebuilds imageMatrix from it,
     * so offsets and scales do not pile up from one event to the next.
     */
    private final Matrix savedMatrix = new Matrix();
    private int touchMode = idleMode;
    private Bitmap bitmap = null;

    private final PointF startPoint = new PointF();
    private final PointF midPoint = new PointF();
    private float oldDistance = 1f;

    /**
     * Internal-storage file name read in onCreate when the launching intent sets
     * fullSizeImageStored.
     */
    public static String tempImageName = "FullSizeImageTemp.jpg";

    private final Handler tapHandler = new FullSizeTapHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.movelet_image_screen_fullsize_imageview);

        imageView = (ImageView) findViewById(R.id.FullSizeImageView);
        imageLayout = (LinearLayout) findViewById(R.id.FullSizeImageViewLayout);

        Bundle extras = getIntent().getExtras();
        byte[] bytes = null;
        // Without the fullSizeImageStored extra no file is read, bytes stays null and the alert
        // below is shown.
        boolean fullSizeImageStored = extras.getBoolean("fullSizeImageStored");
        if (fullSizeImageStored) {
            bytes = InternalFileStore.readFile(getBaseContext(), tempImageName);
        }
        if (bytes != null) {
            try {
                // Get the dimensions of the bitmap
                ImageLimits imageLimits = ImageHeaders.readImageSize(bytes);
                // Determine how much to scale down the image
                int dimension = imageLimits.width > imageLimits.height ? imageLimits.width : imageLimits.height;
                // Integer division gives a whole factor: a longer side of 2500 gives 2, 1999 gives
                // 1, and 1000 or less is never scaled.
                int scaleFactor = ((dimension <= maxImageDimension) ? 1 : (dimension / maxImageDimension));
                bitmap = BitmapCodec.decodeRgb565(bytes, scaleFactor);
                imageView.setImageBitmap(bitmap);
                imageView.setOnTouchListener(this);
                imageMatrix.set(savedMatrix);
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                // Centres the bitmap: on a 1080-pixel-wide screen an 800-pixel bitmap gets an x
                // offset of (1080 - 800) / 2 = 140; a bitmap larger than the screen gets a
                // negative offset.
                int xOffset = (screenWidth - bitmapWidth) / 2;
                int yOffset = (screenHeight - bitmapHeight) / 2;
                imageMatrix.postTranslate(xOffset, yOffset);
                imageView.setImageMatrix(imageMatrix);
            } catch (OutOfMemoryError e) {
                ClientProxy.showMemoryAlert("Image data too large.", this);
                System.gc();
            } catch (Exception e) { bytes = null; }
        }
        if (bytes != null)
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Image could not be loaded!");
        alertDialogBuilder.setMessage("Press OK to return.");
        alertDialogBuilder.setPositiveButton("OK", new DialogDismissListener(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_MASK drops the pointer index bits, so second-finger down and up events match the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = dragMode;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // Zoom starts only when the fingers are more than 10 pixels apart. A tiny starting
                // distance would make the later newDistance / oldDistance ratio jump wildly.
                if (oldDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    float x = event.getX(0) + event.getX(1);
                    float y = event.getY(0) + event.getY(1);
                    midPoint.set(x / 2, y / 2);
                    touchMode = zoomMode;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Second tap: after a drag or no move it closes the screen, releasing the layout
                // and bitmap first; after a zoom it only ends the tap window.
                if (tapPending) {
                    switch (touchMode) {
                        case idleMode:
                        case dragMode:
                            imageLayout.removeAllViewsInLayout();
                            imageLayout.invalidate();
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            finish();
                            break;
                        case zoomMode:
                            tapPending = false;
                            break;
                    }
                } else if (touchMode != zoomMode) {
                    tapTask = new MessageTimerTask(tapHandler, R.id.double_tap_timeout);
                    tapTimer = new Timer();
                    tapTimer.schedule(tapTask, tapTimeout);
                    tapPending = true;
                } else {
                    tapPending = false;
                }
                // Every release returns to idle, so a pinch that drops to one finger neither drags
                // nor zooms until a new touch begins.
                touchMode = idleMode;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == dragMode) {
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                } else if (touchMode == zoomMode) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Scale is relative to the distance at gesture start: fingers moving from
                        // 100 to 150 pixels apart scale the saved matrix by 1.5 about the original
                        // midpoint.
                        float scale = (newDistance / oldDistance);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        // The matrix is reapplied on every event, and returning true keeps the view receiving the
        // rest of the gesture.
        imageView.setImageMatrix(imageMatrix);
        return true;
    }

    /** Determine the space between the first two fingers */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDestroy() {
        // Frees the view tree and bitmap even when the screen closes without a double tap or key
        // press.
        imageLayout.removeAllViewsInLayout();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back and Enter both close the viewer, releasing the bitmap first; any other key is
        // reported as unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) ||
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            imageLayout.removeAllViewsInLayout();
            imageLayout.invalidate();
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            finish();
            result = true;
        }
        return result;
    }


} // class FullSizeImageActivity
