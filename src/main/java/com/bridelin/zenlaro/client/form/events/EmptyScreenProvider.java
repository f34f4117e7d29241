/*
 * ScreenProvider whose getScreen always returns null, so it reports no screen Level.
 */
package com.bridelin.zenlaro.client.form.events;

import com.bridelin.zenlaro.client.event.Level;

public final class EmptyScreenProvider implements ScreenProvider {

    @Override
	public final Level getScreen() {
        return null;
    }
}
