/*
 * Callback that receives the updated table options once the user confirms them.
 */
package com.zenlaro.client.android.ui.table;

public interface TableOptionsListener {

  void onOptionsChanged(TableOptions newState);
}
