package com.zenlaro.client.android.ui.imagemenu;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Image menu (screen types 7 and 13): a tap on an option selects it, a second tap reselects it. */
@RunWith(RobolectricTestRunner.class)
public class ImageMenuViewTest {

    private final List<String> events = new ArrayList<>();

    private static Bitmap bitmap(int size) {
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    private static void tap(ImageMenuView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapSelectsTheHitOptionAndReportsAReselect() {
        ArrayList<ImageMenuOption> options = new ArrayList<>();
        // positions are per mille of the base image: centres at (50,50) and (150,150), diameter 20
        options.add(new ImageMenuOption(bitmap(20), bitmap(20), 250, 250, 0, 3, false));
        options.add(new ImageMenuOption(bitmap(20), bitmap(20), 750, 750, 0, 4, false));
        ImageMenuView view = new ImageMenuView(RuntimeEnvironment.getApplication(), bitmap(200), options,
                new ImageMenuListener() {
                    public void onOptionSelected(ImageMenuOption option) { events.add("selected " + option.index); }
                    public void onOptionReselected(ImageMenuOption option) { events.add("reselected " + option.index); }
                });

        tap(view, 100, 100);   // between the options: no hit
        tap(view, 52, 48);
        tap(view, 52, 48);
        tap(view, 150, 155);

        assertEquals(List.of("selected 3", "reselected 3", "selected 4"), events);
        assertEquals(4, view.getCurrentSelectedIndex());
    }

    @Test
    public void optionsSortByRowThenLeftToRight() {
        ArrayList<ImageMenuOption> options = new ArrayList<>();
        options.add(new ImageMenuOption(bitmap(20), bitmap(20), 100, 600, 0, 1, false));
        options.add(new ImageMenuOption(bitmap(20), bitmap(20), 500, 200, 0, 2, false));
        options.add(new ImageMenuOption(bitmap(20), bitmap(20), 300, 200, 0, 3, false));

        Collections.sort(options, new YThenXComparator());

        assertEquals(List.of(3, 2, 1), List.of(options.get(0).index, options.get(1).index, options.get(2).index));
    }

    @Test
    public void aFinishedDragDoesNotMoveTheImageAgainOnTheNextDraw() {
        ArrayList<ImageMenuOption> options = new ArrayList<>();
        // centre at (100,100) of the 400 px base image, diameter 10
        options.add(new ImageMenuOption(bitmap(10), bitmap(10), 250, 250, 0, 5, false));
        DraggableImageMenuView view = new DraggableImageMenuView(RuntimeEnvironment.getApplication(), bitmap(400),
                options, new ImageMenuListener() {
                    public void onOptionSelected(ImageMenuOption option) { events.add("selected " + option.index); }
                    public void onOptionReselected(ImageMenuOption option) { events.add("reselected " + option.index); }
                });
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        Canvas canvas = new Canvas(bitmap(200));
        long now = SystemClock.uptimeMillis();

        // drag 10 px to the left, then two draws
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 140, 150, 0));
        view.draw(canvas);
        view.draw(canvas);
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 90, 100, 0));

        assertEquals(List.of("selected 5"), events);
    }
}
