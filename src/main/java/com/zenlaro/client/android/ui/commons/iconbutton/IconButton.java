/*
 * A button that carries an IconType. Unless the type is NONE, it becomes keyboard-focusable and
 * routes its clicks through an IconButtonClickForwarder to the given listener. The other
 * constructors set no type, so getType returns null until setType is called.
 */
package com.zenlaro.client.android.ui.commons.iconbutton;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

public class IconButton extends ZenlaroCompoundButton {

	private IconType type;

	public IconButton(final Context context, IconType type, OnIconButtonClickListener listener) {
		super(context);
		this.type = type;
		// The type must be non-null here, because equals is called on it. With NONE, no click
		// listener is attached and focusability is left as inherited.
		if (!this.type.equals(IconType.NONE)) {
			this.setFocusable(true);
			this.setFocusableInTouchMode(false);
			setOnIconButtonClickListener(listener);
		}
	}

	public IconButton(Context context) {
		super(context);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnIconButtonClickListener(OnIconButtonClickListener listener) {
		// Each call replaces the view's previous click listener. A null listener is accepted
		// because the forwarder checks for it.
		setOnClickListener(new IconButtonClickForwarder(this, listener));
	}

	public void setType(IconType type) {
		this.type = type;
	}

	public IconType getType() {
		return type;
	}
}
