/*
 * Kinds of icon buttons. With NONE, IconButton attaches no click handling.
 */
package com.zenlaro.client.android.ui.commons.iconbutton;

public enum IconType {
	QUICKLAUNCH, SWITCHVIEW, THREEDOT, ACTIONMENUITEM, ACTION, MENU, SIDEBAR, NONE
}
