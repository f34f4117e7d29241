/*
 * A suggestion field used as a table cell. It checks its text against its validation type and
 * allowed values, switches between valid and invalid backgrounds and reports to a
 * TableCellCallback. The table sets it up fully with init, or refills a reused cell with setValue
 * or initTableCell. Losing focus runs validate2, which reports committed text when valid and
 * changed text when invalid, then passes a valid value to the value listener. Left and right
 * arrows go to the superclass only while the cursor can still move inside the text.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.util.EditTextUtils;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class TableAutoSuggestEditText extends AutoSuggestEditText {

    private static final String TAG = TableAutoSuggestEditText.class.getSimpleName();

    /**
     * Allows validate2 to send focused, timer-independent value changes to the listener.
     */
    private boolean valueChangeEnabled = false;

    /**
     * Time of the previous focus change, used for the 300 ms click test in onFocusChange.
     */
    private long lastFocusChangeTime = 0;

    private boolean outlined = false;
    /**
     * Stays -1 until a style update stores a width, so the first real width makes updateStyle
     * build the drawables.
     */
    private int outlineWidth = -1;
    /**
     * Hides the superclass field of the same name. The overriding setValueChangeListener writes
     * only this one, and this class reads only this one.
     */
    private ValueCallback3 valueCallback;

    TableCellCallback cellCallback;

    public TableAutoSuggestEditText(Context context) {
        super(context);
    }

    public TableAutoSuggestEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableAutoSuggestEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void init(byte validationType, boolean editable, String value, Color2 backgroundColor, byte sizeClass,
                           boolean outlined, int outlineWidth, boolean valueChangeEnabled, ColorScheme colorScheme,
                           ValueProvider valueProvider, ScreenListener screenListener, String[] values, byte matchMode,
                           boolean suggestionForStart, Color2 toastColor) {

        super.init(validationType, editable, outlined, outlineWidth, value, backgroundColor,
                sizeClass, colorScheme, valueProvider, valueChangeEnabled, screenListener,
                values, matchMode, suggestionForStart, toastColor);
        this.valueChangeEnabled = valueChangeEnabled;

        setSelectAllOnFocus(true);
        ViewStyler.setEditable(this, editable);
        // Checks the text actually in the field after super.init, against the suggestion values.
        valid = InputValidator.validate(this.getText().toString(), this.validationType, editable,
                getAutoSuggestValuesArray());
        updateStyle(outlined, outlineWidth, editable);
        // Builds the backgrounds if updateStyle saw no change and none exist yet.
        if (null == validBackground || null == invalidBackground) {
            validBackground = ViewStyleFactory.createTextFieldDrawable(this.colorScheme, outlined,
                    outlineWidth, this.editable);
            invalidBackground = ViewStyleFactory.createInvalidTextFieldDrawable(this.colorScheme,
                    outlined, outlineWidth, this.editable);
        }
        updateEndDrawable();
        setOnEditorActionListener(new TableEditorActionListener(this));
    }

    /**
     * Rebuilds both backgrounds only when outline or editability changes. It compares against the
     * stored editable flag without updating it, so callers must call it before assigning
     * this.editable.
     */
    private void updateStyle(boolean outlined, int outlineWidth, boolean editable) {
        if (this.outlined != outlined || this.outlineWidth != outlineWidth ||
                editable != this.editable) {
            this.outlined = outlined;
            this.outlineWidth = outlineWidth;
            validBackground = ViewStyleFactory.createTextFieldDrawable(colorScheme,
                    this.outlined, this.outlineWidth, editable);
            invalidBackground = ViewStyleFactory.createInvalidTextFieldDrawable(colorScheme,
                    this.outlined, this.outlineWidth, editable);
        }
    }

    private void updateEndDrawable() {
        // An invalid field gets the invalid background, and a valid editable field gets the valid
        // one. A valid read-only field is checked again as if editable and gets whichever
        // background that check gives.
        if (valid) {
            if (editable) {
                applyValidBackground();
            } else {
                if (editable || InputValidator.validate(getText().toString(), validationType, true,
                        getAutoSuggestValuesArray())) {
                    applyValidBackground();
                } else {
                    applyInvalidBackground();
                }
            }
        } else {
            applyInvalidBackground();
        }
    }

    /**
     * Updates the value, validity and style of this field.
     */
    public final void setValue(byte validationType, boolean editable, String value, boolean outlined,
                               int outlineWidth, String[] values, byte matchMode) {
        ViewStyler.setEditable(this, editable);
        if (!StringUtils2.equalsNullSafe(getText().toString(), value)) {
            setText(value);
        }
        setSelectAllOnFocus(true);
        // Validity comes from the value passed in, checked against the new allowed values.
        valid = InputValidator.validate(value, validationType, editable, values);
        this.setTag(R.id.tag_field_valid, valid);
        updateValues(values, matchMode);
        updateStyle(outlined, outlineWidth, editable);
        this.editable = editable;
        updateEndDrawable();
        // Editability drives both the enabled state and a read-only tag that other code can query.
        this.setEnabled(this.editable);
        this.setTag(R.id.tag_editfield_readonly, !this.editable);
    }

    public final void initTableCell(byte validationType, boolean editable, String value, Color2 backgroundColor, byte sizeClass,
                                    boolean outlined, int outlineWidth, boolean valueChangeEnabled, String[] values, byte matchMode,
                                    boolean suggestionForStart) {
        ViewStyler.applyEditTextStyleAndHeight(this, backgroundColor, sizeClass);
        ViewStyler.setMaxLength(this, 1023);
        setSelectAllOnFocus(true);
        this.valueChangeEnabled = valueChangeEnabled;

        // Here suggestionForStart, not validationType, decides between numeric and text input.
        if (suggestionForStart) {
            EditTextUtils.setNumericInputType(this);
            textInput = false;
            numeric = true;
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            textInput = true;
            numeric = false;
        }
        updateValues(values, matchMode);

        valid = InputValidator.validate(value, validationType, editable, values);
        this.setTag(R.id.tag_field_valid, valid);
        updateStyle(outlined, outlineWidth, editable);
        this.editable = editable;
        ViewStyler.setEditable(this, editable);
        updateEndDrawable();
        this.setEnabled(this.editable);
        this.setTag(R.id.tag_editfield_readonly, !this.editable);

        // The text is set last, after validity, style and enabled state are final.
        if (!StringUtils2.equalsNullSafe(getText().toString(), value)) {
            setText(value);
        }
    }

    public void setTableFieldSelectListener(TableCellCallback cellCallback) {
        this.cellCallback = cellCallback;
    }

    @Override
    public void setValueChangeListener(ValueCallback3 valueCallback) {
        this.valueCallback = valueCallback;
    }

    @Override
    public final void validate2(boolean fromHandler) {
        // cellCallback is used without a null check, so setTableFieldSelectListener must be called
        // before this runs.
        valid = InputValidator.validate(this.getText().toString(), validationType, editable, getAutoSuggestValuesArray());
        if (valid) {
            cellCallback.onTextCommitted(this, getText().toString());
            applyValidBackground();
        } else {
            cellCallback.onTextChanged(this, getText().toString());
            applyInvalidBackground();
        }
        // The value is pushed only for calls not made from the handler, while focused and with
        // value changes enabled; the tag marks the push as timer-based.
        if (valueCallback != null && !fromHandler && this.hasFocus() && valueChangeEnabled) {
            this.setTag(R.id.tag_timerbased_valuechange, true);
            valueCallback.onValueBound(this, getText().toString());
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        // A tap on a read-only cell hides the keyboard and reports a cell click instead of
        // editing.
        if (!editable) {
            KeyboardUtils.hideKeyboard();
            if (cellCallback != null) {
                cellCallback.onCellClick(this);
            }
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        long now = System.currentTimeMillis();
        // A focus gain within 300 ms of the previous change does not report a click. For example,
        // focus lost at t=1000 and gained at t=1200 gives a delta of 200, so no click is reported.
        long delta = now - lastFocusChangeTime;
        lastFocusChangeTime = now;

        if (hasFocus) {
            if (delta > 300 && cellCallback != null) {
                cellCallback.onCellClick(this);
            }
            this.setTag(R.id.tag_field_focused, true);
        } else {
            // Losing focus validates the text; the listener is told only if the text is valid.
            // validate2's own push is skipped here because the field is no longer focused.
            validate2(false);

            if (valueCallback != null && valid) {
                valueCallback.onValueBound(this, getText().toString());
            }

            this.setTag(R.id.tag_field_focused, false);
        }

    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter goes to KeyboardUtils. Up and down are consumed. Right goes to the superclass
        // unless the selection ends at the end of the text; for example, with "abc" and the cursor
        // at 3 it is consumed. Left works the same way at position 0. All other keys return false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return KeyboardUtils.handleEnterKey(v, event, screenListener);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (this.getSelectionEnd() != this.getText().length()) {
                    return super.onKey(v, keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (this.getSelectionStart() != 0) {
                    return super.onKey(v, keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                return false;
            case KeyEvent.KEYCODE_TAB:
                return false;
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return false;
        }
        return true;
    }
}
