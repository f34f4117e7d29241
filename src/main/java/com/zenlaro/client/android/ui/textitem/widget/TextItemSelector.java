/*
 * A checkbox item whose inner checkBoxButton is the only focusable part and the click target. A
 * click while the superclass's checked flag is set hides the keyboard and runs the superclass
 * click handling. If a text field still holds focus, the click then takes it away. Finally it
 * reports "X" or "" to the listener, depending on the selected state.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.view.View;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.checkbox.HighlightCheckBoxItemView;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public final class TextItemSelector extends HighlightCheckBoxItemView {

	private ValueCallback3 listener;

	public TextItemSelector(Context context, boolean value, boolean isSelected, boolean highLightState, ValueProvider valueProvider, ColorScheme colorScheme, ScreenListener keyHandler) {
		super(context, value, isSelected, highLightState, valueProvider, colorScheme, keyHandler);
	}

	@Override
	public final void initState(boolean isSelected, boolean highLightState) {
		super.initState(isSelected, highLightState);

		// Only the inner button is focusable, and only outside touch mode, so taps go straight to
		// onClick.
		this.checkBoxButton.setFocusable(true);
		this.checkBoxButton.setFocusableInTouchMode(false);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);

		this.checkBoxButton.setOnClickListener(this);
	}

	public final void updateSelection(boolean isSelected, boolean isHighlighted) {
		this.checkBoxButton.setSelected(isSelected);
		this.setState(isHighlighted);
	}


	public final void setValueChangeListener(ValueCallback3 value) {
		this.listener = value;
	}


	@Override
	public final void onClick(View v) {
		if (v != null) {
			// Nothing happens unless the superclass's checked flag is set.
			if (this.checked) {
				this.getClass().getSimpleName();
				new StringBuilder("onClick() v=").append(v);

				KeyboardUtils.hideKeyboardFor(v);

				super.onClick(v);

				View currentFocus = ClientProxy.getInstance().host.getCurrentFocus();
				// If a TextItemEditText still has focus, the button takes it, so that field runs
				// its focus-lost handling.
				if (currentFocus != null && currentFocus instanceof TextItemEditText) {
					this.checkBoxButton.requestFocusFromTouch();
				}
				if (listener != null) {
					// Selected reports "X"; not selected reports an empty string.
					if (super.isSelected()) listener.onValueBound(this, "X");
					else listener.onValueBound(this, "");
				}
			}
		}
	}
}
