package com.zenlaro.client.android.ui.imagemenu;

import java.util.Comparator;

/**
 * Returns a nonzero result only when item1 lies strictly above item2. In that case the sign
 * follows the x comparison, and equal x gives 0.
 */
public final class YThenXComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        ImageMenuOption item1 = (ImageMenuOption) o1;
        ImageMenuOption item2 = (ImageMenuOption) o2;
        int result = 0;
        if (item1.yPos < item2.yPos) {
            if (item1.xPos < item2.xPos) {
                result = -1;
            } else if (item1.xPos > item2.xPos) {
                result = 1;
            }
        }
        return result;
    }
}
