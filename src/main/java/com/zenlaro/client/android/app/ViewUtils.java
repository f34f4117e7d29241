package com.zenlaro.client.android.app;

import android.os.StatFs;

/**
 * Static helpers over the Android API; storage reads free space through the StatFs ones.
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
}
