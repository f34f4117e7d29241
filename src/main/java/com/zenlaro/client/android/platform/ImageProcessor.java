/*
 * Converts images between encoded bytes, Android Bitmaps and packed RGB buffers that use three
 * bytes per pixel in row order. decodeObject decodes an image and fits it to a size limit, and
 * parseHeader reads only its dimensions. applyMask scales and pads an image onto an exact-size
 * canvas and re-encodes it in its source format. compress, transform and encodeRange move between
 * Bitmaps and packed RGB, and readValue builds a solid or transparent canvas. For encoding, format
 * code 0 means JPEG and 2 means PNG. Intermediate bitmaps are recycled once their pixels have been
 * copied or encoded.
 */
package com.zenlaro.client.android.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bridelin.zenlaro.client.codec.ByteCodec;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.util.ImageHeaders;
import com.bridelin.util.ImageLimits;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.zenlaro.client.android.util.bitmap.BitmapResult;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

public class ImageProcessor implements ByteCodec
{
    private final static String LOG_TAG = ImageProcessor.class.getSimpleName();
    private Context context;

    public ImageProcessor(Context context)
    {
        this.context = context;
    }


    /**
     * Check for all constraints, which may exist. Return a resized image or a null pointer.
     */
    @Override
    public final Object decodeObject(byte[] imageBinary,
                                     ImageLimits maxSize) throws Exception
    {
        Bitmap imageObject = null;
        BitmapResult decoding;
        // A null limit becomes Byte.MIN_VALUE, so it falls to decode type 2 along with every
        // quality other than 0 and 1.
        byte priority = maxSize != null ? maxSize.quality : Byte.MIN_VALUE;
        switch (priority)
        {
            case 0:
                decoding = BitmapUtils.decodeWithType(imageBinary, 0);
                break;
            case 1:
                decoding = BitmapUtils.decodeWithType(imageBinary, 1);
                break;
            default:
                decoding = BitmapUtils.decodeWithType(imageBinary, 2);
                break;
        }
        // Code 0 is a successful decode, and codes 4 and 5 throw. Any other code returns null.
        switch (decoding.resultCode)
        {
            case 0:
                imageObject = decoding.bitmap;
                // A 0x0 limit, or the NO_LIMIT instance itself, returns the decoded bitmap
                // unscaled and unpadded. NO_LIMIT is compared by reference, so an equal but
                // separate object does not count.
                if (maxSize != null && maxSize.width == 0 && maxSize.height == 0)
                {
                    break;
                }
                if (maxSize != null && maxSize == CustomizationApplier.NO_LIMIT)
                {
                    break;
                }
                // first resize target image (W or H) to the given limit (save aspect ratio)
                ImageLimits given = new ImageLimits(imageObject.getWidth(), imageObject.getHeight(), imageBinary.length);
                if (given.exceeds(maxSize))
                {
                    int newWidth = maxSize.width;
                    int newHeight = maxSize.height;
                    // A square image takes both limits directly, so 500x500 into 400x200 becomes
                    // 400x200 without keeping its ratio.
                    if (given.width == given.height)
                    {
                        newWidth = maxSize.width;
                        newHeight = maxSize.height;
                    }
                    else if ((long) imageObject.getWidth() * maxSize.height > (long) maxSize.width * imageObject.getHeight())
                    {
                        newWidth = maxSize.width;
                        // The side that is longer for its limit takes the limit and the other side
                        // scales with truncation. For example, 1000x333 into 400x200 gives scale 0.4
                        // and height 133, while 1000x900 takes height 200 and width 222.
                        float scale = ((float) newWidth) / ((float) imageObject.getWidth());
                        newHeight = (int) (imageObject.getHeight() * scale);
                    }
                    else
                    {
                        newHeight = maxSize.height;
                        float scale = ((float) newHeight) / ((float) imageObject.getHeight());
                        newWidth = (int) (imageObject.getWidth() * scale);
                    }
                    Bitmap newImage = Bitmap.createScaledBitmap(imageObject,newWidth,newHeight, true);
                    // createScaledBitmap can return the same object when the size is unchanged, so
                    // the source is recycled only when a new bitmap was made.
                    if (newImage != imageObject)
                        imageObject.recycle();
                    imageObject = BitmapUtils.padToSize(maxSize, newImage);
                }
                else
                {
                    imageObject = BitmapUtils.padToSize(maxSize, decoding.bitmap);
                }
                break;
            case 4:
                throw new Exception("Imagedata is empty");
            case 5:
                throw new Exception("Imagedata is corrupt");
            default:
                // we have no imageObject with Bitmap decoding failed
                break;
        }

        return imageObject;
    }


    @Override
    public final int[] parseHeader(byte[] imageBinary) throws Exception
    {
        Bitmap.Config bitMapConfig = Bitmap.Config.ARGB_8888;
        int[] imageSize = null;

        // decode only the image header
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitMapConfig;
        options.inSampleSize = 1;
        // this line only for header inspection (for getting correct image size!)
        options.inJustDecodeBounds = true;
        // Null input returns null instead of an array. For data BitmapFactory cannot read,
        // outWidth and outHeight come back as -1.
        if (imageBinary != null)
        {
            BitmapFactory.decodeByteArray(imageBinary, 0, imageBinary.length, options);
            int width = options.outWidth;
            int height = options.outHeight;
            imageSize = new int[]{width, height};
        }
        return imageSize;
    }

    @Override
    public final byte[] compress(byte[] imagePNG) throws Exception 
    {
        final int headerAmount = 3;
        Bitmap image = BitmapCodec.decodeArgb8888(imagePNG, 1);
        int width = image.getWidth();
        int height = image.getHeight();
        int pixel;
        // Stores three bytes per pixel in row order and drops alpha. A 2x3 image gives 18 bytes,
        // and pixel 0x80FF0010 stores FF, 00, 10; the byte cast keeps only the low 8 bits of each
        // shift.
        byte[] imageData = new byte[headerAmount * width * height];
        int index = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                pixel = image.getPixel(x, y);
                imageData[index++] = (byte) (pixel >>> 16); // r
                imageData[index++] = (byte) (pixel >>> 8);  // g
                imageData[index++] = (byte) pixel;          // b
            }
        }
        return imageData;
    }

    @Override
    public final byte[] transform(byte[] imageData,
                                          int srcWidth,
                                          int srcHeight,
                                          int dstWidth,
                                          int dstHeight) throws Exception
    {
        Bitmap image;
        byte[] imageDataRGB = null;
        int index = 0;
        int pixel;
        int r, g, b;

        // imageData must hold at least 3*srcWidth*srcHeight bytes in R, G, B order, row by row.
        int[] pixels = new int[srcWidth * srcHeight];

        int offset24bbp = 0;
        for (int y = 0; y < srcHeight; y++)
        {
            for (int x = 0; x < srcWidth; x++)
            {
                // The & 0xFF is needed because Java bytes are signed. Byte 0xC8 reads as -56, and
                // without the mask its sign bits would overwrite the alpha and other channels.
                r = (imageData[offset24bbp++] & 0xFF) << 16;
                g = (imageData[offset24bbp++] & 0xFF) << 8;
                b = imageData[offset24bbp++] & 0xFF;

                // Alpha is forced to 0xFF, so every pixel is opaque.
                pixels[index++] = (0xFF << 24) | (r | g | b);
            }
        }
        Bitmap.Config bitMapConfig = Bitmap.Config.ARGB_8888;

        image = Bitmap.createBitmap(srcWidth, srcHeight, bitMapConfig);
        image.setPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        // Scales with filtering. The source is recycled right away because only the scaled copy is
        // read afterwards.
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, dstWidth, dstHeight, true);
        image.recycle();

        // encode result image vector to byte[]
        imageDataRGB = new byte[3 * scaledImage.getWidth() * scaledImage.getHeight()];
        index = 0;
        for (int y = 0; y < scaledImage.getHeight(); y++)
        {
            for (int x = 0; x < scaledImage.getWidth(); x++)
            {
                pixel = scaledImage.getPixel(x, y);
                imageDataRGB[index++] = ((byte) ((pixel >> 16) & 0xFF));
                imageDataRGB[index++] = ((byte) ((pixel >> 8) & 0xFF));
                imageDataRGB[index++] = ((byte) (pixel & 0xFF));
            }
        }

        return imageDataRGB;
    }

    @Override
    public final byte[] applyMask(byte[] imageData,
                                  int targetWidth,
                                  int targetHeight,
                                  boolean maintainAspect) throws Exception
    {
        new StringBuilder("resizeImage() targetWidth=").append(targetWidth).append(", targetHeight=").append(targetHeight)
                .append(", enableScaling=").append(maintainAspect);
        // Types -1 and 1 skip all processing and return the input unchanged. A failed decode or an
        // empty encoding also returns the input unchanged.
        byte type = ImageHeaders.typeFromHeader(imageData);
        if (type != -1 && type != 1)
        {
            int DEF_DECODE_FORMAT = 2;
            int defaultTargetWidth = targetWidth;
            int defaultTargetHeight = targetHeight;
            BitmapResult decoding = BitmapUtils.decodeWithType(imageData, DEF_DECODE_FORMAT);
            Bitmap bitmap = decoding.bitmap;
            if (bitmap != null)
            {
                double bitmapWidth = bitmap.getWidth();
                double bitmapHeight = bitmap.getHeight();
                double newBitmapWidth = bitmapWidth;
                double newBitmapHeight = bitmapHeight;
                // first resize target image (W or H) to the given limit (save aspect ratio)
                if (maintainAspect && ((bitmapWidth != defaultTargetWidth) || (bitmapHeight != defaultTargetHeight)))
                {
                    // new default new width:
                    newBitmapWidth = defaultTargetWidth;
                    // new default new height:
                    newBitmapHeight = defaultTargetHeight;

                    double aspectRatio = bitmapWidth / bitmapHeight;
                    double calculatedHeight = newBitmapWidth / aspectRatio;
                    double calculatedWidth = newBitmapHeight * aspectRatio;

                    if (calculatedHeight != newBitmapHeight)
                    {
                        newBitmapWidth = calculatedWidth;
                        if (calculatedWidth > defaultTargetWidth)
                        {
                            // THERE IS NO ENOUGHT USABLE SPACE FOR IMAGE NOW, USE CALCULATED VALUES:
                            newBitmapWidth = defaultTargetWidth;
                            newBitmapHeight = calculatedHeight;
                        }
                    }
                    else
                    {
                        // Here calculatedHeight already equals the target height, so the full
                        // target size is kept.
                        newBitmapHeight = calculatedHeight;
                    }
                    new StringBuilder("resizeImage from origW=").append(bitmapWidth).append(", origHeight=").append(bitmapHeight)
                            .append(" to w=").append(newBitmapWidth).append(", h=").append(newBitmapHeight);

                    // The int casts truncate fractional sizes.
                    Bitmap newImage = Bitmap.createScaledBitmap(bitmap, (int) newBitmapWidth, (int) newBitmapHeight, true);
                    
                    if (newImage != bitmap)
                        bitmap.recycle();
                    bitmap = newImage;
                }
                
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                // The canvas is always exactly the target size, with the bitmap copied into its
                // top-left corner and any remaining columns and rows filled white. Without aspect
                // fitting, a larger bitmap is cropped at the right and bottom.
                Bitmap background = Bitmap.createBitmap(defaultTargetWidth, defaultTargetHeight, Bitmap.Config.ARGB_8888);
                int x;
                int y;
                int white = 0xffffffff;
                for (y = 0; y < defaultTargetHeight; y++)
                {
                    if (y < bitmapHeight)
                    {
                        for (x = 0; x < defaultTargetWidth; x++)
                        {
                            // if we run out of x (because of smaller width) fill rest with white:
                            if (x < bitmapWidth)
                                background.setPixel(x, y, bitmap.getPixel(x, y));
                            else
                                background.setPixel(x, y, white);
                        }
                    }
                    else
                    {
                        // if we run out of y (because of smaller height) fill whole rest of row with white:
                        for (x = 0; x < defaultTargetWidth; x++)
                        {
                            background.setPixel(x, y, white);
                        }

                    }
                }

                // encode result image to picture
                byte[] resultImageBinary = null;
                // The output keeps the source format: 2 becomes PNG and 0 becomes JPEG. Any other
                // type recycles both bitmaps and throws.
                if (type == 2) {
                    resultImageBinary = BitmapCodec.toPngBytes(background);
                } else if (type == 0) {
                    resultImageBinary = BitmapCodec.toJpegBytes(background);
                } else {
                    if (bitmap != null)
                        bitmap.recycle();

                    if (background != null)
                        background.recycle();

                    throw new Exception("Target image format is not supported. Can only convert to PNG or JPG.");
                }

                if (bitmap != null)
                    bitmap.recycle();

                if (background != null)
                    background.recycle();

                // A null or empty encoding keeps the original input bytes as the result.
                if (resultImageBinary != null && resultImageBinary.length > 0)
                {
                    imageData = resultImageBinary;
                }
            }
        }
        return imageData;
    }

    @Override
    public final Object readValue(int width,
                                  int height,
                                  int defaultValue,
                                  byte imgFormat) throws Exception 
    {
        // The canvas uses ARGB_4444, so each channel is stored in 4 bits.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Object result = image;
        Canvas canvas = new Canvas(image);

        // A non-negative defaultValue fills the canvas with its RGB at full opacity, ignoring its
        // top byte. A negative value, including any color with the top alpha bit set such as
        // 0xFF0000FF, leaves the canvas fully transparent.
        if (defaultValue >= 0)
            canvas.drawColor(Color.rgb(Color.red(defaultValue), Color.green(defaultValue), Color.blue(defaultValue)));
        else
            canvas.drawColor(0x00000000);
        
        // Format -1 returns the Bitmap itself. Codes 0 and 2 return JPEG or PNG bytes and recycle
        // the bitmap, and any other code throws.
        if (imgFormat != -1)
        {
            byte[] encoded;
            switch (imgFormat)
            {
                case 0:
                    encoded = BitmapCodec.toJpegBytes(image);
                    break;
                case 2:
                    encoded = BitmapCodec.toPngBytes(image);
                    break;
                default:
                    if (image != null)
                        image.recycle();

                    throw new Exception("Target image format is not supported. Can only convert to PNG or JPG.");
            }
            if (image != null)
                image.recycle();

            result = encoded;
        }

        return result;
    }

    @Override
    public final byte[] encodeRange(byte[] imageData,
                                    int srcWidth,
                                    int srcHeight, byte dstFormat) throws Exception 
    {

        // Reads the same three-bytes-per-pixel RGB layout as transform and needs at least
        // 3*srcWidth*srcHeight input bytes.
        int[] pixels = new int[srcWidth * srcHeight];
        int r, g, b;
        int index = 0;
        int offset32bbp = 0;
        for (int y = 0; y < srcHeight; y++)
        {
            for (int x = 0; x < srcWidth; x++)
            {
                // mask to unsigned so high channel values do not spill into other channels
                r = (imageData[offset32bbp++] & 0xFF) << 16;
                g = (imageData[offset32bbp++] & 0xFF) << 8;
                b = imageData[offset32bbp++] & 0xFF;

                pixels[index++] = (0xFF << 24) | (r | g | b);
            }
        }

        Bitmap image = Bitmap.createBitmap(pixels, srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        if (image == null)
            throw new Exception("Error in renderImageToBinary() on creation of platform-specific Bitmap object.");


        byte[] resultImageBinary = null;
        // Code 0 encodes JPEG and 2 encodes PNG. Other codes recycle the bitmap and throw with the
        // code in the message.
        switch (dstFormat)
        {
            case 0:
                resultImageBinary = BitmapCodec.toJpegBytes(image);
                break;
            case 2:
                resultImageBinary = BitmapCodec.toPngBytes(image);
                break;
            default:
                if (image != null)
                    image.recycle();
                throw new Exception("Target image format: (" + dstFormat + ") is not supported. Can only convert to PNG or JPG.");
        }
        if (image != null)
            image.recycle();

        return resultImageBinary;
    }

}
