/*
 * Table row that paints its background from its selection state: the selected colour when
 * selected, otherwise the default colour if that is enabled, or 0. The row never takes focus
 * itself, leaving focus to its cells, and it registers itself as its own click listener unless row
 * clicks are disabled; that handler does nothing.
 */
package com.zenlaro.client.android.ui.table;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;

import com.zenlaro.client.android.ui.TextMetrics;

public class SelectableTableRow extends TableRow implements View.OnClickListener {

    private final int selectedColor;
    private int defaultColor;
    private boolean useDefaultColor;
    private boolean selected = false;

    public SelectableTableRow(final Context context, boolean isSelected, int selColor, boolean useDefColor, int defColor, boolean disableRowClick) {
        super(context);
        useDefaultColor = useDefColor;
        selectedColor = selColor;
        defaultColor = defColor;
        // Comes after the colour fields are assigned, because setSelectedState reads them to pick
        // the background.
        setSelectedState(isSelected);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setMinimumHeight(TextMetrics.textHeightMedium);
        if (!disableRowClick) {
            setOnClickListener(this);
        }
    }

    public boolean isSelected() {
        return this.selected;
    }

    public final void setColors(boolean useDefaultColor, int defaultColor) {
        this.useDefaultColor = useDefaultColor;
        this.defaultColor = defaultColor;
        // Re-applies the current state so the new colours show at once without changing the
        // selection.
        setSelectedState(this.selected);
    }

    public final void setSelectedState(boolean isSelected) {
        final int color;
        if (isSelected) {
            selected = true;
            color = selectedColor;
        } else {
            selected = false;
            if (useDefaultColor) {
                color = defaultColor;
            } else {
                // With colour 0 the background is fully transparent, so an unselected row without
                // a default colour shows whatever lies behind it.
                color = 0;
            }
        }
        setBackgroundColor(color);
        invalidate();
    }

    public void onClick(final View v) {
    }
}
