package com.zenlaro.client.android.ui.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrappingLayoutTest {

    private static WrappingLayout layoutWithContent(int contentHeight) {
        WrappingLayout layout = new WrappingLayout(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumHeight(contentHeight);
        layout.addView(content);
        return layout;
    }

    @Test
    public void aWrapCheckWrapsAndTheCheckAfterItMarksTheWrapDone() {
        WrappingLayout layout = layoutWithContent(40);
        layout.maxHeight = 100;

        layout.applyWrap();
        assertFalse(layout.wrapDone);
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, layout.getLayoutParams().height);

        layout.applyWrap();
        assertTrue(layout.wrapDone);

        // a size change after the wrap starts the next round with a new wrap
        layout.applyWrap();
        assertFalse(layout.wrapDone);
    }

    @Test
    public void contentTallerThanTheMaximumGetsTheFallbackHeight() {
        WrappingLayout layout = layoutWithContent(300);
        layout.maxHeight = 100;
        layout.fallbackHeight = 80;

        layout.applyWrap();
        assertEquals(80, layout.getLayoutParams().height);
    }
}
