/*
 * Shows one text label as a rounded, coloured chip inside a horizontal layout. setup must run
 * first: it sets the gravity from the alignment code, creates the ellipsizing text view and then
 * calls setLabel, which can be called again to restyle or clear the chip. A null or blank label
 * leaves the layout empty.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class TextItemLabel extends LinearLayout {
	private ValueTextView labelView;
	
	public TextItemLabel(Context context){
		super(context);
	}

	/**
	 * Returns null until setup has created the label view.
	 */
	public final TextView getTextItemTextView() {
		return this.labelView;
	}

	public final void setup(Context context, Color2 element, byte labelAlignment, LabelSpec label) {
		setFocusable(Boolean.valueOf(true));
		setFocusableInTouchMode(false);

		Log.i("newUI", "labelAlign = " + labelAlignment);

		switch(labelAlignment) {
			case 0: {
				setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				break;
			}
			case 1: {
				setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				break;
			}
			case 2: {
				setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				break;
			}
			default: {
				// 0x13 is Gravity.LEFT | Gravity.CENTER_VERTICAL, so any unknown alignment code
				// lays out the same as code 0.
				setGravity(0x13);
			}
		}

		this.labelView = new ValueTextView(context);
		this.labelView.setEllipsize(TextUtils.TruncateAt.END);
		this.labelView.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY, Dimens.badgePaddingX, Dimens.badgePaddingY);

		setLabel(element, label);
	}

	public final void setLabel(Color2 element, LabelSpec label) {
		// Children are removed first, so repeated calls never add the label view twice.
		removeAllViewsInLayout();
		if (label != null && !StringUtils2.isBlank(label.text)) {
			ViewStyler.applyTextViewStyle(this.labelView, element, (byte)2);
			this.labelView.setText(label.text);
			// The chip's background colour comes from the spec's width field and its text colour
			// from its height field.
			int labelBackgroundColor = label.width;
			int backgroundRadius = Dimens.gridGapSmall;
			// RoundRectShape takes eight outer radii, an x and y pair per corner, so all four
			// corners round by gridGapSmall; the null inner arguments give a filled shape.
			float[] radii = new float[]{backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius};
			ShapeDrawable labelBackground = new ShapeDrawable(new RoundRectShape(radii, null, null));
			labelBackground.getPaint().setColor(labelBackgroundColor);
			ViewUtils.setBackground(this.labelView, labelBackground);
			this.labelView.setTextColor(label.height);
			addView(this.labelView);
		}
	}
}
