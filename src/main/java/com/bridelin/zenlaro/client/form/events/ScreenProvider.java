/*
 * Single-method contract: getScreen returns a screen Level, which implementations here may leave
 * null.
 */
package com.bridelin.zenlaro.client.form.events;

import com.bridelin.zenlaro.client.event.Level;

public interface ScreenProvider {

    Level getScreen();
}
