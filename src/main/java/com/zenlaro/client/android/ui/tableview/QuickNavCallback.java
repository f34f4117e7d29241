/*
 * Receives the tag of the item tapped in QuickNavDialog, as set from ListItem.tag.
 */
package com.zenlaro.client.android.ui.tableview;

public interface QuickNavCallback {
    void onItemSelected(Object val);
}
