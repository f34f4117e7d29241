package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zenlaro.client.android.model.OrientationCallback;
import com.zenlaro.client.android.model.ScreenOrientation;

/**
 * Custom LinearLayout which tracks the current device orientation and rotates
 * the child views of this LinearLayout accordingly.
 */
public class OrientedLinearLayout extends LinearLayout implements OrientationCallback {
	/**
	 * Matrix to transform canvas for portrait orientation.
	 */
	private final Matrix rotateMatrix = new Matrix();

	/**
	 * Inverse matrix of the rotateMatrix
	 */
	private final Matrix inverseMatrix = new Matrix();

	/**
	 * Float array for mapping touch points to transformed canvas.
	 */
	private final float[] touchPoints = new float[2];

	/**
	 * Current orientation. Default ist landscape.
	 */
	protected ScreenOrientation orientation = ScreenOrientation.LANDSCAPE;


	public OrientedLinearLayout(Context context, ScreenOrientation orientation) {
		super(context);
		// Drawing rotates by -90 degrees, so touches are mapped back with the inverse rotation.
		rotateMatrix.postRotate(-90.0F);
		rotateMatrix.invert(inverseMatrix);
		this.orientation = orientation;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Orientations other than landscape and portrait draw no children.
		if (orientation.equals(ScreenOrientation.LANDSCAPE)) {
			super.dispatchDraw(canvas);

		} else if (orientation.equals(ScreenOrientation.PORTRAIT)) {
			int clippingWidth = canvas.getClipBounds().width();

			canvas.save();
			// Both pivot coordinates use half the clip width, so a child point (x, y) is drawn at
			// (y, w - x).
			canvas.rotate(-90.0F, clippingWidth / 2, clippingWidth / 2);
			super.dispatchDraw(canvas);
			canvas.restore();

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent touchEvent) {
		boolean result;
		if (orientation.equals(ScreenOrientation.LANDSCAPE)) {
			result = super.dispatchTouchEvent(touchEvent);

		} else {
			touchPoints[0] = touchEvent.getX();
			touchPoints[1] = touchEvent.getY();
			inverseMatrix.mapPoints(touchPoints);
			// Adding the width completes the inverse of the draw rotation when the clip width
			// equals the view width. With width 400, a touch at (100, 50) maps to (-50, 100) and
			// then to (350, 100), which is the child point drawn at (100, 50). The event object is
			// changed in place.
			touchEvent.setLocation(getWidth() + touchPoints[0], touchPoints[1]);
			result = super.dispatchTouchEvent(touchEvent);
			invalidate();
		}
		return result;
	}

	@Override
	public void onLandscapeOrientation() {
		this.orientation = ScreenOrientation.LANDSCAPE;
	}

	@Override
	public void onPortraitOrientation() {
		this.orientation = ScreenOrientation.PORTRAIT;
	}
}
