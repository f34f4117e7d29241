package com.zenlaro.client.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.view.View;

/**
 * A view to draw a separator line.
 *
 */
public final class SeparatorView extends View {
	
	private int weightPx;
	private byte styleCode;
	private int color;
	private Paint paint;
	private Path path;
	private PathEffect dashEffect;

	/**
	 * Constructor for the separator view.
	 */
	public SeparatorView(final Context context) {
		super(context);
		this.setContentDescription( "SeparatorView" );
		
		weightPx = weightCodeToPx((byte) 1);
		// style code 0 measures the separator with zero height
		styleCode = 0;
		color = Color.RED;

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(weightPx);
		paint.setColor(color);
		
		path = new Path();
		dashEffect = new DashPathEffect(new float[] {0, 0, 0, 0}, 0);
	}

	/**
	 * Method to set the separator color of the separator view.
	 * @param separatorColor
	 */
	public final void setSeparatorColor(final int separatorColor) {
		paint.setColor(separatorColor);
		// postInvalidate also allows calls from threads other than the UI thread.
		this.postInvalidate();
	}

	/**
	 * Method to set the separator weight of the separator view.
	 * @param separatorWeight
	 */
	public final void setSeparatorWeight(final byte separatorWeight) {
		weightPx = weightCodeToPx(separatorWeight);
		paint.setStrokeWidth(weightPx);
		this.postInvalidate();
	}

	/**
	 * Method to set the separator style of the separator view.
	 * @param separatorStyle
	 */
	public final void setSeparatorStyle(final byte separatorStyle) {
		if (separatorStyle == 1) {
			dashEffect = new DashPathEffect(new float[] {0, 0, 0, 0}, 0);
		} else if (separatorStyle == 2) {
			int dashPx = dpToPx(5);
			// Dashes and gaps of 5 dp, e.g. 10 px each at density 2.
			dashEffect = new DashPathEffect(new float[] {dashPx, dashPx, dashPx, dashPx}, 0);
		} else if (separatorStyle == 3) {
			// Dash length is half of weightPx at the time of this call, so set the weight before
			// the style; a later weight change does not resize these dashes.
			dashEffect = new DashPathEffect(new float[] {weightPx/2, weightPx/2, weightPx/2, weightPx/2}, 0);
		}
		styleCode = separatorStyle;
		this.postInvalidate();
	}

	/**
	 * Method to set the separator visibility of the separator view.
	 * @param visible
	 */
	public final void setSeparatorVisibility(final boolean visible) {
		if (visible) {
			this.setVisibility(VISIBLE);
		} else {
			this.setVisibility(GONE);
		}
	}

	/**
	 * Method to set the separator background drawable of the separator view.
	 * @param backgroundDrawable
	 */
	@SuppressWarnings("deprecation")
	public final void setSeparatorBackgroundDrawable(final PaintDrawable backgroundDrawable) {
		if (Build.VERSION.SDK_INT < 16) {
			this.setBackgroundDrawable(backgroundDrawable);
	    } else {
	    	this.setBackground(backgroundDrawable);
	    }
	}

	/**
	 * Method to set the separator background color of the separator view.
	 * @param color
	 */
	public final void setSeparatorBackgroundColor(final int color) {
		this.setBackgroundColor(color);
	}

	// weight codes 0, 1 and 2 map to 2, 4 and 6 dp
	private static int weightCodeToPx(final byte separatorWeight) {
		// Codes other than 0, 1 and 2 give 0 px.
		int result = 0;
		if (separatorWeight == 0){
			result = 2 * dpToPx(1);
		} else if (separatorWeight == 1) {
			result = 2 * dpToPx(2);
		} else if (separatorWeight == 2) {
			result = 2 * dpToPx(3);
		}
		return result;
	}

	/**
	 * Draws the separator according to its set parameters.
	 */
	@Override
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setPathEffect(dashEffect);
		int h = this.getMeasuredHeight();	
		int w = this.getMeasuredWidth();
		
		// Wider than tall draws a horizontal line along the top edge; otherwise a vertical line
		// along the left edge.
		path.reset();
		if (h <= w) {
			path.moveTo(0, 0);
			path.lineTo(w, 0);
			canvas.drawPath(path, paint);
		} else {
			path.moveTo(0, 0);
	        path.lineTo(0, h);
	        canvas.drawPath(path, paint);			
		}
	}
	
	/**
	 * Sets the measured height from the separator weight, or zero for style code 0.
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    if (styleCode != 0) {
	    	// The stroke is centred on the top edge, so only half of it falls inside the view. The
	    	// height is therefore weightPx/2; e.g. code 1 at density 2 gives a stroke of 8 px and
	    	// a height of 4 px.
	    	setMeasuredDimension(getMeasuredWidth(), weightPx/2);
	    } else {
	    	// Style 0, the constructor default, takes no vertical space until setSeparatorStyle
	    	// sets a nonzero code.
	    	setMeasuredDimension(getMeasuredWidth(), 0);
	    }
	}

	private static int dpToPx(final int dp) {
	    // Uses the system display density, not this view's context, and truncates, e.g. 5 dp at
	    // density 1.5 gives 7 px.
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
