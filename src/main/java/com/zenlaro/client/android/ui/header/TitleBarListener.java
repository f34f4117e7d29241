/*
 * Empty interface; HeaderBar.setTitleBarListener accepts one but keeps no reference to it.
 */
package com.zenlaro.client.android.ui.header;

public interface TitleBarListener {
}
