package com.bridelin.zenlaro.client.ui.layout;

/**
 * Base of the platform's table of UI dimensions; the Android client's Dimens fills its fields in
 * pixels.
 */
public abstract class BaseDimens {
}
