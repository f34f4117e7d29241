/*
 * Adapts the suggestion adapter to an AutoSuggestEditText. The field styles each row, and after
 * every filter pass the dropdown is widened to fit the widest match. Widths are measured with the
 * field's own typeface and text size and capped at the screen width.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

final class AutoSuggestDropDownAdapter extends AutoSuggestAdapter {

    final AutoSuggestEditText editText;

    AutoSuggestDropDownAdapter(AutoSuggestEditText editText, Context context, List<String> items, byte matchMode,
                               byte paddingLevel) {
        super(context, items, matchMode, paddingLevel);
        this.editText = editText;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        editText.setAutoSuggestViewProperties(view);
        return view;
    }

    @Override
    public final void onResultsChanged(List<String> filteredItems) {
        // Walks the results so the width never drops below the field's width once any item is
        // seen. An item wider than both the field and the current width takes over. For example, a
        // 300 px field with items of 200 and 450 px gives 300, then 450, then 450 plus padding. An
        // empty result gives padding alone.
        int padding = editText.getAutosuggestViewPadding();
        int editTextWidth = editText.getMeasuredWidth();
        int popupContentWidth = 0;
        for (String itemText : filteredItems) {
            int stringWidth = computeStringWidth(itemText);
            if (popupContentWidth <= stringWidth && stringWidth >= editTextWidth) {
                popupContentWidth = stringWidth;
                continue;
            }

            popupContentWidth = Math.max(editTextWidth, popupContentWidth);
        }

        editText.setDropDownWidth(popupContentWidth + padding);
    }

    /**
     * Measures the tight bounds of the glyphs, so the result can be a little narrower than the
     * advance width. It builds a new Paint on each call.
     */
    private int computeStringWidth(String valueString) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTypeface(editText.getTypeface());
        float textSize = editText.getTextSize();
        paint.setTextSize(textSize);
        paint.getTextBounds(valueString, 0, valueString.length(), bounds);
        int width = bounds.width();
        int max = getContext().getResources().getDisplayMetrics().widthPixels;
        return Math.min(width, max);
    }
}
