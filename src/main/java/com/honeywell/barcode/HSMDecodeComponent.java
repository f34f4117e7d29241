package com.honeywell.barcode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.camera.PreviewSurface;
import com.honeywell.overlay.OverlayView;
import com.honeywell.overlay.ScanCallback;
import com.honeywell.overlay.ScannerRegistry;

/** 
 * This is a view component that does not depend on an Activity; it shows the
 * camera preview with the registered overlay views on top.
 * */
public class HSMDecodeComponent extends FrameLayout implements ScanCallback {

	private FrameLayout.LayoutParams layoutParams;
	private Context context;
	private PreviewSurface cameraView;
	private boolean callbackRegistered;

	public HSMDecodeComponent(Context context) {
		super(context);
		initialize(context);
	}

	public HSMDecodeComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public HSMDecodeComponent(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	/**
	 * In the layout editor only placeholder text is shown, and the camera and registry are never
	 * touched.
	 */
	private void initialize(Context context) {

		if (isInEditMode()) {

			// show some kind of preview...
			TextView textView = new TextView(context);
			textView.setText("HSM Decode Component");
			textView.setTextColor(Color.RED);

			addView(textView);
			setBackgroundColor(Color.LTGRAY);

		} else {

			// create default layout params (these will cause views to fill the component)
			layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.context = context;
			// Registering here ties registry add and remove events to rebuildViews through the
			// ScanCallback methods below.
			ScannerRegistry.addCallback(this);
			callbackRegistered = true;
			rebuildViews();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode() && !callbackRegistered) {
			ScannerRegistry.addCallback(this);
			callbackRegistered = true;
			rebuildViews();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (callbackRegistered) {
			ScannerRegistry.removeCallback(this);
			callbackRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public final void onReady()
	{
	}
	
	/**
	 * The order matters. FrameLayout draws later children on top, so the registry container must
	 * be added after the preview to appear over it.
	 */
	private void rebuildViews() {
		
		// remove views from any previous pass
		removeAllViews();
        
		// add the camera view
		cameraView = new PreviewSurface(context);
		addView(cameraView, layoutParams);
		
		// add whatever is in the registry
		addView(ScannerRegistry.attachContainer(context), layoutParams);
	}

	@Override
	public final void onViewAdded() {
		rebuildViews();		
	}

	@Override
	public final void onViewRemoved(OverlayView overlayView) {
		removeView(overlayView);
		rebuildViews();		
	}
}
