/*
 * Listener contract: onChange receives an ItemListener, and getScreen comes from ScreenProvider.
 */
package com.bridelin.zenlaro.client.form.events;

import com.bridelin.zenlaro.client.callbacks.ItemListener;

public interface ChangeListener extends ScreenProvider {

    void onChange(ItemListener listener);
}
