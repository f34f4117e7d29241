package com.zenlaro.client.android.ui.imagemenu;

import java.util.Comparator;

/**
 * Orders items by y position, and by x position when the y positions are equal.
 */
public final class YThenXComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        ImageMenuOption item1 = (ImageMenuOption) o1;
        ImageMenuOption item2 = (ImageMenuOption) o2;
        int result = 0;
        if (item1.yPos < item2.yPos) {
            result = -1;
        } else if (item1.yPos > item2.yPos) {
            result = 1;
        } else if (item1.xPos < item2.xPos) {
            result = -1;
        } else if (item1.xPos > item2.xPos) {
            result = 1;
        }
        return result;
    }
}
