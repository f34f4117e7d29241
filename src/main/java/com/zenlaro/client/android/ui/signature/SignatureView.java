/*
 * Lets the user draw a signature with a finger over a background bitmap holding a fill colour, a
 * decoded image at the bottom right and wrapped text lines. onSizeChanged stores the new size and
 * rebuilds that background; onDraw paints it, then a dashed border and the stroke path, and touch
 * events extend the path with smoothed segments while tracking a bounding box.
 * getSignatureImageAsPNG replays onDraw into an offscreen bitmap to export PNG bytes, and the
 * statistic methods measure the bounding box and the total stroke length. Each bitmap created for
 * the background is kept in the bitmaps list until recycleBitmaps releases it.
 */
package com.zenlaro.client.android.ui.signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.platform.ImageResources;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.TextLayoutUtils;
import com.zenlaro.client.android.util.bitmap.BitmapHolder;
import com.zenlaro.client.android.util.bitmap.BitmapResult;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Signature Input
 */
public class SignatureView extends View {

    private static final String TAG = SignatureView.class.getSimpleName();

    private final Paint strokePaint = new Paint();
    private final Paint thickStrokePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint();

    // margin/padding in display pixels
    private float padding;

    /**
     * Holds all strokes, one contour per touch-down; it is public and final, so other code can
     * read or reset it but not replace it.
     */
    public final Path path = new Path();

    /**
     * Last accepted point; it becomes the control point of the next quadratic segment.
     */
    private float lastX;
    private float lastY;

    /**
     * Where the current stroke began, compared on touch-up to detect a short stroke.
     */
    private float startX;
    private float startY;

    /**
     * Every bitmap created by renderSignature is added here so recycleBitmaps can release it; each
     * renderSignature run recycles and clears the bitmaps of the previous run.
     */
    private final List<BitmapHolder> bitmaps = new ArrayList<BitmapHolder>();
    /**
     * Set in onSizeChanged before renderSignature reads it; renderSignature requires it to be
     * non-null.
     */
    private IntPair size;
    private byte[] imageData = null;

    /**
     * Set by any touch event while enabled, including a tap without movement, and checked by
     * getSignatureImageAsPNG.
     */
    public boolean hasSignature = false;
    private Bitmap cachedBitmap = null;

    private final int lastWidth = -1;
    private final int lastHeight = -1;

    private final DisplayMetrics metrics;
    private final SignatureListener listener;
    /**
     * Multiplies the stroke widths set in the constructor.
     */
    private int strokeScale;
    private boolean enabled = true;

    private final long delayMillis = 500;

    private final String[] texts;
    private final Color2 textStyle;

    public SignatureView(Context context, byte[] imageData, String[] texts, DisplayMetrics metrics, SignatureListener listener, int strokeScale, int borderColor, Color2 textStyle) {
        super(context);

        this.strokeScale = strokeScale;
        this.imageData = imageData;
        this.texts = texts;
        this.listener = listener;
        this.metrics = metrics;

        // 6 dp in pixels, e.g. 12 px at a density of 2.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ViewUtils.getColor(context, R.color.signature_drawing));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // For example, scaledDensity 2 and strokeScale 1 give a 4 px stroke.
        strokePaint.setStrokeWidth(2f * metrics.scaledDensity * this.strokeScale);

        thickStrokePaint.setAntiAlias(true);
        thickStrokePaint.setColor(ViewUtils.getColor(context, R.color.signature_drawing));
        thickStrokePaint.setStyle(Paint.Style.STROKE);
        thickStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        thickStrokePaint.setStrokeWidth(4f * metrics.scaledDensity * this.strokeScale);

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(SignatureView.BORDER_STROKE_WIDTH * metrics.scaledDensity);
        // Dashes and gaps are each 3 × scaledDensity long, e.g. 6 px at scaledDensity 2, and the
        // border is 0.75 × scaledDensity wide.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{SignatureView.DASH_PATH_DISTANCE * metrics.scaledDensity, SignatureView.DASH_PATH_DISTANCE * metrics.scaledDensity}, 0));

        backgroundPaint.setColor(ViewUtils.getColor(context, R.color.signature_background));
        backgroundPaint.setStyle(Paint.Style.FILL);

        this.textStyle = textStyle;
        this.textPaint.setColor(this.textStyle.argb);
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.setAntiAlias(true);
        // The font size comes from the style's shade via ImageResources, is converted from dp to
        // pixels and truncated to an int.
        this.textPaint.setTextSize((int) (DisplayUtils.dpToPx(ImageResources.getTextSize(this.textStyle.shade))));
        // alpha selects the style: 1 bold, 2 italic, 3 bold italic; any other value keeps the
        // paint's default typeface.
        switch (this.textStyle.alpha) {
            case 1:
                this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break;
            case 2:
                this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                break;
            case 3:
                this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
                break;
        }
        Log.i("movii",
            " DASH_PATH_DISTANCE * this._displayMetrics.scaledDensity = " + SignatureView.DASH_PATH_DISTANCE * metrics.scaledDensity +
                "  BORDER_STROKE_WIDTH * this._displayMetrics.scaledDensity = " + SignatureView.BORDER_STROKE_WIDTH * metrics.scaledDensity);
    }

    /**
     * Recycle the background and signature.
     */
    public final void recycleBitmaps() {
        // Holders stay in the list after recycling; renderSignature clears the list right after
        // calling this, while a direct call leaves them in place.
        for (BitmapHolder bitmap : this.bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;

        // Only the paint changes: the background already drawn into cachedBitmap keeps its colour
        // until renderSignature runs again.
        int colorid = enabled ? R.color.signature_background : R.color.signature_background_disabled;
        backgroundPaint.setColor(ViewUtils.getColor(getContext(), colorid));
    }

    @SuppressLint("WrongCall")
    public byte[] getSignatureImageAsPNG() {
        // Returns null until a touch has been recorded.
        if (!hasSignature) {
            return null;
        }

        // Same size as the view; RGB_565 has no alpha channel, and a view of zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
            Bitmap.Config.RGB_565);
        // onDraw is called directly to replay background, border and path into the bitmap, hence
        // the WrongCall suppression.
        this.onDraw(new Canvas(bitmap));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality value 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                // ignore
            }
        }
        bitmap.recycle();
        // A ByteArrayOutputStream keeps its bytes after close, so reading them here still works.
        return os.toByteArray();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null before the first render or when rendering failed, in which case only border and
        // path are drawn.
        if (this.cachedBitmap != null) {
            canvas.drawBitmap(this.cachedBitmap, 0, 0, null);
        }
        canvas.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()), borderPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        new StringBuilder("onSizeChanged(w=").append(w).append(", h=").append(h).append(", oldw=").append(oldw)
            .append(", oldh=").append(oldh);
        // Stored before rendering because renderSignature reads the size from this field.
        size = new IntPair(w, h);

        // Any failure is swallowed; since renderSignature clears cachedBitmap first, the view then
        // draws no background.
        try {
            renderSignature();
        } catch (Exception e) {
            // ignore -- the background is just not rendered
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // A disabled view still consumes every event, so nothing is drawn or passed on.
            return true;
        }
        hasSignature = true;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // touch_down code
                if (listener != null) {
                    listener.onDrawingStarted();
                }
                // Each touch-down starts a new contour, so separate strokes are not joined.
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                startX = x;
                startY = y;
                updateBounds(x , y);
                break;
            case MotionEvent.ACTION_MOVE: // touch_move code
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Moves of less than 4 px on both axes are skipped, keeping lastX and lastY at the
                // earlier point.
                if (dx >= 4 || dy >= 4) {
                    // The previous point is the control point and the midpoint the end, e.g. last
                    // (10, 10) and now (20, 14) end the segment at (15, 12), which smooths the
                    // curve.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    updateBounds(x , y);
                }
                break;
            case MotionEvent.ACTION_UP: // touch_up code
                // Completes the curve to the last accepted point, since quadTo stopped at a
                // midpoint; touch-up does not call updateBounds.
                path.lineTo(lastX, lastY);
                // short strokes get an extra segment so that a dot stays visible
                if (Math.abs(x - startX) <= 4 || Math.abs(y - startY) <= 4) {
                    // The test above passes when either axis ends within 4 px of the start, so a
                    // long, nearly horizontal or vertical stroke also gets this 1 px diagonal
                    // segment; a tap at (50, 50) adds a line to (51, 51).
                    path.lineTo(x + 1, y + 1);
                }
                lastX = x;
                lastY = y;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Renders the background bitmap: background colour, the image at the bottom-right and the texts,
     * split into several lines throughout the image.
     */
    private void renderSignature() throws Exception {
        int w = size.horizontal;
        int h = size.vertical;
        // Recycling first releases both the image and the previous background, and cachedBitmap is
        // cleared so onDraw never draws a recycled bitmap.
        recycleBitmaps();
        this.bitmaps.clear();
        this.cachedBitmap = null;
        // ARGB_4444 keeps an alpha channel at 4 bits per channel.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        // For example, a 400 px width with 12 px padding leaves 376 px per line.
        int widthAvailable = w - (int) (this.padding * 2);
        canvas.drawRect(new Rect(0, 0, w, h), this.backgroundPaint);

        // Only a result code of 0 draws the image; any other code skips it and leaves only colour
        // and text.
        BitmapResult image = BitmapUtils.decodeToFit(imageData, size);
        if (image.resultCode == 0) {
            // process image
            Bitmap imageBitmap = image.bitmap;
            // The image's bottom-right corner meets the view's; the offsets go negative if the
            // image is larger than the view.
            float left = w - imageBitmap.getWidth();
            float top = h - imageBitmap.getHeight();
            // overlay image at the bottom-right
            canvas.drawBitmap(imageBitmap, left, top, null);
            this.bitmaps.add(new BitmapHolder(imageBitmap));
        }

        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        // ascent is negative, so this sums both distances from the baseline.
        float fontHeight = -metrics.ascent + metrics.descent;
        float left = this.padding;
        // The first baseline sits one ascent below the padding, putting the top of the first line
        // at the padding edge.
        float top = this.padding - metrics.ascent;
        // Space left for lines; each drawn line subtracts its advance.
        float pxAvailableBottom = h - this.padding * 2;
        for (int textIndex = 0; textIndex < this.texts.length; textIndex++) {
            String text = this.texts[textIndex];
            List<String> lines = TextLayoutUtils.wrapText(text, widthAvailable, this.textPaint);
            for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                // not enough space left: draw an ellipsis instead of the line
                if (pxAvailableBottom < fontHeight * 1.3f) {
                    // Once under 1.3 line heights remain, every further line of this and later
                    // texts draws an ellipsis one step lower instead; at fontHeight 20 this starts
                    // when less than 26 px remain.
                    TextLayoutUtils.drawWrappedText(canvas, "...", left, top, widthAvailable, this.textPaint);
                } else {
                    TextLayoutUtils.drawWrappedText(canvas, lines.get(lineIndex), left, top, widthAvailable, this.textPaint);
                }
                // The last line of each text advances 1.3 line heights and the others 1.1, e.g. 26
                // and 22 px at fontHeight 20, leaving a larger gap between texts.
                if (lineIndex == lines.size() - 1) {
                    top += fontHeight * 1.3f;
                    pxAvailableBottom -= fontHeight * 1.3f;
                } else {
                    top += fontHeight * 1.1f;
                    pxAvailableBottom -= fontHeight * 1.1f;
                }
            }

        }
        // add to list to be recycled later and remember reference for drawing every time onDraw is called
        this.bitmaps.add(new BitmapHolder(bitmap));
        // Replaces the drawn background; the previous bitmap was recycled at the start of this run.
        this.cachedBitmap = bitmap;
    }

    // Relative bounds of the signature area
    public float minX = Integer.MAX_VALUE;
    /**
     * minX and minY start at Integer.MAX_VALUE so the first point sets them; the maxima start at
     * 0, which a clamped point can never go below.
     */
    public float minY = Integer.MAX_VALUE;
    public float maxX = 0;
    public float maxY = 0;

    // *** Helper functions to get basic statistics about the created signature. ***

    private void updateBounds(float newX, float newY) {
        // Consider view boundaries
        float tempX=newX, tempY=newY;
        // Clamps the point into 0 to width and 0 to height, so moves outside the view extend the
        // box only to its edge.
        if (newY < 0)       tempY = 0;
        if (newX < 0)       tempX = 0;
        if (newY > this.getHeight())   tempY = this.getHeight();
        if (newX > this.getWidth())  tempX = this.getWidth();

        if (tempX < minX) minX = tempX;
        if (tempX > maxX) maxX = tempX;
        if (tempY < minY) minY = tempY;
        if (tempY > maxY) maxY = tempY;
    }

    private float getCroppredSignatureAreaSize() {
        // Area of the box spanned by all points recorded on touch-down and accepted moves.
        return (maxX - minX) * (maxY - minY);
    }

    public float getSignatureDrawingAreaRatio() {
        // Percentage of the view's area, e.g. a 100 × 50 box in a 400 × 200 view gives 6.25; a
        // zero-sized view divides a float by 0, giving infinity or NaN.
        return getCroppredSignatureAreaSize()*100 / (getWidth() * getHeight());
    }

    public float getSignaturePixelCount() {
        float pix = 0.0f;

        // false measures open contours as drawn, without adding a closing edge.
        PathMeasure pDSign = new PathMeasure(path, false);
        // A contour 141.42 px long adds 100; the first contour is measured before nextContour is
        // called, and an empty path adds 0.
        do{
            // length of each contour, divided by the square root of 2
            pix = (float) (pix + pDSign.getLength() / 1.4142135);
        } while(pDSign.nextContour());
        return pix;
    }

    // dash length and border width, scaled by the display density
    private static final float DASH_PATH_DISTANCE = 3;
    private static final float BORDER_STROKE_WIDTH = 0.75f;
}
