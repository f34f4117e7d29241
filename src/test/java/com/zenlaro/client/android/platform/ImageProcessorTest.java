package com.zenlaro.client.android.platform;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.bridelin.util.ImageLimits;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {

    @Test
    public void anImageSquarerThanItsLimitIsFittedByHeightAndPaddedToTheLimit() throws Exception {
        byte[] png = BitmapCodec.toPngBytes(Bitmap.createBitmap(1000, 900, Bitmap.Config.ARGB_8888));
        Bitmap fitted = (Bitmap) new ImageProcessor(RuntimeEnvironment.getApplication())
                .decodeObject(png, new ImageLimits(400, 200, -1));
        assertEquals(400, fitted.getWidth());
        assertEquals(200, fitted.getHeight());
    }
}
