package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.ui.signature.SignatureView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The delivery movelet from the start: message, single choice, checklist, signature and text screens show and take their answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeliveryTest {

    @Test
    public void walksTheDeliveryScreens() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Field service (2)", "wait 2000"));
        nth(app.root(), "ListItem", new int[] {1}).performClick();
        app.play(List.of("wait 2000"));
        assertNotNull(app.find("Deliver the goods and have the receipt signed."));
        assertNotNull(app.find("Start"));
        app.play(List.of("tap OK", "wait 2000"));
        assertNotNull(app.find("Is the customer at the address?"));
        touch(app.find("Yes"));
        app.play(List.of("tap OK", "wait 2000"));
        assertNotNull(app.find("Check what was delivered"));
        touch(app.find("Pallets complete"));
        app.play(List.of("tap OK", "wait 2000"));
        assertNotNull(app.find("Customer signature"));
        sign(app);
        app.play(List.of("tap OK", "wait 2000"));
        assertNotNull(app.find("Anything to add?"));
        android.widget.EditText remark = (android.widget.EditText) byClass(app.root(), android.widget.EditText.class);
        remark.requestFocus();
        remark.setText("");
        app.play(List.of("type Left at the back door"));
        assertEquals("Left at the back door", remark.getText().toString());
    }

    /** A stroke on the signature pad. */
    static void sign(ScriptHost app) {
        View pad = byClass(app.root(), SignatureView.class);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 120, 40, 0));
    }

    /** A finger's tap on the view (its touch listeners run, as on a device). */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static View nth(View v, String description, int[] n) {
        if (description.contentEquals(String.valueOf(v.getContentDescription())) && n[0]-- == 0) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = nth(((ViewGroup) v).getChildAt(i), description, n);
            if (r != null) return r;
        }
        return null;
    }


    static View byClass(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = byClass(((ViewGroup) v).getChildAt(i), type);
            if (r != null) return r;
        }
        return null;
    }
}
