/*
 * Holds, in final fields, one toolbar entry: an int tag handed back when the entry is clicked,
 * plus the normal and pressed icons that make up its button's state background.
 */
package com.zenlaro.client.android.ui.tableview;

import android.graphics.Bitmap;

/**
 * Object to hold a menu item.
 */
public final class MainMenuItem {

    // Data
    final int tag;
    final Bitmap normalIcon;
    final Bitmap pressedIcon;
    private final String label;

    // Constructor
    public MainMenuItem(final int tag, final String label, final Bitmap normalIcon, final Bitmap pressedIcon) {
        this.tag = tag;
        this.label = label;
        this.normalIcon = normalIcon;
        this.pressedIcon = pressedIcon;
    }
}
