/*
 * A dropdown text field that reports the chosen answer's secondaryKey to an optional value
 * listener, after the superclass has handled the selection. It also keeps its own copy of the
 * selected index. The copy is refreshed when reload reconfigures the field and when an answer is
 * picked.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.view.View;

import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.dropdown.AnswerItemState;
import com.zenlaro.client.android.ui.commons.dropdown.ChoiceEditText;

public class SelectionEditText extends ChoiceEditText implements View.OnClickListener, View.OnFocusChangeListener {

    private ValueCallback3 valueListener;
    /**
     * Field initializers run after the superclass constructor, so this captures the inherited
     * selectedIndex as that constructor left it.
     */
    private int selectedIndex2 = new Integer(selectedIndex);

    public SelectionEditText(Context context, String label, Color2 inpuTextColor,
            byte inputState, String text, LabelItem[] menuItems, boolean compact, Color2 containerBackgroundColor,
            byte position, int round, ColorScheme uiColors, ValueProvider textProvider,
            ScreenListener style, Color2 inputBackgroundColor, Color2 slotColors) {
    	
        super(context, label, inpuTextColor, inputState, text, menuItems, compact, containerBackgroundColor,
                position, round, uiColors, textProvider, style, inputBackgroundColor, slotColors);
    }

    public final void reload(String label, Color2 inpuTextColor, byte inputState, String text,
            LabelItem[] menuItems, boolean compact, Color2 containerBackgroundColor, byte position, int round) {
    	
        super.configure(label, inpuTextColor, inputState, text, menuItems, compact, containerBackgroundColor,
                position, round);
        
        // Re-captured after configure because configure may pick a different selection for the new
        // items and text.
        this.selectedIndex2 = new Integer(this.selectedIndex);
    }

    @Override
    public void onAction(int index, Object source) {
        super.onAction(index, source);
        
        if (valueListener != null) {
            // index must be a valid position in answers. The listener gets the item's secondaryKey
            // rather than its display text.
            AnswerItemState item = answers.get(index);
            valueListener.onValueBound(this, item.item.secondaryKey);
        }
        
        // Updated after the listener call, so during the callback selectedIndex2 still holds the
        // previous selection.
        this.selectedIndex2 = index;
    }

    public void setValueChangeListener(ValueCallback3 callback) {
        this.valueListener = callback;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
    }
}
