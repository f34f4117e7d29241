/*
 * Draws the overlay above the camera preview: on every draw it recomputes the framing rectangle
 * and stores it in the CameraManager2 singleton's framingRect, darkens the four bands outside it,
 * outlines it with two-pixel bars and, in capture mode, draws the four corners of a centred target
 * mark. The frame and target use frameColor, or capturingFrameColor while capturing is set. Both
 * setters only store a flag; a redraw has to be requested separately for the change to show.
 */
package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.camera.CameraManager2;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

/*
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the target sign inside it.
 */
public final class CameraSurfaceBorder extends View {

    /**
     * Picks the frame and target colour in onDraw.
     */
    private boolean capturing = false;
    /**
     * When false, onDraw skips the target mark and draws only mask and frame.
     */
    private boolean captureMode = true;
    private final Paint paint = new Paint();
    private final int maskColor;
    private final int frameColor;
    private final int capturingFrameColor;

    public CameraSurfaceBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maskColor = ViewUtils.getColor(context, R.color.viewfinder_mask);
        this.frameColor = ViewUtils.getColor(context, R.color.viewfinder_frame);
        this.capturingFrameColor = ViewUtils.getColor(context, R.color.viewfinder_frame_capturing);
    }

    // declared as field to avoid object creation
    private final Rect frame = new Rect();

    @Override
    public final void onDraw(Canvas canvas) {
        CameraManager2 manager = CameraManager2.getInstance();
        // When the preview matches the screen, the frame covers the whole screen with no side
        // margins.
        if (manager.isPreviewMatching()) {
            manager.framingRect = new Rect(0, 0, manager.screenSize.horizontal, manager.screenSize.vertical);
        } else {
            // Width of the co_flash drawable as read by BitmapUtils; the side margins below are
            // kept at least this wide.
            int flashWidth = BitmapUtils.readImageBounds(manager.context, R.drawable.co_flash).width;

            // ratio scales the preview height to the screen height, e.g. 720 / 480 = 1.5, and
            // preSize is the preview size scaled by it; half the difference to the screen width is
            // the side margin.
            float ratio = (float) manager.screenSize.vertical / (float) manager.previewSize.height;
            IntPair preSize = DisplayUtils.scaleSize(manager.previewSize.width, manager.previewSize.height, ratio);
            // Example: on a 1280-wide screen with preSize.horizontal 960 the margin is 160; if
            // flashWidth is 200 this branch insets both sides by 200, giving left 200 and right
            // 1080.
            if ((manager.screenSize.horizontal - preSize.horizontal) / 2 < flashWidth) {
                int left = flashWidth;
                int top = 0;
                int right = manager.screenSize.horizontal - flashWidth;
                int bottom = manager.screenSize.vertical;
                manager.framingRect = new Rect(left, top, right, bottom);
                StringBuilder logStringBuilder = new StringBuilder();
                logStringBuilder.append("Calculated framing rect (x, y, width, height): ");
                logStringBuilder.append(left).append(", ").append(top).append(", ").append(right).append(", ").append(bottom);
            } else {
                // Otherwise the frame is centred on the scaled preview: a margin of 160 gives left
                // 160 and right 1120.
                int left = ((manager.screenSize.horizontal - preSize.horizontal) / 2);
                int top = 0;
                int right = manager.screenSize.horizontal - left;
                int bottom = manager.screenSize.vertical;
                manager.framingRect = new Rect(left, top, right, bottom);
                StringBuilder logStringBuilder = new StringBuilder();
                logStringBuilder.append("Calculated framing rect (x, y, width, height): ");
                logStringBuilder.append(left).append(", ").append(top).append(", ").append(right).append(", ").append(bottom);
            }
        }

        Rect fr = manager.framingRect;
        // The mask uses the canvas size, while the frame came from screenSize.
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        this.paint.setColor(maskColor);
        // Rect right and bottom are exclusive, so with the +1 offsets the top, left, right and
        // bottom bands cover everything except columns fr.left to fr.right and rows fr.top to
        // fr.bottom.
        this.frame.set(0, 0, width, fr.top);
        canvas.drawRect(frame, this.paint);
        this.frame.set(0, fr.top, fr.left, fr.bottom + 1);
        canvas.drawRect(frame, this.paint);
        this.frame.set(fr.right + 1, fr.top, width, fr.bottom + 1);
        canvas.drawRect(frame, this.paint);
        this.frame.set(0, fr.bottom + 1, width, height);
        canvas.drawRect(frame, this.paint);

        // Draw a viewfinder frame, and adjust the color depending on whether we are currently taking a picture
        if (this.capturing) {
            this.paint.setColor(this.capturingFrameColor);
        } else {
            this.paint.setColor(this.frameColor);
        }
        // Each bar is two pixels thick: top rows fr.top and fr.top+1, left columns fr.left and
        // fr.left+1, right columns fr.right-1 and fr.right, bottom rows fr.bottom-1 and fr.bottom.
        frame.set(fr.left, fr.top, fr.right + 1, fr.top + 2);
        canvas.drawRect(frame, this.paint);
        frame.set(fr.left, fr.top + 2, fr.left + 2, fr.bottom - 1);
        canvas.drawRect(frame, this.paint);
        frame.set(fr.right - 1, fr.top, fr.right + 1, fr.bottom - 1);
        canvas.drawRect(frame, this.paint);
        frame.set(fr.left, fr.bottom - 1, fr.right + 1, fr.bottom + 1);
        canvas.drawRect(frame, this.paint);

        // The target mark keeps the frame colour set just above.
        if (this.captureMode) {
            // Draw the viewfinder mark or "target sign", that helps the user to align the detail inside the viewfinder
            Point middle = new Point(width / 2, height / 2);
            // The mark is centred on the canvas, not on fr; widthHalf is a quarter of the frame
            // height and heightHalf a quarter of its width, so the mark spans heightHalf across
            // and widthHalf down, with arms a quarter of each. Example: a 1280 x 720 frame gives a
            // 320 x 180 box, 80-pixel horizontal arms and 45-pixel vertical arms.
            int widthHalf = fr.height() / 4;
            int heightHalf = fr.width() / 4;

            // corners of the target sign
            Point top_left = new Point(middle.x - heightHalf / 2, middle.y - widthHalf / 2);
            Point bottom_left = new Point(middle.x - heightHalf / 2, middle.y + widthHalf / 2);
            Point top_right = new Point(middle.x + heightHalf / 2, middle.y - widthHalf / 2);
            Point bottom_right = new Point(middle.x + heightHalf / 2, middle.y + widthHalf / 2);
            // line top_left -> right
            canvas.drawLine(top_left.x, top_left.y, top_left.x + heightHalf / 4, top_left.y, this.paint);
            // line top_left -> down
            canvas.drawLine(top_left.x, top_left.y, top_left.x, top_left.y + widthHalf / 4, this.paint);
            // line top_right -> left
            canvas.drawLine(top_right.x, top_right.y, top_right.x - heightHalf / 4, top_right.y, this.paint);
            // line top_right -> down
            canvas.drawLine(top_right.x, top_right.y, top_right.x, top_right.y + widthHalf / 4, this.paint);

            // line bottom_left -> up
            canvas.drawLine(bottom_left.x, bottom_left.y, bottom_left.x, bottom_left.y - widthHalf / 4, this.paint);
            // line bottom_left -> right
            canvas.drawLine(bottom_left.x, bottom_left.y, bottom_left.x + heightHalf / 4, bottom_left.y, this.paint);

            // line bottom_right -> left
            canvas.drawLine(bottom_right.x, bottom_right.y, bottom_right.x - heightHalf / 4, bottom_right.y, this.paint);
            // line bottom_right -> up
            canvas.drawLine(bottom_right.x, bottom_right.y, bottom_right.x, bottom_right.y - widthHalf / 4, this.paint);
        }
    }

    /**
     * Takes effect on the next draw; nothing here calls invalidate.
     */
    public final void setCaptureMode(boolean value) {
        captureMode = value;
    }

    /**
     * Takes effect on the next draw; nothing here calls invalidate.
     */
    public final void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }
}
