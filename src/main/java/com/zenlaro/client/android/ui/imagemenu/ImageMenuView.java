/*
 * An ImageView form of the image menu: the base image and the option bitmaps are composed into an
 * overlay bitmap, which is set as the view's image. Options are selected when the finger lifts,
 * with no dragging or offset. Hit tests use view coordinates directly as overlay pixels.
 * setOptions recomputes the positions, redraws the overlay and sets it as the image again.
 */
package com.zenlaro.client.android.ui.imagemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenlaro.client.android.ui.frame.FrameRenderer;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;

import java.util.ArrayList;

public final class ImageMenuView extends ImageView implements View.OnTouchListener {

    public Bitmap baseBitmap;
    public Bitmap overlayBitmap;

    private ImageMenuListener listener;
    private ArrayList<ImageMenuOption> options;

    public Canvas canvas;

    public ImageMenuView(Context context, Bitmap aBitmap, ArrayList<ImageMenuOption> options, ImageMenuListener listener) {
        super(context);

        this.listener = listener;
        this.options = options;
        this.baseBitmap = aBitmap;
        // Canvas needs a mutable bitmap, so the placeholder from BitmapCodec must be mutable; it
        // has the base image's size.
        overlayBitmap = BitmapCodec.createPlaceholder(getContext(), baseBitmap.getWidth(), baseBitmap.getHeight());
        canvas = new Canvas(overlayBitmap);
        drawOptions(aBitmap, options);
        // Set after drawOptions so that the first display already shows the composed menu.
        setImageBitmap(overlayBitmap);
        setOnTouchListener(this);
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

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Unlike setOptions and the draggable view, this uses the bitmap height as the diameter, so a
     * non-square option gets a different hit radius here than after setOptions.
     */
    private void drawOptions(Bitmap aBitmap, ArrayList<ImageMenuOption> options) {
        Paint tmpPaint = new Paint();
        canvas.drawBitmap(aBitmap, new Matrix(), tmpPaint);

        // convert option positions to pixel offsets on the base bitmap and draw them
        for (ImageMenuOption tmpOption : options) {
            Bitmap btm = tmpOption.getBitmap();
            int xPos = FrameRenderer.computeOffset(tmpOption.xPos, baseBitmap.getWidth(), btm.getWidth());
            int yPos = FrameRenderer.computeOffset(tmpOption.yPos, baseBitmap.getHeight(), btm.getHeight());
            tmpOption.xPos = xPos;
            tmpOption.yPos = yPos;
            tmpOption.setCenter(xPos + btm.getWidth() / 2, yPos + btm.getHeight() / 2);
            tmpOption.diameter = btm.getHeight();
            canvas.drawBitmap(btm, xPos, yPos, tmpPaint);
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


    @Override

    public final boolean onTouch(View v, android.view.MotionEvent event) {

        // Only the finger lift selects; down and move are ignored, yet still consumed by the final
        // return true.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (ImageMenuOption tmpOption : options) {
                if (tmpOption.isHit(event.getX(), event.getY())) {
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
        }
        return true;
    }

    public final void setOptions(ArrayList<ImageMenuOption> options) {
        // Writes the converted positions back as drawOptions does, so the new options must still
        // hold unconverted positions.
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


        Paint paint = new Paint();
        Paint ePaint = new Paint();
        ePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR wipes the overlay to transparent before the base image and the option bitmaps are
        // drawn again.
        canvas.drawPaint(ePaint);

        canvas.drawBitmap(baseBitmap, new Matrix(), paint);


        for (ImageMenuOption tmpOption : this.options) {
            Bitmap btm = tmpOption.getBitmap();
            canvas.drawBitmap(btm, tmpOption.xPos, tmpOption.yPos, paint);
        }
        // Sets the same bitmap as the image again, then invalidates so that the view redraws.
        setImageBitmap(overlayBitmap);
        invalidate();
    }
}
