/*
 * Listener contract: onAction receives a MessageListener, and getScreen comes from ScreenProvider.
 */
package com.bridelin.zenlaro.client.form.events;

import com.bridelin.zenlaro.client.callbacks.MessageListener;

public interface ActionListener extends ScreenProvider {
    void onAction(MessageListener message);
}
