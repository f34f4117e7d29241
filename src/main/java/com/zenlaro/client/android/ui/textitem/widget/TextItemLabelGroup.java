/*
 * Lays out a row of label chips in a FlowLayout that wraps them onto further lines, positioned by
 * one alignment code. Each non-blank spec becomes its own TextItemLabel, and the group stretches
 * to the parent's width while its height follows the content.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.ui.commons.FlowLayout;
import com.zenlaro.client.android.ui.commons.FlowLayoutParams;

public final class TextItemLabelGroup extends LinearLayout {
    
    public TextItemLabelGroup(Context context){
    	super(context);
    }

    public final void setupLabels(Context context, Color2 element, byte labelAlignment, LabelSpec[] labels) {
        setFocusable(Boolean.valueOf(true));
        setFocusableInTouchMode(false);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FlowLayout flowLayout = new FlowLayout(context);

        // 0x13 equals Gravity.LEFT | Gravity.CENTER_VERTICAL, so any code other than 1 or 2 aligns
        // like code 0.
        int gravity = 0x13;
        switch (labelAlignment) {
            case 0:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 1:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                break;
        }
        flowLayout.setGravity(gravity);
        setGravity(gravity);

        // labels and each of its elements must be non-null, since the array is iterated and every
        // text read directly; blank specs are skipped rather than shown as empty chips.
        for (LabelSpec label : labels) {
            if (!StringUtils2.isBlank(label.text)) {
            	TextItemLabel textItemLabel = new TextItemLabel(context);
            	// Alignment 2 centres the text inside each chip, while the group's gravity
            	// positions the chips within the flow.
            	textItemLabel.setup(context, element, (byte) 2, label);
                textItemLabel.setLayoutParams(new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                flowLayout.addView(textItemLabel);
            }
        }
        addView(flowLayout);
    }
}
