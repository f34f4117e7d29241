package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.customization.ResourceStrings;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.error.ZenlaroException;

import java.util.Vector;

/**
 * Error details that can be shown as an Element. Every style query returns a fixed value, and the
 * element reports itself hidden and disabled.
 */
public final class ErrorInfo implements com.bridelin.zenlaro.client.event2.Element {
	public String code;
	public String message;
	public String title;
	public String details;
	private String type;
	public String trace;
	public Vector messages;

	/**
	 * The messages list stays null until addMessage stores its first entry.
	 */
	public ErrorInfo(final String code, final String type, final String message) {

		title = "System Error";

		this.code = code;
		this.type = type;
		this.message = message;
	}

	// error messages

	public final void addMessage(final String message) {

		// Null messages are ignored. The list is created lazily, keeps insertion order and accepts
		// duplicates.
		if (message != null) {

			if (messages == null) {

				messages = new Vector();
			}

			messages.addElement(message);
		}
	}

	/**
	 * Walks a chain of ZenlaroException causes. Each wrapper on the way adds "code:message" to
	 * messages. The walk ends at the first ZenlaroException with no cause, or at the first
	 * throwable of another type.
	 */
	private Throwable unwrapCause(final Throwable cause) {

		Throwable result = cause;

		while (result instanceof ZenlaroException) {

			final ZenlaroException mex = (ZenlaroException) result;
			final Throwable source = mex.getCause();
			// The innermost ZenlaroException supplies code, message and type.
			if (source == null) {

				code = "" + (int) mex.getErrorCode();
				message = "" + result.getMessage();
				// Class.toString adds a prefix, so type reads like "class com.example.Foo".
				type = "" + result.getClass();

				return result;
			}

			addMessage((int) mex.getErrorCode() + ":" + mex.getMessage());
			result = source;
		}

		// A non-Zenlaro root cause has no error code, so "0" stands in. A null message becomes
		// the text "null".
		code = "0";
		type = "" + result.getClass();
		message = "" + result.getMessage();

		return result;
	}

	// ZenlaroException

	public ErrorInfo(final ZenlaroException mex) {

		title = "System Error";

		// A null argument fails on getClass with a NullPointerException.
		unwrapCause(mex);
	}

	// com.bridelin.zenlaro.client.event2.Element

	@Override
	public final boolean isVibrate() {

		return false;
	}

	@Override
	public final Level getSoundLevel() {

		return null;
	}

	@Override
	public final String getScreenTitle() {

		return title;
	}

	@Override
	public final byte getHeaderSeparatorStyle() {

		return 0;
	}

	@Override
	public final byte getHeaderSeparatorWeight() {

		return 0;
	}

	@Override
	public final ColorScheme getColorScheme() {

		// Each call builds a new scheme, so two results never compare as the same instance.
		return new com.bridelin.zenlaro.client.customization.ColorScheme(null, null, null, false);
	}

	@Override
	public final ValueProvider getValueProvider() {

		// Each call builds a new provider object.
		return new ResourceStrings(null, false);
	}

	@Override
	public final boolean isFooterSeparatorVisible() {

		return false;
	}

	@Override
	public final byte getTitleAlignment() {

		return 0;
	}

	@Override
	public final byte getFooterSeparatorStyle() {

		return 0;
	}

	@Override
	public final byte getFooterSeparatorWeight() {

		return 0;
	}

	@Override
	public final double getScale() {

		return 1.0;
	}

	@Override
	public final Color2 getTitleStyle() {

		// Every colour query returns the shared BLACK instance.
		return Color2.BLACK;
	}

	@Override
	public final String getOkButtonText() {

		return null;
	}

	@Override
	public final Color2 getFooterBackStyle() {

		return Color2.BLACK;
	}

	@Override
	public final String getBackButtonText() {

		return null;
	}

	@Override
	public final Color2 getFooterOkStyle() {

		return Color2.BLACK;
	}

	@Override
	public final boolean isHeaderSeparatorVisible() {

		// Always hidden, to match isVibrate returning false.
		return false;
	}

	@Override
	public final Color2 getBorderColor() {

		return Color2.BLACK;
	}

	// no default values

	@Override
	public final Object getScreenTypeIcon() {

		return null;
	}

	@Override
	public final Object getProperty(final int index) {

		return null;
	}

	@Override
	public final Color2 getShadowColor() {

		return Color2.BLACK;
	}

	@Override
	public final Color2 getLineColor() {

		return Color2.BLACK;
	}

	@Override
	public final Paint2 getFillPaint() {

		return null;
	}

	@Override
	public final Paint2 getStrokePaint() {

		return null;
	}

}
