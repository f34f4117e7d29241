/*
 * A custom view that composes the menu once into an off-screen overlay bitmap, the base image with
 * each option's bitmap drawn on top, and draws that overlay at a scroll offset. A touch-down
 * hit-tests the options in overlay coordinates and reports a new selection or a reselection to an
 * ImageMenuListener. A touch-move stores a drag delta, which the next onDraw applies within the
 * limits set by edgeMargin. Setting centering together with scrollX and scrollY before a redraw
 * instead scrolls so that this point is centered, clamped to the image edges. After recycle,
 * onDraw draws nothing.
 */
package com.zenlaro.client.android.ui.imagemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenlaro.client.android.ui.frame.FrameRenderer;

import java.util.ArrayList;

final public class DraggableImageMenuView extends View implements View.OnTouchListener {

    /**
     * The point to center, in base-bitmap pixels, used only in centering mode; onDraw overwrites
     * it with the resulting top-left scroll position.
     */
    public float scrollX = 0;
    public float scrollY = 0;
    /**
     * One-shot flag: the next onDraw centers instead of dragging, then resets it to false.
     */
    public boolean centering = false;
    /**
     * The slack by which a drag may move the overlay past the view edges; when it is 0, the
     * offsets must stay strictly between the view size minus the bitmap size and 0.
     */
    int edgeMargin;
    private final Display display;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;
    private Canvas canvas;
    private ImageMenuListener listener;
    private ArrayList<ImageMenuOption> options;
    private final Paint paint = new Paint();
    /**
     * The last raw screen position of the touch, from which each move's delta is taken.
     */
    private float currX = 0;
    private float currY = 0;
    /**
     * Where the overlay's top-left corner is drawn; touch points are shifted by this amount to get
     * overlay coordinates.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * The drag movement since the last draw; onDraw applies it and resets it to 0.
     */
    private float deltaX = 0;
    private float deltaY = 0;

    public DraggableImageMenuView(Context activity, Bitmap aBitmap, ArrayList<ImageMenuOption> options, ImageMenuListener listener) {
        super(activity);
        display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.baseBitmap = aBitmap;
        // The overlay matches the base image's size; ARGB_4444 uses half the memory of ARGB_8888
        // at lower color depth.
        overlayBitmap = Bitmap.createBitmap(aBitmap.getWidth(), aBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(overlayBitmap);
        this.options = options;
        // drawOptions needs canvas and baseBitmap, so it must come after both have been set.
        drawOptions(aBitmap, options);
        setOnTouchListener(this);
        this.listener = listener;
    }

    public final Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public final void recycle() {
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * Returns the index of the first selected option, or 1 when none is selected.
     */
    public final int getCurrentSelectedIndex() {
        for (ImageMenuOption tmpOption : options) {
            if (tmpOption.selected) {
                return tmpOption.index;
            }
        }
        return 1;
    }

    /**
     * Converts each stored option position with computeOffset, writes the pixel result back into
     * the option, and sets its hit circle at the bitmap's center with the bitmap width as
     * diameter. Because of this write-back, a second pass would feed pixel values into
     * computeOffset again.
     */
    private void drawOptions(Bitmap aBitmap, ArrayList<ImageMenuOption> options) {
        Paint tmpPaint = new Paint();
        canvas.drawBitmap(aBitmap, new Matrix(), tmpPaint);

        for (ImageMenuOption tmpOption : options) {
            Bitmap btm = tmpOption.getBitmap();
            int xPos = FrameRenderer.computeOffset(tmpOption.xPos, baseBitmap.getWidth(), btm.getWidth());
            int yPos = FrameRenderer.computeOffset(tmpOption.yPos, baseBitmap.getHeight(), btm.getHeight());
            tmpOption.xPos = xPos;
            tmpOption.yPos = yPos;
            tmpOption.setCenter(xPos + btm.getWidth() / 2, yPos + btm.getHeight() / 2);
            tmpOption.diameter = btm.getWidth();
            canvas.drawBitmap(btm, xPos, yPos, tmpPaint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified or AT_MOST spec falls back to the display size.
        int width = measureDimension(widthMeasureSpec, display.getWidth());
        int height = measureDimension(heightMeasureSpec, display.getHeight());

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY returns the given size, AT_MOST the smaller of the limit and the display size, and
     * UNSPECIFIED the display size; for example, AT_MOST 500 on a 720-wide display gives 500.
     */
    private static int measureDimension(int measureSpec, int maxMeasureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return measureSize;
        } else {
            int result = maxMeasureSpec;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(maxMeasureSpec, measureSize);
            }
            return result;
        }
    }

    /**
     * Replaces the options and recomputes their pixel positions and hit circles as drawOptions
     * does, then wipes the overlay and redraws the base image and the option bitmaps before
     * invalidating.
     */
    public final void setOptions(ArrayList<ImageMenuOption> options) {
        this.options = options;

        for (ImageMenuOption tmpOption : this.options) {
            Bitmap btm = tmpOption.getBitmap();
            int xPos = FrameRenderer.computeOffset(tmpOption.xPos, baseBitmap.getWidth(), btm.getWidth());
            int yPos = FrameRenderer.computeOffset(tmpOption.yPos, baseBitmap.getHeight(), btm.getHeight());
            tmpOption.xPos = xPos;
            tmpOption.yPos = yPos;
            tmpOption.setCenter(xPos + btm.getWidth() / 2, yPos + btm.getHeight() / 2);
            tmpOption.diameter = btm.getWidth();
        }

        Paint ePaint = new Paint();
        // CLEAR turns every pixel transparent, so no option from an earlier position or state
        // shows through.
        ePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(ePaint);

        // The redraw reads baseBitmap, so setOptions must not be called after recycle.
        canvas.drawBitmap(baseBitmap, new Matrix(), paint);

        for (ImageMenuOption tmpOption : this.options) {
            // getBitmap picks the selected or unselected image, so a selection made in onTouch
            // shows in the overlay only after a redraw like this one.
            Bitmap btm = tmpOption.getBitmap();
            canvas.drawBitmap(btm, tmpOption.xPos, tmpOption.yPos, paint);
        }
        invalidate();
    }

    @Override

    protected final void onDraw(Canvas paramCanvas) {
        if (overlayBitmap != null) {
            if (!centering) {
                // apply the drag delta only while the bitmap stays within the edge margin
                if (edgeMargin > offsetX + deltaX && offsetX + deltaX > getMeasuredWidth() - overlayBitmap.getWidth() - edgeMargin) {
                    offsetX += deltaX;
                }
                if (edgeMargin > offsetY + deltaY && offsetY + deltaY > getMeasuredHeight() - overlayBitmap.getHeight() - edgeMargin) {
                    offsetY += deltaY;
                }

                paramCanvas.drawBitmap(overlayBitmap, offsetX, offsetY, paint);
                // Clearing the deltas means one move event shifts the overlay only once, even when
                // the view is redrawn for other reasons.
                deltaX = 0;
                deltaY = 0;

            } else {
                // scroll so that (scrollX, scrollY) is centered, clamped to the bitmap edges
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                boolean centeredX = false;
                boolean centeredY = false;

                // Near the left edge the scroll snaps to 1, not 0, and skips the half-width shift;
                // for example, with w 800, scrollX 300 becomes 1 and offsetX -1.
                if (scrollX < w / 2) {
                    centeredX = true;
                    scrollX = 1;
                }
                // Near the right edge the image's right side is aligned with the view's; for
                // example, with a base 2000 wide and w 800, scrollX 1700 becomes 1200 and offsetX
                // -1200.
                if (scrollX > baseBitmap.getWidth() - w / 2) {
                    centeredX = true;
                    scrollX = baseBitmap.getWidth() - w;
                }

                if (scrollY < h / 2) {
                    centeredY = true;
                    scrollY = 1;
                }
                // Unlike the horizontal case, an image shorter than the view always scrolls to 1
                // vertically, whatever scrollY was.
                if (baseBitmap.getHeight() < h) {
                    centeredY = true;
                    scrollY = 1;
                } else if (scrollY > baseBitmap.getHeight() - h / 2) {
                    centeredY = true;
                    scrollY = baseBitmap.getHeight() - h;
                }

                // Otherwise the point is shifted back by half the view so that it lands in the
                // center; for example, scrollX 1000 with w 800 gives 600.
                if (!centeredX) {
                    scrollX -= w / 2;
                }
                if (!centeredY) {
                    scrollY -= h / 2;
                }

                // Storing the result as the offset means later drags and hit tests start from the
                // centered position.
                offsetX = -scrollX;
                offsetY = -scrollY;
                paramCanvas.drawBitmap(overlayBitmap, offsetX, offsetY, paint);
            }
            // Reset after either branch, so centering lasts for exactly one draw.
            centering = false;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // The raw position is saved on down so that the first move measures from where the touch
        // began.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currX = event.getRawX();
            currY = event.getRawY();

            for (ImageMenuOption tmpOption : options) {

                // The first option whose circle contains the shifted touch point wins.
                if (tmpOption.isHit(event.getX() - offsetX, event.getY() - offsetY)) {
                    // Tapping the already selected option only reports a reselection and leaves
                    // every flag as it was.
                    if (tmpOption.selected) {
                        listener.onOptionReselected(tmpOption);
                        return true;
                    }
                    // All flags are cleared first, so at most one option ends up selected.
                    for (ImageMenuOption tmpOption2 : options) {
                        tmpOption2.selected = false;
                    }
                    tmpOption.selected = true;
                    listener.onOptionSelected(tmpOption);
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float tmpX = event.getRawX();
            float tmpY = event.getRawY();

            // The delta is taken in screen coordinates between consecutive move events and held
            // until the next draw.
            deltaX = tmpX - currX;
            deltaY = tmpY - currY;

            currX = tmpX;
            currY = tmpY;

            invalidate();

        }
        // Every touch event is consumed, including up and cancel, so the view's own click and
        // long-click handling never runs.
        return true;
    }
}
