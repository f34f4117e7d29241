/*
 * A table cell row that lays out a decrement button, a value view and an increment button
 * horizontally, and reports cell activity to a TableCellCallback. configure must run first,
 * because it builds the child views and stores the listeners that the other methods use. Item type
 * 21 gets an editable TableEditTextField; every other type gets a read-only ValueTextView. Clicks
 * and focus gains report the row through onCellClick. Focus loss with a valid value, and refresh,
 * report the text or value onward. Tags and long-click listeners set on the row are copied to its
 * children.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemRow;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public final class TableEditText2 extends TextItemRow implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = TableEditText.class.getSimpleName();
    private Color2 fieldValue;
    /**
     * Package-private so that TableEditTextField and TableEditTextNextFieldListener can read it
     * directly. refresh and TableEditTextField.validate2 call it without a null check, so it must
     * be set before either runs.
     */
    TableCellCallback tableFieldSelectListener;
    /**
     * When true, a valid committed value is also passed to valueChangeListener.onValueBound, not
     * just to the table callback.
     */
    private boolean notifyValueChange = false;
    /**
     * Time in milliseconds of the previous focus change, used for the 300 ms check. It starts at
     * 0, so the first change gives a delta equal to the current epoch time and always passes.
     */
    private long lastFocusTime = 0;

    public TableEditText2(Context context) {
        super(context);
    }

    /**
     * Copies the keyed tag to each child, so code that reads it from a button or the value view
     * gets the same object as from the row. Before configure the children are null and only the
     * row is tagged. onFocusChange also relies on this to mark the children with
     * tag_field_focused.
     */
    @Override
    public final void setTag(int localIdx, Object wrapper) {
        if (this.incrementButton != null) {
            this.incrementButton.setTag(localIdx, wrapper);
        }

        if (this.decrementButton != null) {
            this.decrementButton.setTag(localIdx, wrapper);
        }

        if (this.valueView != null) {
            this.valueView.setTag(localIdx, wrapper);
        }

        super.setTag(localIdx, wrapper);
    }

    /**
     * Copies the plain tag to the children the same way. TableEditTextNextFieldListener reads a
     * GridPoint from the field's parent through this tag.
     */
    @Override
    public final void setTag(Object wrapper) {
        if (this.incrementButton != null) {
            this.incrementButton.setTag(wrapper);
        }

        if (this.decrementButton != null) {
            this.decrementButton.setTag(wrapper);
        }

        if (this.valueView != null) {
            this.valueView.setTag(wrapper);
        }

        super.setTag(wrapper);
    }

    /**
     * Installs the listener on all three children as well, so a long press on any part of the row
     * reaches it.
     */
    @Override
    public final void setOnLongClickListener(View.OnLongClickListener listener) {
        if (this.incrementButton != null) {
            this.incrementButton.setOnLongClickListener(listener);
        }

        if (this.decrementButton != null) {
            this.decrementButton.setOnLongClickListener(listener);
        }

        if (this.valueView != null) {
            this.valueView.setOnLongClickListener(listener);
        }

        super.setOnLongClickListener(listener);
    }

    /**
     * Stores the settings and listeners, builds the button drawables and the three child views,
     * then applies the values through update. valueView has to exist before the listeners are
     * attached to it at the end.
     */
    public final void configure(byte itemType, String hint, int minValue, int maxValue, byte datePickerFormat, int hourSelectionStep, boolean showRange, int textSize, Color2 valueColor, byte barcodeFormat, boolean editable, boolean notifyValueChange, ColorScheme validationRules, ValueProvider tileSet, ScreenListener styleCallback, ValueCallback3 valueChangeListener, ControlCallback formController, Color2 fieldValue) {
        this.itemType = itemType;
        this.editable = editable;
        this.styleSource = styleCallback;
        this.validationRule = validationRules;
        this.imageSet = tileSet;
        this.stepSize = hourSelectionStep;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.valueChangeListener = valueChangeListener;
        this.formController = formController;
        // The 6 dp gap between the parts, converted to pixels for the current display.
        this.spacing = (int) DisplayUtils.dpToPx(6.0F);
        this.notifyValueChange = notifyValueChange;
        this.fieldValue = fieldValue;
        this.setOrientation(LinearLayout.HORIZONTAL);
        // The row can take focus itself even in touch mode. onFocusChange passes focus from the
        // row to an inner edit field.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Each editable drawable is built from the false and true bitmaps. Each read-only drawable
        // uses the same bitmap for both states, so its look does not change between states.
        this.editableDecrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) tileSet.getEditableDecrementBitmap(false), (Bitmap) tileSet.getEditableDecrementBitmap(true));
        this.readOnlyDecrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) tileSet.getReadOnlyDecrementBitmap(), (Bitmap) tileSet.getReadOnlyDecrementBitmap());
        this.editableIncrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) tileSet.getEditableIncrementBitmap(false), (Bitmap) tileSet.getEditableIncrementBitmap(true));
        this.readOnlyIncrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) tileSet.getReadOnlyIncrementBitmap(), (Bitmap) tileSet.getReadOnlyIncrementBitmap());
        this.decrementButton = new ZenlaroCompoundButton(this.getContext());
        // -2 is WRAP_CONTENT and gravity 17 is Gravity.CENTER, so each button keeps its natural
        // size, centred in the row.
        LayoutParams params = new LayoutParams(-2, -2);
        params.gravity = 17;
        this.decrementButton.setLayoutParams(params);
        this.decrementButton.setOnClickListener(this);
        this.incrementButton = new ZenlaroCompoundButton(this.getContext());
        params = new LayoutParams(-2, -2);
        params.gravity = 17;
        this.incrementButton.setLayoutParams(params);
        this.incrementButton.setOnClickListener(this);
        if (itemType == 21) {
            TableEditTextField editField = new TableEditTextField(this, this.getContext(), notifyValueChange);
            // A width of 1 with weight 1.0 makes the value view fill all space left between the
            // two buttons. Gravity 16 centres it vertically.
            params = new LayoutParams(1, -2, 1.0F);
            params.gravity = 16;
            editField.setLayoutParams(params);
            this.valueView = editField;
        } else {
            ValueTextView valueText = new ValueTextView(this.getContext());
            params = new LayoutParams(1, -2, 1.0F);
            params.gravity = 16;
            valueText.setLayoutParams(params);
            valueText.setMinHeight(TextMetrics.textHeightMedium);
            this.valueView = valueText;
        }

        this.update(hint, minValue, maxValue, hourSelectionStep, datePickerFormat, editable, valueColor, barcodeFormat, textSize, showRange, fieldValue);
        this.notifyValueChange = notifyValueChange;
        // Only an editable type-21 field gets focus and editor-action handling. A read-only field
        // just gets the click listener below.
        if (itemType == 21 && this.editable) {
            EditText editText = (EditText) this.valueView;
            editText.setOnFocusChangeListener(this);
            // The Next and Previous keyboard actions of the field are handled against the table
            // layout by TableEditTextNextFieldListener.
            editText.setOnEditorActionListener(new TableEditTextNextFieldListener(this));
        }

        // A click on the value view goes through onClick, so it hides the keyboard and reports the
        // cell just like a button click does.
        this.valueView.setOnClickListener(this);
    }

    public final void setTableFieldSelectListener(TableCellCallback tableFieldSelectListener) {
        this.tableFieldSelectListener = tableFieldSelectListener;
    }

    @Override
    public final void setValueChangeListener(ValueCallback3 valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    @Override
    public final void onClick(View view) {
        // The keyboard is hidden before the table is told about the click. TextItemRow then does
        // its own click handling last.
        KeyboardUtils.hideKeyboard();
        if (this.tableFieldSelectListener != null) {
            this.tableFieldSelectListener.onCellClick(this);
        }

        super.onClick(view);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        long now = System.currentTimeMillis();
        long delta = now - this.lastFocusTime;
        this.lastFocusTime = now;
        // The row index tag is read here, but its value is not used.
        view.getTag(R.id.tag_table_row_idx);

        if (hasFocus) {
            // ignore focus changes that follow each other too closely
            if (delta > 300L) {
                // If the event comes from the row rather than from its field, focus is passed into
                // the inner edit field so typing goes there.
                if (view instanceof TableEditText2 && this.valueView instanceof TextItemEditText) {
                    this.valueView.requestFocus();
                }

                // Runs only when more than 300 ms have passed. For example, a gain 120 ms after
                // the previous change neither moves focus nor reports a cell click, but it still
                // sets the focused tag below.
                if (this.tableFieldSelectListener != null) {
                    this.tableFieldSelectListener.onCellClick(this);
                }
            }

            this.setTag(R.id.tag_field_focused, Boolean.valueOf(true));
        } else {
            // On focus loss only a value that passes validation is reported. An invalid entry
            // stays unreported until it is corrected.
            if (this.isValid() && this.valueChangeListener != null) {
                this.valueChangeListener.onValueBound(this, this.getValue());
            }

            this.setTag(R.id.tag_field_focused, Boolean.valueOf(false));
        }

    }

    @Override
    public final void refresh() {
        // Updates the error state first, so isValid reflects the current text. A valid text is
        // sent to onTextCommitted, plus onValueBound when notifyValueChange is set. An invalid
        // text goes only to onTextChanged.
        this.updateErrorState();
        if (this.isValid()) {
            this.tableFieldSelectListener.onTextCommitted(this, this.valueView.getText().toString());
            if (this.notifyValueChange) {
                this.valueChangeListener.onValueBound(this, this.valueView.getText().toString());
            }
        } else {
            this.tableFieldSelectListener.onTextChanged(this, this.valueView.getText().toString());
        }

    }
}
