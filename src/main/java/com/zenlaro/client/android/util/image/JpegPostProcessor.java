package com.zenlaro.client.android.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridelin.util.ImageHeaders;
import com.bridelin.util.ImageLimits;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;

import java.io.File;
import java.io.FileInputStream;

public final class JpegPostProcessor {

    /**
     * Always the same name in the external cache directory, so every call returns the same path.
     * If getExternalCacheDir returns null, the File resolves "tempImage.jpg" relative to the
     * working directory.
     */
    public static File getTempImageFile(Context context) throws Exception {
        File outputDir = context.getExternalCacheDir();
        File outputFile = new File(outputDir, "tempImage.jpg");
        return outputFile;
    }

    public static String generateImageFileName() {
        // Seconds since the epoch, so names made within the same second collide; 1700000000123 ms
        // gives "1700000000.jpg".
        return System.currentTimeMillis() / 1000L + ".jpg";
    }

    /**
     * Returns re-encoded image bytes. Throws on a blank path, a missing or empty file, a type
     * other than PNG or JPEG, or an unreadable image size.
     */
    public static byte[] postProcessJpeg(String imagePath) throws Exception {
        File file = null;
        if (StringUtils2.isBlank(imagePath)) {
            throw new Exception("Post-Processing of JPEG image required proper filepath");
        } else {
            file = new File(imagePath);
        }
        if (!file.exists() || file.length() <= 0) {
            throw new Exception("Post-Processing of JPEG image cannot find image file with provided filepath: " + imagePath);
        }

        //File size in bytes
        int originalFileSize = (int) file.length();

        // first we detect what kind of file we have to deal with
        byte[] byteArray = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(byteArray);
        } catch (Exception e) {
            throw e;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        byte type = ImageHeaders.typeFromHeader(byteArray);

        // png (0) and jpeg (2) are supported!
        if (type != 2 && type != 0) {
            throw new Exception("Only jpeg and png files are supported in the ImageUpload screen: " + imagePath);
        }

        // first we decode all files to at most 2048x1536
        ImageLimits sizeLimits = ImageHeaders.readImageSize(byteArray);
        if (sizeLimits == null) {
            throw new Exception("Post-Processing of JPEG/PNG image: invalid image data provided: " + imagePath);
        }

        // these are the maximum sizes we can handle
        int imageObjectFieldLongerSideMaxValue = 2048;
        int imageObjectFieldShorterSideMaxValue = 1536;

        int longerSide, shorterSide;

        if (sizeLimits.width > sizeLimits.height) {
            //Deciding what we will use for comparison with set maximum lengths
            longerSide = sizeLimits.width;
            shorterSide = sizeLimits.height;
        } else {
            longerSide = sizeLimits.height;
            shorterSide = sizeLimits.width;
        }
        // A 4000x3000 image gives 4000 / 2048 ≈ 1.95, which is rounded to 2 below and decoded at
        // about 2000x1500.
        float downSampleModifyer = 1;
        //Initial downscale, approach is different depending on what needs changing (longer side or shorter side)
        if (longerSide > imageObjectFieldLongerSideMaxValue) {
            downSampleModifyer = ((float) longerSide / (float) imageObjectFieldLongerSideMaxValue);
        } else if (shorterSide > imageObjectFieldShorterSideMaxValue) {
            downSampleModifyer = ((float) shorterSide / (float) imageObjectFieldShorterSideMaxValue);
        }
        //Scaling by powers of 2 when downsamplemodifyer is between 1 and 5
        if (downSampleModifyer <= 1) {
            downSampleModifyer = 1;
        } else if (downSampleModifyer > 1 && downSampleModifyer <= 2.5) {
            downSampleModifyer = 2;
        } else if (downSampleModifyer > 2.5 && downSampleModifyer <= 5) {
            downSampleModifyer = 4;
        }
        Bitmap scaledBitmap = BitmapCodec.decodeRgb565(byteArray, (int) downSampleModifyer);
        Bitmap rotatedBitmap = BitmapCodec.applyExifRotation(imagePath, scaledBitmap);
        // now we compress it with quality 85
        byte[] jpegBytes = BitmapCodec.toJpegBytesWithQuality(rotatedBitmap, 85);
        scaledBitmap.recycle();

        // Hardcoded image size limit
        final float sizeLimitA = 768f;
        // 768 * 1000 = 768000 bytes.
        final int sizeLimitOfImage = (int) (sizeLimitA * 1000);
        //Checking if final size is bigger than the size limit
        if (jpegBytes.length > sizeLimitOfImage) {
            //Calculate downscaling when needed (whole-number ratio)
            float calculatedRatioDown = (float) (originalFileSize / sizeLimitOfImage);
            //Calculating require down scale
            float ratio;
            //A ratio of 1 is replaced by 2, the lowest downscale
            if (calculatedRatioDown != 1) {
                // Integer division on the original file size happens before the float cast;
                // 2000000 / 768000 gives 2.
                ratio = calculatedRatioDown;
            } else {
                ratio = 2f;
            }
            // The second pass decodes the JPEG bytes from the first pass, not the original file.
            Bitmap originalBitmap = BitmapCodec.decodeRgb565(jpegBytes, (int) ratio);
            rotatedBitmap = originalBitmap;
            // A PNG source comes out as PNG only when this second pass runs; otherwise the result
            // is always JPEG.
            switch (type) {
                case 0:
                    jpegBytes = BitmapCodec.toPngBytes(rotatedBitmap);
                    break;
                case 2:
                    jpegBytes = BitmapCodec.toJpegBytesWithQuality(rotatedBitmap, 85);
                    break;
            }
            originalBitmap.recycle();
        }
        return jpegBytes;
    }

}
