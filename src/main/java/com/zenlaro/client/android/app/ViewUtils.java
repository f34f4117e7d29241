package com.zenlaro.client.android.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

/**
 * Static helpers over the Android API; storage reads free space through the StatFs ones, the
 * screens set backgrounds, read colors and drawables and drop layout listeners through the others.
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

	public static void setBackground(final View view, final Drawable background) {
		view.setBackground(background);
	}

	public static int getColor(final Context context, final int colorId) {
		return context.getColor(colorId);
	}

	public static Drawable getDrawable(final Context context, final int drawableId) {
		return context.getDrawable(drawableId);
	}

	public static void removeOnGlobalLayoutListener(final ViewTreeObserver observer, final ViewTreeObserver.OnGlobalLayoutListener listener) {
		observer.removeOnGlobalLayoutListener(listener);
	}

	public static void setButtonDrawable(final CompoundButton button, final Drawable drawable) {
		button.setButtonDrawable(drawable);
	}
}
