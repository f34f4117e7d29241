package com.bridelin.zenlaro.client.screen.data;

/**
 * The screen options a screen model reads through ScreenData.screenSettings.
 */
public final class ScreenSettings {
	/** Whether a web page screen keeps its session. */
	public boolean sessionFlag;
	/** Whether a navigation (web page) screen keeps its session across navigation. */
	public boolean navigationSessionFlag;
}
