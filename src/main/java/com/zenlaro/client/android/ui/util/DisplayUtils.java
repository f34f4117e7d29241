/*
 * Converts between pixels and density-independent units, classifies screen density and
 * orientation, and locks the activity orientation, all through the host activity and display
 * metrics held by ClientProxy. Every method that reads the host activity falls back to a fixed
 * answer when it is null: MEDIUM density, PORTRAIT orientation, auto-rotate on, or no change.
 * lockOrientation combines the other checks. An explicit "Landscape" or "Portrait" path wins, then
 * the system auto-rotate setting, then the requested orientation.
 */
package com.zenlaro.client.android.ui.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.model.ScreenOrientation;

public class DisplayUtils {

    private static String TAG = DisplayUtils.class.getSimpleName();

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px    A value in px (pixels) unit. Which we need to convert into dp
     * @return A float value to represent dp equivalent to px value
     */
    public static float pxToDp(final float px) {
        // Divides by densityDpi/160, so at 320 dpi the factor is 2 and 30 px become 15 dp; at 160
        // dpi values pass unchanged.
        return px / (ClientProxy.getInstance().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return to represent px equivalent to dp depending on device density, at least 1
     */
    public static float dpToPx(final float dp) {
        final float res = dp * (ClientProxy.getInstance().getDisplayMetrics().densityDpi / 160f);
        final float out;
        // Results below 1 are raised to 1, so a tiny or zero dp value still gives a visible pixel:
        // at 160 dpi, 0.3 dp becomes 1 px, not 0.3. Negative inputs also become 1.
        if (res < 1) {
            out = 1;
        } else {
            out = res;
        }
        return out;
    }

    public static IntPair scaleSize(final int width, final int height, final float factor) {
        // The cast truncates toward zero, so 101 scaled by 0.5 gives 50, not 51.
        final int width1 = (int) (width * factor);
        final int height1 = (int) (height * factor);
        return new IntPair(width1, height1);
    }

    public static int getDensityBucket() {
        final Activity activity = ClientProxy.getInstance().host;
        final int out;
        // Without a host activity the density cannot be read, so MEDIUM is assumed.
        if (activity == null) {
            out = DensityBucket.MEDIUM;
        } else {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final float density = displayMetrics.density;
            // Exact matches are used for 0.75, 1 and 1.5, with ranges between them: 1.75 falls in
            // (1.5, 2] and gives EXTRA_HIGH, while any density below 1 other than 0.75, such as
            // 0.9, reaches the final else and reads as MEDIUM.
            if (density == 0.75f) {
                out = DensityBucket.LOW;
            } else if (density == 1f) {
                out = DensityBucket.MEDIUM;
            } else if (density > 1f && density < 1.5f) {
                out = DensityBucket.MEDIUM_HIGH;
            } else if (density == 1.5f) {
                out = DensityBucket.HIGH;
            } else if (density > 1.5f && density <= 2f) {
                out = DensityBucket.EXTRA_HIGH;
            } else if (density > 2f) {
                out = DensityBucket.EXTRA_EXTRA_HIGH;
            } else {
                out = DensityBucket.MEDIUM;
            }
        }
        return out;
    }

    public static ScreenOrientation getScreenOrientation() {
        final DisplayMetrics dm = new DisplayMetrics();
        final Activity activity = ClientProxy.getInstance().host;
        final ScreenOrientation out;
        if (activity == null) {
            out = ScreenOrientation.PORTRAIT;
        } else {
            activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            final int width = dm.widthPixels;
            final int height = dm.heightPixels;
            switch (activity.getWindow().getWindowManager().getDefaultDisplay().getRotation()) {

                // For a sideways rotation the pixel sizes still decide; a square display gives
                // LANDSCAPE here but PORTRAIT in the upright branch below.
                case Surface.ROTATION_90:
                case Surface.ROTATION_270: {
                    out = (height > width ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE);
                    break;
                }
                case Surface.ROTATION_180:
                case Surface.ROTATION_0: {
                    out = (width > height ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT);
                    break;
                }
                // Only a rotation value outside the four constants consults the resource
                // configuration, where undefined is treated as portrait.
                default: {
                    switch (activity.getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            out = ScreenOrientation.LANDSCAPE;
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                        case Configuration.ORIENTATION_UNDEFINED:
                        default:
                            out = ScreenOrientation.PORTRAIT;
                    }
                }
            }
        }
        return out;
    }

    public static boolean isAutoRotateEnabled() {
        final Activity activity = ClientProxy.getInstance().host;
        final boolean rotate;
        if (activity == null) {
            // No host activity counts as auto-rotate enabled.
            rotate = true;
        } else {
            // A missing setting reads as 0, so auto-rotate counts as off.
            final int autoRotate = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            rotate = (autoRotate == 1);
        }
        return rotate;
    }

    public static void lockOrientation(
            final String gsTypePath,
            final ScreenOrientation orientationToChange) {
        final AbstractMainActivity activity = ClientProxy.getInstance().host;
        try {
            if (activity != null) {
                ClientProxy clientProxy = ClientProxy.getInstance();
                final boolean autoRotate = DisplayUtils.isAutoRotateEnabled();
                // The path strings are checked before auto-rotate, so a fixed orientation is
                // applied even when the user allows rotation; each still follows the sensor within
                // that orientation.
                if (StringUtils2.equalsNullSafe(gsTypePath, "Landscape")) {
                    clientProxy.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else if (StringUtils2.equalsNullSafe(gsTypePath, "Portrait")) {
                    clientProxy.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (autoRotate) {
                    clientProxy.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (orientationToChange.equals(ScreenOrientation.PORTRAIT)) {
                    clientProxy.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (orientationToChange.equals(ScreenOrientation.LANDSCAPE)) {
                    clientProxy.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } catch (final Exception exc) {
            // silent
        }
    }

}
