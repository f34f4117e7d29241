/*
 * A vertical item: a square button centered above a label of up to two lines. The constructor
 * sizes the button by opt and gives the item a fixed or wrapping width. applyDrawables then builds
 * a state-list background from either provider bitmaps or solid rectangles, optionally overlays an
 * icon, and sets the label and selectability. Clicks and touches on both the item and the button
 * come to this object, which reports selection to valueChangeListener when the item is selectable.
 */
package com.zenlaro.client.android.ui.commons.iconbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class IconButtonItem extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	protected ZenlaroCompoundButton button;
	protected TextView label;
	/**
	 * Supplies the background bitmaps used when applyDrawables gets selectableSrc 0.
	 */
	private ValueProvider bitmapSource;
	/**
	 * Overwritten by applyDrawables and read by onClick and onTouch.
	 */
	public boolean selectable;
	public ValueCallback3 valueChangeListener;

	public IconButtonItem(Context context, boolean fix, byte opt, ValueProvider provider, boolean selectable) {
		super(context);
		this.selectable = selectable;
		setOrientation(LinearLayout.VERTICAL);
		bitmapSource = provider;
		// When fix is true the item is one grid item wide; otherwise it wraps its content.
		int optionsViewWidth = fix ? Dimens.gridItemWidth : LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(optionsViewWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		setLayoutParams(params);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER);
		button = new ZenlaroCompoundButton(getContext());
		// The item and the button share this object as click and touch listener, so a tap on
		// either reaches onClick.
		setClickable(true);
		setOnClickListener(this);
		setOnTouchListener(this);
		button.setClickable(true);
		button.setFocusableInTouchMode(true);
		setFocusableInTouchMode(true);

		short dimension;
		// opt 0 scales density0 to the screen density; any other value uses density1. Width and
		// height are equal, so the button is square.
		switch (opt) {
			case 0:
				dimension = Density.density0.scale(getContext().getResources().getDisplayMetrics().density);
				break;
			default:
				dimension = Density.density1.scale(getContext().getResources().getDisplayMetrics().density);
				break;
		}
		button.setWidth(dimension);
		button.setHeight(dimension);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		layout.addView(button);
		addView(layout);
		label = new TextView(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = Dimens.spacingLarge;
		layoutParams.rightMargin = Dimens.spacingMedium;
		label.setLayoutParams(layoutParams);
		label.setMaxLines(2);
		label.setEllipsize(TextUtils.TruncateAt.END);
		addView(label);
	}


	/**
	 * bitmap must be null or a Bitmap. With a nonzero selectableSrc, color needs at least three
	 * entries: [0] for normal and inactive, [1] for focused and [2] for pressed. Resources come
	 * from the ClientProxy host, not this view's context.
	 */
	public final void applyDrawables(Object bitmap, byte selectableSrc, int[] color, String text, Color2 color2, boolean selectable) {
		int inset;
		ValueProvider optionsService = bitmapSource;
		ClientProxy clientProxy = ClientProxy.getInstance();
		Context context = clientProxy.host;
		StateListDrawable stateListDrawable = new StateListDrawable();
		BitmapDrawable iconDrawable = null;
		if (bitmap != null) {
			iconDrawable = new BitmapDrawable(context.getResources(), (Bitmap) bitmap);
		}
		Drawable normal, pressed, focused, inactive;
		// The icon inset is half the size difference between the two density sizes. Example: 64
		// and 48 give an inset of 8 on each side.
		if (selectableSrc == 0) {
			inset = (Density.density0.scale(context.getResources().getDisplayMetrics().density)
					- Density.density1.scale(context.getResources().getDisplayMetrics().density)) / 2;
			// This path needs bitmapSource to be non-null.
			normal = new BitmapDrawable(context.getResources(), (Bitmap) optionsService.getBackground(false));
			pressed = new BitmapDrawable(context.getResources(), (Bitmap) optionsService.getBackground(true));
			focused = new BitmapDrawable(context.getResources(), (Bitmap) optionsService.getFocusedBackground());
			inactive = new BitmapDrawable(context.getResources(), (Bitmap) optionsService.getInactiveBackground());
		} else {
			ShapeDrawable normalShape = new ShapeDrawable(new RectShape());
			Paint normalPaint = normalShape.getPaint();
			normalPaint.setColor(color[0]);
			normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			ShapeDrawable pressedShape = new ShapeDrawable(new RectShape());
			Paint pressedPaint = pressedShape.getPaint();
			pressedPaint.setColor(color[2]);
			pressedPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			ShapeDrawable focusedShape = new ShapeDrawable(new RectShape());
			Paint focusedPaint = focusedShape.getPaint();
			focusedPaint.setColor(color[1]);
			focusedPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			ShapeDrawable inactiveShape = new ShapeDrawable(new RectShape());
			Paint inactivePaint = inactiveShape.getPaint();
			inactivePaint.setColor(color[0]);
			inactivePaint.setStyle(Paint.Style.FILL_AND_STROKE);

			// Color rectangles inset the icon by 1 pixel.
			inset = 1;
			normal = normalShape;
			pressed = pressedShape;
			focused = focusedShape;
			inactive = inactiveShape;
		}

		// Each state gets two layers: the background fills the bounds and the icon is inset on all
		// sides. The four layers share one icon drawable.
		if (iconDrawable != null) {
			LayerDrawable normalLayer = new LayerDrawable(new Drawable[] { normal, iconDrawable });
			normalLayer.setLayerInset(0, 0, 0, 0, 0);
			normalLayer.setLayerInset(1, inset, inset, inset, inset);
			LayerDrawable pressedLayer = new LayerDrawable(new Drawable[] { pressed, iconDrawable });
			pressedLayer.setLayerInset(0, 0, 0, 0, 0);
			pressedLayer.setLayerInset(1, inset, inset, inset, inset);
			LayerDrawable focusedLayer = new LayerDrawable(new Drawable[] { focused, iconDrawable });
			focusedLayer.setLayerInset(0, 0, 0, 0, 0);
			focusedLayer.setLayerInset(1, inset, inset, inset, inset);
			LayerDrawable inactiveLayer = new LayerDrawable(new Drawable[] { inactive, iconDrawable });
			inactiveLayer.setLayerInset(0, 0, 0, 0, 0);
			inactiveLayer.setLayerInset(1, inset, inset, inset, inset);
			// StateListDrawable uses the first matching entry, so order matters. Unfocused and
			// unpressed → normal; focused and pressed → pressed; focused but unpressed → focused;
			// pressed and unfocused → pressed. The empty state set in the else branch matches
			// every state.
			if (selectable) {
				stateListDrawable.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed }, normalLayer);
				stateListDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_pressed }, pressedLayer);
				stateListDrawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed }, focusedLayer);
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedLayer);
			} else {
				stateListDrawable.addState(new int[0], inactiveLayer);
			}
		} else if (selectable) {
			stateListDrawable.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed }, normal);
			stateListDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_pressed }, pressed);
			stateListDrawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed }, focused);
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		} else {
			stateListDrawable.addState(new int[0], inactive);
		}

		ViewUtils.setBackground(button, stateListDrawable);
		label.setText(text);
		// A blank text hides the label so it takes no space.
		label.setVisibility(StringUtils2.isBlank(text) ? GONE : VISIBLE);
		ViewStyler.applyTextViewStyle(label, color2, (byte) 2);
		// The field and both focus flags follow the new selectable value, so onClick and onTouch
		// behave accordingly afterwards.
		this.selectable = selectable;
		setFocusable(selectable);
		button.setFocusable(selectable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int accessoryWidth, accessoryWidthMode;
		accessoryWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The width is clamped to gridItemWidth only when it is positive and smaller than the spec
		// size, keeping the spec mode. Example: a spec of 400 with a grid item width of 120
		// becomes 120.
		if (Dimens.gridItemWidth > 0) {
			if (Dimens.gridItemWidth < accessoryWidth) {
				accessoryWidthMode = MeasureSpec.getMode(widthMeasureSpec);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(Dimens.gridItemWidth, accessoryWidthMode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setValueChangeListener(ValueCallback3 listener) {
		valueChangeListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Focus is requested from touch when the clicked view lacks it.
		if (!v.hasFocus()) {
			v.requestFocusFromTouch();
		}
		// The listener receives this item, not the clicked view, and a null value.
		if (v != null && this.selectable && valueChangeListener != null) {
			valueChangeListener.onValueBound(this, null);
		}
		// The keyboard is hidden on every click, selectable or not.
		KeyboardUtils.hideKeyboardFor(v);
	}

	public String getIconButtonText() {
		return this.label.getText().toString();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP is handled. Returning false for other actions lets normal touch handling
		// continue.
		if (event.getAction() != MotionEvent.ACTION_UP) return false;

		// For a selectable item that is not focused, the up event clicks the item itself and is
		// consumed.
		if (this.selectable && !this.isFocused()) {
			performClick();
			return true;
		}
		return false;
	}
}
