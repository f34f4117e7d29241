package com.zenlaro.client.android.ui.util;

/**
 * The display density buckets, numbered from 1 (ldpi) to 7 (xxxhdpi). Each bucket has the names
 * its callers use: the size names DisplayUtils returns and the Android dpi names.
 */
public final class DensityBucket {
    public static final int LOW = 1, LDPI = 1;
    public static final int MEDIUM = 2, MDPI = 2;
    /**
     * Between mdpi and hdpi, such as tvdpi (1.33).
     */
    public static final int MEDIUM_HIGH = 3, TV = 3, TVDPI = 3;
    public static final int HIGH = 4, HDPI = 4;
    public static final int EXTRA_HIGH = 5, XHIGH = 5, XHDPI = 5;
    public static final int EXTRA_EXTRA_HIGH = 6, XXHIGH = 6, XXHDPI = 6;
    public static final int XXXHDPI = 7;

    private DensityBucket() {
    }

    public static int[] getValues() {
        return new int[] {LDPI, MDPI, TVDPI, HDPI, XHDPI, XXHDPI, XXXHDPI};
    }
}
