package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButtonItem;
import com.zenlaro.client.android.ui.imagemenu.ImageMenuView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The image menus (type 7: a tap on an option of the picture, then OK; 13: a tap goes on) and the image with text (18: its icon button) answer, and the answers reach the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImageMenuTest {

    @Test
    public void tappedOptionAndImageButtonReachTheServer() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 21]");
        app.play(List.of("tap Pictures (1)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
        assertNotNull(app.find("Tap the damaged part"));
        // Type 7: the option "Front" sits at 250/1000 of the picture's width and height; OK goes on.
        tap(app, 4);
        app.play(List.of("wait 2000", "tap OK", "wait 2000"));
        // Type 13: a tap on "Dent" (the picture's centre) goes on by itself.
        assertNotNull(app.find("Tap the kind of damage"));
        tap(app, 2);
        app.play(List.of("wait 2000"));
        assertNotNull(app.find("The machine"));
        ScriptHost.first(app.root(), IconButtonItem.class).performClick();
        app.play(List.of("wait 3000"));
        String received = app.syncReceived();
        assertTrue(received, received.contains("reply set: movelet 21"));
        // a type 7 answer goes up with its key alone
        assertTrue(received, received.contains("answer 1: key=front value=\n"));
        assertFalse(received, received.contains("key=rear"));
        assertTrue(received, received.contains("answer 1: key=dent value=500\u00a4500\u00a4Dent"));
        assertTrue(received, received.contains("key=img value=Handle with care"));
    }

    @Test
    public void colouredIconButtonWithoutIconShowsItsNormalColour() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        IconButtonItem item = new IconButtonItem(app.activity(), false, (byte) 1, null, true);
        // a style other than 0 draws the colours normal, focused and pressed
        item.applyDrawables(null, (byte) 1, new int[] { Color.RED, Color.GREEN, Color.BLUE }, "Call", Color2.BLACK, true);
        View button = ((ViewGroup) item.getChildAt(0)).getChildAt(0);
        ShapeDrawable normal = (ShapeDrawable) ((StateListDrawable) button.getBackground()).getStateDrawable(0);
        assertEquals(Color.RED, normal.getPaint().getColor());
    }

    private static void tap(ScriptHost app, int part) {
        ImageMenuView menu = ScriptHost.first(app.root(), ImageMenuView.class);
        long now = SystemClock.uptimeMillis();
        menu.onTouch(menu, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                menu.baseBitmap.getWidth() / (float) part, menu.baseBitmap.getHeight() / (float) part, 0));
    }
}
