package com.honeywell.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.honeywell.log.ErrorLog;
import com.honeywell.barcode.DecodeResult;
import com.honeywell.barcode.ResourceLoader;
import com.honeywell.barcode.ScannerManager;

/**
 * Abstract {@link OverlayView} implementation that provides drawing of text labels and reticle.
 */
public abstract class ScannerOverlay extends OverlayView implements GestureDetector.OnGestureListener {

	private Context context = null;

	//
	//	Preferences
	//

	/**
	 * Paint for the reticle.
	 */
	private Paint aimerPaint;

	/**
	 * Paint for the reticle border.
	 */
	private Paint aimerBorderPaint;

	/**
	 * Paint for the reticle caption.
	 */
	private Paint captionPaint;

	/**
	 * Used for drawing the footer text at the bottom of the view.
	 */
	private Paint textPaint;

	/**
	 * Paint with a shadow layer.
	 */
	private Paint shadowPaint;

	/**
	 * Indicates whether the reticle is drawn.
	 */
	public boolean enabled;

	/**
	 * Indicates whether barcode decoding beep should be played.
	 */
	protected boolean beepEnabled;

	/**
	 * Indicates whether flash light should be turned on when the overlay starts.
	 */
	protected boolean torchEnabled;

	/**
	 * Indicates whether text color of the overlay View should automatically adapt color to highlight readability.
	 * The default is {@code false}.
	 */
	protected boolean adaptiveTextColor;

	/**
	 * Indicates whether preview is paused or not.
	 */
	protected boolean paused;

	/**
	 * Indicates whether mirror mode is turned on or not; toggled by a fling gesture.
	 */
	protected boolean mirrored;

	/**
	 * Default text to display at the bottom of the view.
	 */
	public String text;

	/**
	 * Half the length of each reticle line.
	 */
	private int aimerSize;

	/**
	 * X coordinate of the view center.
	 */
	private int centerX;

	/**
	 * Y coordinate of the view center.
	 */
	private int centerY;

	/**
	 * Reference to ScannerManager singleton.
	 */
	private ScannerManager barcodeReader;

	/**
	 * Indicates whether the reticle is hidden.
	 */
	protected boolean aimerHidden;

	/**
	 * Indicates whether the footer text is hidden.
	 */
	protected boolean textHidden;

	/**
	 * Constructs new view with given context.
	 *
	 * @param context Context
	 */
	public ScannerOverlay(Context context) {
		super(context);

		// Exceptions are logged, not thrown, so construction always completes even if a paint
		// fails to set up.
		try {
			this.context = context;

			aimerPaint = new Paint();
			aimerPaint.setStyle(Style.FILL_AND_STROKE);
			aimerPaint.setColor(Color.argb(255, 238, 49, 36));
			aimerPaint.setStrokeWidth(2);

			aimerBorderPaint = new Paint();
			aimerBorderPaint.setStyle(Style.STROKE);
			aimerBorderPaint.setColor(Color.argb(185, 40, 40, 40));
			aimerBorderPaint.setStrokeWidth(6);

			captionPaint = new Paint();
			captionPaint.setStyle(Style.FILL_AND_STROKE);
			captionPaint.setColor(Color.WHITE);
			captionPaint.setStrokeWidth(1);
			captionPaint.setTextSize(45);
			captionPaint.setShadowLayer(2, 2, 2, Color.BLACK);

			textPaint = new Paint();
			textPaint.setStyle(Style.FILL);
			textPaint.setColor(Color.WHITE);
			textPaint.setStrokeWidth(2);
			textPaint.setTextSize(35);
			textPaint.setShadowLayer(2, 2, 2, Color.BLACK);

			shadowPaint = new Paint();
			shadowPaint.setStyle(Style.FILL_AND_STROKE);
			shadowPaint.setColor(Color.GRAY);
			shadowPaint.setAlpha(75);
			shadowPaint.setShadowLayer(6, -6, 0, Color.BLACK);

			enabled = true;
			beepEnabled = true;
			torchEnabled = false;
			adaptiveTextColor = false;
			paused = false;
			mirrored = false;
			text = "Place barcode completely inside viewfinder";
			aimerHidden = false;
			textHidden = false;
		}
		catch(Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Sets custom color of reticle.
	 *
	 * @param color Color
	 */
	public void setAimerColor(final int color) {
		aimerPaint.setColor(color);
	}

	/**
	 * Sets custom color of footer text at the bottom of the view.
	 *
	 * @param color Color
	 */
	public void setTextColor(final int color) {
		textPaint.setColor(color);
	}

	/**
	 * Changes footer text at the bottom of the view.
	 *
	 * @param text String
	 */
	public void setText(final String text) {
		this.text = text;
	}

	/**
	 * Allows the barcode decoding beep to be played.
	 */
	public final void enableBeep() {

		beepEnabled = true;
	}

	/**
	 * Hides the reticle.
	 */
	public final void hideAimer() {

		aimerHidden = true;
	}

	/**
	 * Hides the footer text at the bottom of the view.
	 */
	public final void hideText() {

		textHidden = true;
	}

	@Override
	public void onStart() {
		try {
			super.onStart();

			// The manager is fetched on every start. The torch is switched on only if torchEnabled
			// was set before this call.
			barcodeReader = ScannerManager.getInstance(context);

			if (torchEnabled)
				barcodeReader.setTorch(true);
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	@Override
	public void onStop() {
		try {
			super.onStop();

			// The null check covers onStop running before any onStart has set the manager.
			if (barcodeReader != null && barcodeReader.isTorchOn())
				barcodeReader.setTorch(false);
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	@Override
	public void onFrame(byte[] nv21, int videoFormat, int previewFormat) {
		try {
			super.onFrame(nv21, videoFormat, previewFormat);

			if (adaptiveTextColor) {

				int avg = 0;

				// Summing starts at videoFormat * (previewFormat - text size), truncated to int,
				// and runs to the end of the luma plane. For example, 640 * (480 - 35) gives index
				// 284800.
				int start = (int) (videoFormat * (previewFormat - textPaint.getTextSize()));
				int end = Math.min(videoFormat * previewFormat, nv21.length);
				for (int i = start; i < end; i++)
					avg += nv21[i] & 0xFF; // Unsigned luma values (0..255)

				// This divides by the number of bytes summed. An empty range makes this a
				// division by zero, which throws ArithmeticException; it is logged and the
				// color is left unchanged.
				avg /= (end - start);

				// Midpoint of the unsigned luma range
				final int offset = 127;

				// A dark average picks white; a bright average picks black.
				if (avg <= offset)
					textPaint.setColor(Color.WHITE);
				else
					textPaint.setColor(Color.BLACK);
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Passes decode results on to the base class.
	 *
	 * @param results Decode results
	 */
	@Override
	public void onResults(final DecodeResult[] results) {

		super.onResults(results);
	}

	/**
	 * Plays a short beep if the beep is enabled.
	 */
	public final void playBeep() {

		if (beepEnabled) {
			try {
				// The player is a static in OverlayUtils, so it is created once and shared by
				// every overlay.
				if (OverlayUtils.beepPlayer == null)
					(OverlayUtils.beepPlayer = MediaPlayer.create(context, ResourceLoader.getResourceId(context, "raw", "hsm_beep"))).setLooping(false);

				// Restart the beep from the beginning if it is still playing
				if (OverlayUtils.beepPlayer.isPlaying()) {
					// Pausing and seeking to 0 lets start() replay the beep from the beginning
					// instead of resuming mid-sound.
					OverlayUtils.beepPlayer.pause();
					OverlayUtils.beepPlayer.seekTo(0);
				}

				OverlayUtils.beepPlayer.start();
			}
			catch (Exception ex) {
				ErrorLog.log(ex);
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		updateLayout(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			// Layout is also recomputed on every draw, so an orientation change takes effect even
			// when the size stays the same.
			updateLayout(getWidth(), getHeight());

			if (enabled && !aimerHidden)
				OverlayUtils.drawCrosshair(canvas, centerX, centerY, aimerSize, aimerPaint);

			// Empty text, or textHidden, skips the footer entirely.
			if (text.length() > 0 && !textHidden) {

				int textWidth = (int) textPaint.measureText(text);
				// The text is centered horizontally, and its baseline sits one text size above the
				// bottom edge. For example, with a text size of 43 the baseline is at getHeight()
				// - 43.
				canvas.drawText(text, centerX - (textWidth / 2), getHeight() - textPaint.getTextSize(), textPaint);
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}

		// This is outside the try, so the view keeps redrawing every pass even when drawing
		// throws.
		invalidate();
	}

	/**
	 * Worked values: portrait w = 1080 gives aimerSize 72, text 43 and caption 25. Portrait w =
	 * 720 gives 48, 28 and 17. Landscape w = 1920 gives 101, 43 and 45.
	 */
	private void updateLayout(int w, int h) {
		try {
			// Different reticle size for portrait and landscape

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				aimerSize = w / 15;
			else
				aimerSize = w / 19;

			// Footer text size is 1/25 of the width, at most 43:

			textPaint.setTextSize(Math.min(w / 25, 43));
			captionPaint.setTextSize(w / 42);

			centerX = w / 2;
			centerY = h / 2;
		}
		catch(Exception ex) {
			ErrorLog.log(ex);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			float start = e1.getRawX();
			float end = e2.getRawX();

			// centerX * 2 is the view width, one less for odd widths. A left-to-right fling ending
			// within 100 px of the right edge clears mirroring. A right-to-left fling starting
			// there sets it. Raw screen X is compared against the view width.
			if (start < end && end >= (centerX * 2) - 100)
				mirrored = false;
			else if (start > end && start >= (centerX * 2) - 100)
				mirrored = true;
		}
		catch (Exception ex) {
			// A null event throws here; the exception is logged and mirrored stays unchanged.
			ErrorLog.log(ex);
		}

		// Returning false leaves the fling unconsumed.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
