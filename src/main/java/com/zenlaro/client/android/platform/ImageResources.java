/*
 * Supplies the platform's image size limits and stores the splash and push-icon images. The
 * constructor reads the display metrics and density bucket, uses ScreenSizeMap to turn the bucket
 * into a switch case, and fixes one regular and one double-size limit for each icon kind. Preview,
 * bitmap and maximum limits are fixed, and screen limits are read fresh on each call. Static
 * helpers save and load the splash and push icon from internal files, falling back to bundled
 * drawables. They also compute text sizes from a shared static scale factor.
 */
package com.zenlaro.client.android.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.util.io.InternalFileStore;
import com.bridelin.zenlaro.client.context.config.ValueAccessor;
import com.bridelin.util.DataUtils;
import com.bridelin.util.ImageLimits;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageResources implements ValueAccessor {

    private final Activity activity;

    /**
     * density is used only by the TVDPI branch, which scales sizes by the actual density.
     */
    private final float density;
    private final DisplayMetrics metrics;

    private static final String TAG = ImageResources.class.getSimpleName();


    /**
     * screenSize is a 1-based bucket value, since it is used as an index after subtracting one.
     */
    private final int screenSize;

    /**
     * previewSmall and previewLarge hold the same values. The third value here is 500 * 1024 =
     * 512000.
     */
    private final ImageLimits previewSmall = new ImageLimits(480, 800, 500 * 1024),
            previewLarge = new ImageLimits(480, 800, 500 * 1024),
            largeBitmap = new ImageLimits(1000, 1000, 500 * 1024),
            mediumBitmap = new ImageLimits(500, 500, 250 * 1024);

    /**
     * Each switch branch assigns every one of these final fields, which the compiler requires. A
     * new branch must set all fourteen.
     */
    private final ImageLimits toolbarIcon, toolbarIconLarge,
            thumbIcon, thumbIconLarge,
            listIcon, listIconLarge,
            menuIcon, menuIconLarge,
            badgeIcon, badgeIconLarge,
            statusIcon, statusIconLarge,
            markerIcon, markerIconLarge;

    public ImageResources(Activity activity) {
        this.activity = activity;
        this.metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        this.density = metrics.density;
        this.screenSize = DisplayUtils.getDensityBucket();

        // icon sizes per density bucket, see ScreenSizeMap
        switch (ScreenSizeMap.ordinalMap[screenSize - 1]) {
            // The fixed sizes equal the default sizes times a bucket scale: 0.75 here, 1.5 for
            // HDPI, 2 for XHDPI and 3 for XXHDPI. For example, the toolbar size is 32 × 0.75 = 24
            // here and 32 × 3 = 96 for XXHDPI. Each large variant is twice the regular one.
            case 1: // LDPI
                toolbarIcon = new ImageLimits(24, 24, 50 * 1024);
                toolbarIconLarge = new ImageLimits(48, 48, 50 * 1024);

                listIcon = new ImageLimits(24, 24, 50 * 1024);
                listIconLarge = new ImageLimits(48, 48, 50 * 1024);

                menuIcon = new ImageLimits(24, 24, 50 * 1024);
                menuIconLarge = new ImageLimits(48, 48, 50 * 1024);

                badgeIcon = new ImageLimits(15, 15, 50 * 1024);
                badgeIconLarge = new ImageLimits(30, 30, 50 * 1024);

                statusIcon = new ImageLimits(24, 24, 50 * 1024);
                statusIconLarge = new ImageLimits(48, 48, 50 * 1024);

                markerIcon = new ImageLimits(60, 60, 50 * 1024);
                markerIconLarge = new ImageLimits(120, 120, 50 * 1024);

                thumbIcon = new ImageLimits(36, 36, 50 * 1024);
                thumbIconLarge = new ImageLimits(72, 72, 50 * 1024);
                break;

            case 2: // HDPI
                toolbarIcon = new ImageLimits(48, 48, 50 * 1024);
                toolbarIconLarge = new ImageLimits(96, 96, 50 * 1024);

                listIcon = new ImageLimits(48, 48, 50 * 1024);
                listIconLarge = new ImageLimits(96, 96, 50 * 1024);

                menuIcon = new ImageLimits(48, 48, 50 * 1024);
                menuIconLarge = new ImageLimits(96, 96, 50 * 1024);

                badgeIcon = new ImageLimits(30, 30, 50 * 1024);
                badgeIconLarge = new ImageLimits(60, 60, 50 * 1024);

                statusIcon = new ImageLimits(48, 48, 50 * 1024);
                statusIconLarge = new ImageLimits(96, 96, 50 * 1024);

                markerIcon = new ImageLimits(120, 120, 50 * 1024);
                markerIconLarge = new ImageLimits(240, 240, 50 * 1024);

                thumbIcon = new ImageLimits(72, 72, 50 * 1024);
                thumbIconLarge = new ImageLimits(144, 144, 50 * 1024);
                break;

            // The default sizes are scaled by the real density and truncated. For example, density
            // 1.33 gives a toolbar size of (int) 42.56 = 42.
            case 3: // TVDPI
                toolbarIcon = new ImageLimits((int) (32f * density), (int) (32f * density), 50 * 1024);
                toolbarIconLarge = new ImageLimits((int) (64f * density), (int) (64f * density), 50 * 1024);

                listIcon = new ImageLimits((int) (32f * density), (int) (32f * density), 50 * 1024);
                listIconLarge = new ImageLimits((int) (64f * density), (int) (64f * density), 50 * 1024);

                menuIcon = new ImageLimits((int) (32f * density), (int) (32f * density), 50 * 1024);
                menuIconLarge = new ImageLimits((int) (64f * density), (int) (64f * density), 50 * 1024);

                badgeIcon = new ImageLimits((int) (20f * density), (int) (20f * density), 50 * 1024);
                badgeIconLarge = new ImageLimits((int) (40f * density), (int) (40f * density), 50 * 1024);

                statusIcon = new ImageLimits((int) (32f * density), (int) (32f * density), 50 * 1024);
                statusIconLarge = new ImageLimits((int) (64f * density), (int) (64f * density), 50 * 1024);

                markerIcon = new ImageLimits((int) (80f * density), (int) (80f * density), 50 * 1024);
                markerIconLarge = new ImageLimits((int) (160f * density), (int) (160f * density), 50 * 1024);

                thumbIcon = new ImageLimits((int) (48f * density), (int) (48f * density), 50 * 1024);
                thumbIconLarge = new ImageLimits((int) (96f * density), (int) (96f * density), 50 * 1024);
                break;

            case 4: // XHDPI
                toolbarIcon = new ImageLimits(64, 64, 50 * 1024);
                toolbarIconLarge = new ImageLimits(128, 128, 50 * 1024);

                listIcon = new ImageLimits(64, 64, 50 * 1024);
                listIconLarge = new ImageLimits(128, 128, 50 * 1024);

                menuIcon = new ImageLimits(64, 64, 50 * 1024);
                menuIconLarge = new ImageLimits(128, 128, 50 * 1024);

                badgeIcon = new ImageLimits(40, 40, 50 * 1024);
                badgeIconLarge = new ImageLimits(80, 80, 50 * 1024);

                statusIcon = new ImageLimits(64, 64, 50 * 1024);
                statusIconLarge = new ImageLimits(128, 128, 50 * 1024);

                markerIcon = new ImageLimits(160, 160, 50 * 1024);
                markerIconLarge = new ImageLimits(320, 320, 50 * 1024);

                thumbIcon = new ImageLimits(96, 96, 50 * 1024);
                thumbIconLarge = new ImageLimits(192, 192, 50 * 1024);
                break;

            case 5: // XXHDPI
                toolbarIcon = new ImageLimits(96, 96, 50 * 1024);
                toolbarIconLarge = new ImageLimits(192, 192, 50 * 1024);

                listIcon = new ImageLimits(96, 96, 50 * 1024);
                listIconLarge = new ImageLimits(192, 192, 50 * 1024);

                menuIcon = new ImageLimits(96, 96, 50 * 1024);
                menuIconLarge = new ImageLimits(192, 192, 50 * 1024);

                badgeIcon = new ImageLimits(60, 60, 50 * 1024);
                badgeIconLarge = new ImageLimits(120, 120, 50 * 1024);

                statusIcon = new ImageLimits(96, 96, 50 * 1024);
                statusIconLarge = new ImageLimits(192, 192, 50 * 1024);

                markerIcon = new ImageLimits(240, 240, 50 * 1024);
                markerIconLarge = new ImageLimits(480, 480, 50 * 1024);

                thumbIcon = new ImageLimits(144, 144, 50 * 1024);
                thumbIconLarge = new ImageLimits(288, 288, 50 * 1024);
                break;

            // The default branch handles MDPI (table value 6), XXXHDPI (value 7) and any unmapped
            // bucket, because the switch has no case for 6 or 7.
            default:
                toolbarIcon = new ImageLimits(32, 32, 50 * 1024);
                toolbarIconLarge = new ImageLimits(64, 64, 50 * 1024);

                listIcon = new ImageLimits(32, 32, 50 * 1024);
                listIconLarge = new ImageLimits(64, 64, 50 * 1024);

                menuIcon = new ImageLimits(32, 32, 50 * 1024);
                menuIconLarge = new ImageLimits(64, 64, 50 * 1024);

                badgeIcon = new ImageLimits(20, 20, 50 * 1024);
                badgeIconLarge = new ImageLimits(40, 40, 50 * 1024);

                statusIcon = new ImageLimits(32, 32, 50 * 1024);
                statusIconLarge = new ImageLimits(64, 64, 50 * 1024);

                markerIcon = new ImageLimits(80, 80, 50 * 1024);
                markerIconLarge = new ImageLimits(160, 160, 50 * 1024);

                thumbIcon = new ImageLimits(48, 48, 50 * 1024);
                thumbIconLarge = new ImageLimits(96, 96, 50 * 1024);

        }

    }

    /**
     * Copies a whole stream into a byte array in 1 KB chunks and closes both streams either way. A
     * null stream or a read error gives null, not a partial array.
     */
    private static byte[] readStream(final InputStream data) {
        byte[] result = null;
        if (data != null) {
            final byte[] buffer = new byte[1024];
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                int count;
                while ((count = data.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, count);
                }
                result = output.toByteArray();
            } catch (IOException e) {
                // leave result null
            } finally {
                try {
                    data.close();
                } catch (Exception ex) {
                    // never mind
                }
                try {
                    output.close();
                } catch (Exception ex) {
                    // never mind
                }
            }
        }
        return result;
    }

    @Override
    public final ImageLimits getMaxImageLimits() {
        // A fixed limit that does not depend on the display.
        return (new ImageLimits(4048, 4048, 5 * 1024 * 1024));
    }

    @Override
    public final ImageLimits getToolbarIconLargeLimits() {
        return toolbarIconLarge;
    }

    @Override
    public final ImageLimits getToolbarIconLimits() {
        return toolbarIcon;
    }

    @Override
    public final ImageLimits getThumbIconLargeLimits() {
        return thumbIconLarge;
    }

    @Override
    public final ImageLimits getThumbIconLimits() {
        return thumbIcon;
    }

    @Override
    public final ImageLimits getListIconLargeLimits() {
        return listIconLarge;
    }

    @Override
    public final ImageLimits getListIconLimits() {
        return listIcon;
    }

    @Override
    public final ImageLimits getMenuIconLargeLimits() {
        return menuIconLarge;
    }

    @Override
    public final ImageLimits getMenuIconLimits() {
        return menuIcon;
    }

    @Override
    public final ImageLimits getBadgeIconLargeLimits() {
        return badgeIconLarge;
    }

    @Override
    public final ImageLimits getBadgeIconLimits() {
        return badgeIcon;
    }

    /**
     * @param resourceId The number of the resource identifier
     * @return The bytes of the resource. null if resource does not exist.
     */
    @Override
    public final byte[] getImageResource(final short resourceId) {
        byte[] result;
        try {
            // The lookup looks for a drawable named "i" plus the number, so 42 becomes "i42". An
            // unknown name gives id 0, and opening id 0 throws Resources.NotFoundException. That
            // exception is caught, so the method returns null.
            final int resId = activity.getResources().getIdentifier("i" + resourceId, "drawable", activity.getPackageName()),
                    id = resId;
            result = ImageResources.readStream(activity.getResources().openRawResource(id));
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    @Override
    public final ImageLimits getPreviewSmallLimits() {
        return previewSmall;
    }

    @Override
    public final ImageLimits getPreviewLargeLimits() {
        return previewLarge;
    }

    @Override
    public final void setSplashImage(final byte[] data) throws Exception {
        if (data != null) {
            // Passing null deletes the stored file, so getSplashBitmap falls back to the bundled
            // splash.
            InternalFileStore.writeFile(activity, data, ImageResources.splashFileName);
        } else {
            activity.deleteFile(ImageResources.splashFileName);
        }
    }

    @Override
    public final void setPushIcon(final byte[] data) throws Exception {
        if (data != null) {
            // The push icon follows the same rule: null deletes the file, so getPushIconBitmap
            // falls back to its bundled drawable.
            InternalFileStore.writeFile(activity, data, ImageResources.pushIconFileName);
        } else {
            activity.deleteFile(ImageResources.pushIconFileName);
        }
    }

    @Override
    public final ImageLimits getScreenLimits() {

        // The metrics are read again on each call, so the result follows the current display size
        // rather than the one seen in the constructor. The third value is -1.
        activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);

        ImageLimits imageLimits = new ImageLimits(metrics.widthPixels, metrics.heightPixels, -1);

        return imageLimits;
    }

    @Override
    public final ImageLimits getMarkerIconLargeLimits() {
        return markerIconLarge;
    }

    @Override
    public final ImageLimits getMarkerIconLimits() {
        return markerIcon;
    }

    @Override
    public final ImageLimits getLargeBitmapLimits() {
        return largeBitmap;
    }

    @Override
    public final ImageLimits getMediumBitmapLimits() {
        return mediumBitmap;
    }

    /** Keeps the shown screen's splash bitmap as the next start's splash; no bitmap keeps the stored one. */
    public static void saveSplashImage(final Object image) {
        // Anything other than a Bitmap, and any failure while writing, leaves the stored file
        // unchanged. The file is written through ClientProxy's host.
        if (image instanceof Bitmap) {
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                ((Bitmap) image).compress(Bitmap.CompressFormat.PNG, 100, out);
                InternalFileStore.writeFile(com.zenlaro.client.android.app.ClientProxy.getInstance().host, out.toByteArray(), splashFileName);
            } catch (Exception e) {
                ;
            }
        }
    }

    public static Bitmap getSplashBitmap(final Context context) {
        Bitmap result;
        try {
            final byte[] data = InternalFileStore.readFile(context, splashFileName);
            // A missing or empty file is turned into an exception to reach the bundled fallback.
            // Bytes that cannot be decoded make decodeByteArray return null, and that null is
            // returned without the fallback.
            if (DataUtils.isEmpty(data)) {
                throw new Exception();
            } else {
                result = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception ex) {
            result = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash);
        }
        return result;
    }

    public static Bitmap getPushIconBitmap(final Context context) {
        Bitmap result;
        try {
            final byte[] data = InternalFileStore.readFile(context, pushIconFileName);
            // This uses the same fallback rule as the splash, with drawable i99 as the bundled
            // image.
            if (DataUtils.isEmpty(data)) {
                throw new Exception();
            } else {
                result = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception ex) {
            result = BitmapFactory.decodeResource(context.getResources(), R.drawable.i99);
        }
        return result;
    }

    /**
     * scaleFactor is shared by all instances and callers. setScaleFactor changes every later text
     * size.
     */
    private static double scaleFactor = 1;
    /**
     * These file names are public and not final. Reassigning one redirects every later save, load
     * and delete of that image.
     */
    public static String splashFileName = new String("splash.png");
    public static String pushIconFileName = new String("pushIcon.png");

    public static float getTextSize(byte size) {
        float result;
        // Size codes map as follows: 0 → 12, 2 → 16, 3 → 18, and any other code, including 1, →
        // 14. Each is multiplied by scaleFactor, so code 2 with scale 1.5 gives 24.
        switch (size) {
            case 0:
                result = (float) (12 * scaleFactor);
                break;
            case 2:
                result = (float) (16 * scaleFactor);
                break;
            case 3:
                result = (float) (18 * scaleFactor);
                break;
            default:
                result = (float) (14 * scaleFactor);
        }
        return result;
    }

    public static void setScaleFactor(double scale) {
        scaleFactor = scale;
    }

}
