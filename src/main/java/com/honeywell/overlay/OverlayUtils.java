package com.honeywell.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import com.honeywell.camera.CameraController;

/**
 * Reticle and various overlay utilities.
 */
public final class OverlayUtils {

	/**
	 * Paint for a cross reticle.
	 */
	public static Paint crosshairPaint;

	/**
	 * Holds a reference to the beep played when barcode has been scanned.
	 */
	static MediaPlayer beepPlayer;

	/**
	 * Draws a reticle on canvas.
	 *
	 * @param canvas The canvas to draw on
	 * @param cx The x coordinate of the reticle center
	 * @param cy The y coordinate of the reticle center
	 * @param size Half the length of each reticle line
	 * @param p The {@code Paint} object to draw with
	 */
	public static void drawCrosshair(Canvas canvas, int cx, int cy, int size, Paint p) {

		// Each line spans 2 * size. For example, size 72 draws 144 px lines crossing at (cx, cy).
		canvas.drawLine(cx - size, cy, cx + size, cy, p);
		canvas.drawLine(cx, cy - size, cx, cy + size, p);
	}

	/**
	 * Calculates and returns a rotation in degrees.
	 *
	 * @param context Context
	 * @return int The camera display rotation
	 */
	@SuppressLint("NewApi")
	public static int getDisplayRotation(Context context) {

		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		int degrees = 0;

		// An unrecognized rotation leaves degrees at 0.
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		int result = 0;

		// Below API 9 the result assumes a sensor orientation of 90. For example, degrees 90 gives
		// 0.
		if (Build.VERSION.SDK_INT >= 9) { // Camera info is available from API level 9
			Camera.CameraInfo info = new Camera.CameraInfo();

			// The rotation is computed for the camera currently selected in CameraController.
			int cameraId = CameraController.getInstance(context).cameraId;

			Camera.getCameraInfo(cameraId, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front camera example: orientation 270 with degrees 0 gives 270, and the mirror
				// step then gives 90.
				result = (info.orientation + degrees) % 360;
				// Front camera example: orientation 270 with degrees 90 gives 0 here, and 0 after
				// this step.
				result = (360 - result) % 360;  // compensate the mirror
			}
			else
				result = (info.orientation - degrees + 360) % 360;
		}
		else
			result = (90 - degrees + 360) % 360;

		return result;
	}

	/**
	 * Maps a point from preview coordinates to frame coordinates.
	 *
	 * @param point The actual point
	 * @param previewWidth The width of the preview
	 * @param previewHeight The height of the preview
	 * @param frameWidth The width of the overlay frame
	 * @param frameHeight The height of the overlay frame
	 * @param relativeRotation Rotation in degrees (0, 90, 180 or 270)
	 * @return The mapped point
	 */
	public static Point mapPoint(Point point, int previewWidth, int previewHeight, int frameWidth, int frameHeight, int relativeRotation) {
		
		Point outPoint = new Point();
		
		// Any rotation other than 0, 90, 180 or 270 returns (0, 0).
		if (relativeRotation == 0) {
			outPoint.x = (int)(((float) point.x / previewWidth) * frameWidth);
			outPoint.y = (int)(((float) point.y / previewHeight) * frameHeight);
		}
		else if (relativeRotation == 90) {
			// Example: a 640x480 preview mapped to a 1080x1920 frame, with point (160, 240), gives
			// x = 240/480 * 1080 = 540 and y = 480/640 * 1920 = 1440.
			outPoint.x = (int)(((float) point.y / previewHeight) * frameWidth);
			outPoint.y = (int)(((float) (previewWidth - point.x) / previewWidth) * frameHeight);
		}
		else if (relativeRotation == 180) {
			outPoint.x = (int)(((float) (previewWidth - point.x) / previewWidth) * frameWidth);
			outPoint.y = (int)(((float) (previewHeight - point.y) / previewHeight) * frameHeight);
		}
		else if (relativeRotation == 270) {
			outPoint.x = (int)(((float) (previewHeight - point.y) / previewHeight) * frameWidth);
			outPoint.y = (int)(((float) point.x / previewWidth) * frameHeight);
		}
		
		return outPoint;
	}
}
