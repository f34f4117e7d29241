package com.zenlaro.client.android.platform;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeRendererTest {

    private static String decode(byte[] png) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    @Test
    public void rendersBarcodesThatDecodeBackToTheText() throws Exception {
        BarcodeRenderer renderer = new BarcodeRenderer(RuntimeEnvironment.getApplication());
        // Arguments in the order MelEnvironment.buildBytes hands them on: type, format, text, mm, mm, placement.
        assertEquals("ZEN-4711", decode(renderer.createBarcodeImage("code128", "png", "ZEN-4711", 60, 20, "bottom")));
        assertEquals("order 17", decode(renderer.createBarcodeImage("qr", "png", "order 17", 30, 30, "")));
    }

    @Test
    public void unknownTypeGivesNoImage() {
        assertEquals(0, new BarcodeRenderer(RuntimeEnvironment.getApplication())
                .createBarcodeImage("nosuchcode", "png", "x", 30, 30, "").length);
    }
}
