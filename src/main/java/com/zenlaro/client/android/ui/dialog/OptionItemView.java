/*
 * A vertical, clickable row that shows a form item's label above its value. The label is styled
 * from a record, and the value is a SelectionItem for booleans or a text view for everything else.
 */
package com.zenlaro.client.android.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.data.view.NamedRecord;
import com.bridelin.zenlaro.client.form.items.BooleanItem;
import com.bridelin.zenlaro.client.form.items.FormItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class OptionItemView extends LinearLayout {

    /**
     * Neither view is created here. Both must be assigned before bind, and valueView must be a
     * SelectionItem for BooleanItem rows and a TextView otherwise, or bind throws
     * ClassCastException.
     */
    public TextView label;
    public View valueView;

    public OptionItemView(Context context) {
        super(context);
        final LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        optionLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(optionLayoutParams);
        setClickable(true);
        setOrientation(LinearLayout.VERTICAL);
    }

    public final void bind(FormItem anItem, NamedRecord aData, Color2 aSecondaryStyle, int aComponentIndex ) {
        label.setText(anItem.getLabel());
        // The component index picks both the color and the byte style from the record for this
        // label.
        ViewStyler.applyTextViewStyle(label, aData.getRecordColor(aComponentIndex), aData.getNamedByte(aComponentIndex));

        if(anItem instanceof BooleanItem) {
            final BooleanItem boolItem = ((BooleanItem) anItem);
            ((SelectionItem) valueView).bind(boolItem.checked, true, null, null,(byte)-1);
        } else {
            final String aText = anItem.getDisplayText();
            ((TextView) valueView).setText(aText);
            ViewStyler.applyTextViewStyle((TextView) valueView, aSecondaryStyle, (byte) 0);
            // A blank display text hides the value with GONE, so the row takes only the label's
            // height.
            valueView.setVisibility(StringUtils2.isBlank(aText) ? View.GONE :View.VISIBLE);
        }
    }
}
