/*
 * A single tappable menu item: a selected and an unselected bitmap, a position that the menu views
 * convert to pixels and write back, and a hit circle defined by center and diameter. The views
 * switch selected on and off and call getBitmap when drawing.
 */
package com.zenlaro.client.android.ui.imagemenu;

import android.graphics.Bitmap;
import android.graphics.Point;

final public class ImageMenuOption {

    public final int index;
    boolean selected;
    int xPos;
    public int yPos;
    int diameter;
    private final Bitmap unselectedBitmap;
    private final Bitmap selectedBitmap;
    private Point center;


    public ImageMenuOption(Bitmap unselectedBitmap, Bitmap selectedBitmap, int xPos, int yPos, int diameter, int index, boolean selected) {
        this.unselectedBitmap = unselectedBitmap;
        this.selectedBitmap = selectedBitmap;
        this.xPos = xPos;
        this.yPos = yPos;
        this.diameter = diameter;
        this.index = index;
        this.selected = selected;
    }

    public final void setCenter(int x, int y) {
        center = new Point(x, y);
    }

    // true if the point lies inside the circle around the center
    public final boolean isHit(double hitX, double hitY) {
        // Until setCenter has been called, no point counts as a hit.
        if (center != null) {
            double distance = Math.sqrt(Math.pow(hitX - center.x, 2) + Math.pow(hitY - center.y, 2));
            // diameter / 2 is integer division, so a diameter of 45 gives a radius of 22.
            return (distance <= diameter / 2);
        } else {
            return false;
        }
    }

    public final Bitmap getBitmap() {
        if (selected) {
            return selectedBitmap;
        } else {
            return unselectedBitmap;
        }
    }

    @Override
    public final String toString() {
        return new String("ImageMenuOptionItem - index=" + index + " xPos=" + xPos + " yPos=" + yPos + " isSelected=" + selected);
    }
}
