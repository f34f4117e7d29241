/*
 * Builds a table indexed by density bucket value minus one. Each entry holds the switch case
 * ImageResources uses for that bucket, and entries never set stay 0.
 */
package com.zenlaro.client.android.platform;

import com.zenlaro.client.android.ui.util.DensityBucket;

// maps each density bucket to the case used when choosing icon sizes
final class ScreenSizeMap {
    /**
     * The table length equals the number of bucket values. This assumes the constants run from 1
     * to that count.
     */
    static final int[] ordinalMap = new int[DensityBucket.getValues().length];

    static{
        // Each entry is set in its own try block. If a constant is missing at link time, only that
        // entry stays 0. MDPI and XXXHDPI receive 6 and 7.
        try{ordinalMap[DensityBucket.LDPI-1] = 1;}catch(NoSuchFieldError ex){ }
        try{ordinalMap[DensityBucket.HDPI-1] = 2;}catch(NoSuchFieldError ex){ }
        try{ordinalMap[DensityBucket.TVDPI-1] = 3;}catch(NoSuchFieldError ex){ }
        try{ordinalMap[DensityBucket.XHDPI-1] = 4;}catch(NoSuchFieldError ex){ }
        try{ordinalMap[DensityBucket.XXHDPI-1] = 5;}catch(NoSuchFieldError ex){ }
        try{ordinalMap[DensityBucket.MDPI-1] = 6;}catch(NoSuchFieldError ex){ }
        try{ordinalMap[DensityBucket.XXXHDPI-1] = 7;}catch(NoSuchFieldError ex){ }
    }
}
