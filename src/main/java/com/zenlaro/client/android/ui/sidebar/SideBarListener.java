/*
 * Sidebar callbacks; SideBarAdapter calls onItemSelected with the clicked item's category path.
 */
package com.zenlaro.client.android.ui.sidebar;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;

public interface SideBarListener {

	void onItemSelected(CategoryPath categoryPath);

	void onEditModeChanged(boolean enabled);

	void onVisibilityChanged(boolean visible);

	void onCheckedChanged(boolean isChecked);
}
