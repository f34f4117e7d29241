/*
 * Receives the id and tag of the entry the user activated.
 */
package com.zenlaro.client.android.ui.commons.listener;

public interface ListItemListener {

  void onAction(int id, Object tag);
}
