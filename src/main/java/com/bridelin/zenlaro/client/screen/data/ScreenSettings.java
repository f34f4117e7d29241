package com.bridelin.zenlaro.client.screen.data;

/**
 * The screen options a screen model reads through ScreenData.screenSettings.
 */
public final class ScreenSettings {
	/** Read by the web page screen models (ConnectionBase.usesSessionFlag). */
	public boolean sessionFlag;
	/** Read by the navigation and logical web page screens (Primary/SecondaryConnection.usesSessionFlag). */
	public boolean navigationSessionFlag;
	/** A barcode screen counts as answered only with its first answer selected (BarcodeItem.isChanged). */
	public boolean requireFirst;
}
