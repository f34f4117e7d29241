/*
 * Maps the single splash image name to 480 by 800, the same pair as Density.splashSize.
 */
package com.bridelin.app.icons;

import java.util.HashMap;

final class SplashSizes extends HashMap {

	SplashSizes() {
		put("splash.png", new short[]{480, 800});
	}
}
