/*
 * Callback that receives a group item's view id and its expanded flag when the item is activated.
 */
package com.zenlaro.client.android.ui.textitem;

public interface ExpandStateListener {
    void onExpandedChanged(int id, boolean expanded);
}
