/*
 * Title view whose left and right padding comes from the number of icons visible on each side, so
 * its text, at most two lines and ellipsized at the end, is kept away from the icon bars.
 * HeaderBar supplies the counts, and alignment 2 makes both sides equal.
 */
package com.zenlaro.client.android.ui.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.app.icons.Density;
import com.zenlaro.client.android.ui.Dimens;

public class HeaderBarTextView extends TextView {
    // Number of visible icons on the left and on the right of the title
    int leftItemCount = 0;
    private int rightItemCount = 0;
    /**
     * Only the value 2 changes the padding rule; any other value pads each side by its own count.
     */
    private byte alignment;

    public HeaderBarTextView(Context context) {
        this(context, null);
    }

    public HeaderBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setMaxLines(2);


        setEllipsize(TextUtils.TruncateAt.END);



    }

    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    public final void setRightItemCount(int count) {
        rightItemCount = count;
        updatePadding();
    }

    public final void updatePadding() {

        int leftSidePadding;
        int rightSidePadding;

        switch (alignment) {
            case 2:
                // Same padding on both sides, taken from the larger icon count
                int side = leftItemCount > rightItemCount ? leftItemCount : rightItemCount;
                leftSidePadding = computeSidePadding(side);
                rightSidePadding = leftSidePadding;
                break;
            default:
                leftSidePadding = computeSidePadding(leftItemCount);
                rightSidePadding = computeSidePadding(rightItemCount);
                break;
        }

        setPadding(leftSidePadding, getPaddingTop(), rightSidePadding, getPaddingBottom());
    }

    /**
     * No icons give spacingLarge. n icons give n times twice spacingLarge plus n times the scaled
     * density5 value, so two icons give four times spacingLarge plus twice that scaled value.
     */
    private int computeSidePadding(int itemCount) {
        if (itemCount == 0) {
            return Dimens.spacingLarge;
        } else {
            return itemCount * 2 * Dimens.spacingLarge  + Density.density5.scale(getContext().getResources().getDisplayMetrics().density) * itemCount;
        }
    }
}
