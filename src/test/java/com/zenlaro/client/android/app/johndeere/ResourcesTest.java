package com.zenlaro.client.android.app.johndeere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenlaro.client.android.ui.commons.listtile.ListTileView;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tileLayoutInflatesWithTheViewsTheCodeCasts() {
        ListTileView tile = new ListTileView(context);
        assertNotNull(tile.icon);
        assertNotNull(tile.text);
        assertNotNull(tile.subText);
        assertNotNull(tile.separator);
    }

    @Test
    public void placeholderDrawableDecodesAsBitmap() {
        Bitmap placeholder = BitmapCodec.createPlaceholder(context, 10, 20);
        assertEquals(10, placeholder.getWidth());
        assertEquals(20, placeholder.getHeight());
    }
}
