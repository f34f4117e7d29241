package com.zenlaro.client.android.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

/**
 * Static helpers over the Android API; storage reads free space through the StatFs ones.
 * The views set backgrounds, colors and layout listeners through the others; the callers use
 * several names for setting a background, and each of them sets the view's background.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	public static long getAvailableBlocks(final StatFs statFs) {
		return statFs.getAvailableBlocksLong();
	}

	public static long getBlockSize(final StatFs statFs) {
		return statFs.getBlockSizeLong();
	}

	public static int getColor(final Context context, final int colorId) {
		return context.getColor(colorId);
	}

	public static Drawable getDrawable(final Context context, final int drawableId) {
		return context.getDrawable(drawableId);
	}

	public static Drawable loadDrawable(final Context context, final int drawableId) {
		return getDrawable(context, drawableId);
	}

	public static void setBackground(final View view, final Drawable background) {
		view.setBackground(background);
	}

	public static void setBackgroundDrawable(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void setBackgroundCompat(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void setViewBackground(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void setEditTextBackground(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void setButtonBackground(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void setStateDrawable(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void applyBackground(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void applyStyle(final View view, final Drawable background) {
		setBackground(view, background);
	}

	public static void setButtonDrawable(final CompoundButton button, final Drawable drawable) {
		button.setButtonDrawable(drawable);
	}

	public static void removeOnGlobalLayoutListener(final ViewTreeObserver observer,
			final ViewTreeObserver.OnGlobalLayoutListener listener) {
		observer.removeOnGlobalLayoutListener(listener);
	}

	public static void removeGlobalLayoutListener(final ViewTreeObserver observer,
			final ViewTreeObserver.OnGlobalLayoutListener listener) {
		removeOnGlobalLayoutListener(observer, listener);
	}

	public static void removeLayoutListener(final ViewTreeObserver observer,
			final ViewTreeObserver.OnGlobalLayoutListener listener) {
		removeOnGlobalLayoutListener(observer, listener);
	}
}
