/*
 * A non-focusable text view acting as a table cell button. A click hides the keyboard, reports the
 * parent view to the table as the clicked cell, and passes the current text to the value listener.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.view.View;

import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public final class TableTextButton extends ValueTextView implements View.OnClickListener {
    private TableCellCallback tableFieldSelectListener;
    private ValueCallback3 valueChangeListener;

    public TableTextButton(Context context) {
        super(context);
        // With focus disabled even in touch mode, a tap triggers onClick directly instead of first
        // being used to take focus.
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setOnClickListener(this);
    }

    @Override
    public final void setValueChangeListener(ValueCallback3 valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public final void setTableFieldSelectListener(TableCellCallback tableFieldSelectListener) {
        this.tableFieldSelectListener = tableFieldSelectListener;
    }

    @Override
    public final void onClick(View focusSearchView) {
        KeyboardUtils.hideKeyboard();
        if(this.tableFieldSelectListener != null) {
            // The parent view, not this button, is reported as the clicked cell.
            this.tableFieldSelectListener.onCellClick((View)this.getParent());
        }
        // Any exception thrown while reporting the value is caught and dropped, so it never leaves
        // onClick.
        try{
            if (this.valueChangeListener != null) {
                // The clicked view and the button's current text are passed together.
                this.valueChangeListener.onValueBound(focusSearchView, this.getText());
            }
        }catch (Exception e) {

        }
    }
}
