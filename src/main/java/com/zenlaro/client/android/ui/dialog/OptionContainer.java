/*
 * Stacks option views in a vertical layout and also keeps them in a list in the order they were
 * added, so callers can fetch a view by index with getChild. Children that are not OptionItemView
 * rows are counted in regularCount as they arrive.
 */
package com.zenlaro.client.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical container for option views, optionally split into two columns by a separator
 */
public final class OptionContainer extends LinearLayout {

    private final boolean twoColumns;

    /**
     * Mirrors the order of addChild calls, kept apart from the layout's own child list.
     */
    private final List<View> children = new ArrayList<>();
    /**
     * A byte counter, so past 127 non-OptionItemView children it wraps to negative values.
     */
    private byte regularCount = 0;

    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    private ColorScheme colorScheme;

    /**
     * twoColumns is fixed to false here, so the container is a plain vertical LinearLayout and the
     * column fields stay null.
     */
    public OptionContainer(Context context, ColorScheme colorScheme) {
        super(context);
        twoColumns = false;
        this.colorScheme = colorScheme;
        if(!twoColumns)
            setOrientation(LinearLayout.VERTICAL);
        else {
            setOrientation(LinearLayout.HORIZONTAL);
            leftColumn = new LinearLayout(getContext());
            leftColumn.setOrientation(VERTICAL);
            rightColumn = new LinearLayout(getContext());
            rightColumn.setOrientation(VERTICAL);
            final LinearLayout.LayoutParams columnsLayoutParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1);
            leftColumn.setLayoutParams(columnsLayoutParams);
            rightColumn.setLayoutParams(columnsLayoutParams);
            addView(leftColumn);

            View sep = new View(getContext());
            final LinearLayout.LayoutParams sepLayoutParams = new LinearLayout.LayoutParams(
                    (int)DisplayUtils.dpToPx(3), LayoutParams.MATCH_PARENT);
            sepLayoutParams.leftMargin = (int)DisplayUtils.dpToPx(6);
            sepLayoutParams.rightMargin = (int)DisplayUtils.dpToPx(6);
            sep.setLayoutParams(sepLayoutParams);
            sep.setBackgroundColor(colorScheme.getSeparatorColor());

            addView(sep);
            addView(rightColumn);
        }
    }

    public void addChild(View child) {
        // Every child is recorded whatever its type, so getChild indexes match the order of
        // addChild calls.
        children.add(child);
        if(!(child instanceof OptionItemView))
            this.regularCount++;
        if(!twoColumns)
            addView(child);
        else {
            if(this.regularCount <= 3)
                leftColumn.addView(child);
            else
                rightColumn.addView(child);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to the number of children added
     * minus one.
     */
    public View getChild(int anIndex) {
        return children.get(anIndex);
    }


}
