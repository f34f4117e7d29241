/*
 * Row that shows a numeric value between a decrement and an increment button; for item type 21 the
 * value is an editable stepper field, otherwise a plain text view. bind must run first: it stores
 * the configuration, builds the four button drawables, both buttons and the value view, then calls
 * update, which can be called again to rebuild the children, switch between editable and read-only
 * looks and apply new bounds. Button clicks and stepper edits both go through RangeValidator for
 * the new value and the error text, then out to valueChangeListener, and losing focus runs
 * formController.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.util.numeric.RangeValidator;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.ViewCallbacks;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class TextItemRow extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, ValueCallback3 {
    /**
     * When false, clicks do nothing and the buttons get the read-only drawables; set by bind and
     * again by update.
     */
    public boolean                   editable;
    protected boolean                hasBackground;
    protected int                    backgroundColor;
    /**
     * stepSize, minValue and maxValue are handed to RangeValidator on every click and validation;
     * update overwrites them.
     */
    public int                       stepSize;
    public int                       maxValue;
    public int                       minValue;
    public ColorScheme               validationRule;
    public ValueProvider             imageSet;
    /**
     * Read by StepperEditText: when true, valid typed values are reported to the listener from the
     * field's own validation.
     */
    protected boolean                notifyOnChange;
    protected ViewCallbacks          focusHandler;
    public byte                      itemType;
    public ZenlaroCompoundButton   decrementButton;
    public ZenlaroCompoundButton   incrementButton;
    public TextView                  valueView;
    /**
     * Right margin, 6 dp in pixels computed in bind, that update puts on the first two children.
     */
    public int                       spacing;
    public ScreenListener            styleSource;
    public StateListDrawable         editableDecrementDrawable;
    public StateListDrawable         readOnlyDecrementDrawable;
    public StateListDrawable         editableIncrementDrawable;
    public StateListDrawable         readOnlyIncrementDrawable;
    /**
     * Gets this row and the current text after clicks and stepper edits; onClick and onValueBound
     * skip it when null.
     */
    public ValueCallback3            valueChangeListener;
    public ControlCallback           formController;
    protected Color2                 textStyle;
    /**
     * In table form a stepper forwards its text even when it fails range validation.
     */
    private boolean                  usedInTableForm;

    public TextItemRow(Context context) {
        super(context);

        this.usedInTableForm = false;
    }

    public void setIsUsedInTableForm(boolean usedInTableForm) {
        this.usedInTableForm = usedInTableForm;
    }

    // item type 21 is the stepper
    final boolean isStepperInTableForm() {
        if (itemType == 21 && usedInTableForm) {
            return true;
        }
        return false;
    }

    /**
     * imageProvider, listeners and controllers are stored or used without null checks, and each
     * image result is cast to Bitmap; the read-only drawables use the same bitmap for both states.
     */
    public final void bind(byte itemType, String value, int minValue, int maxValue, byte positionOfValueAndButtons, int stepSize, boolean withBackground, int backgroundColor, Color2 element, byte border, boolean editable, boolean notifyOnChange, ColorScheme validationRule, ValueProvider imageProvider, ScreenListener styleSource, ValueCallback3 valueChangeListener, ControlCallback formController,
            ViewCallbacks focusHandler, Color2 textStyle) {
        this.itemType = itemType;
        this.editable = editable;
        this.styleSource = styleSource;
        this.focusHandler = focusHandler;
        this.validationRule = validationRule;
        this.imageSet = imageProvider;
        this.stepSize = stepSize;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.valueChangeListener = valueChangeListener;
        this.formController = formController;
        // Computed before update runs, because update uses it for margins.
        this.spacing = (int) DisplayUtils.dpToPx(6.f);
        this.notifyOnChange = notifyOnChange;
        this.textStyle = textStyle;
        setOrientation(HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.editableDecrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) imageProvider.getEditableDecrementBitmap(false),
                (Bitmap) imageProvider.getEditableDecrementBitmap(true));
        this.readOnlyDecrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) imageProvider.getReadOnlyDecrementBitmap(),
                (Bitmap) imageProvider.getReadOnlyDecrementBitmap());
        this.editableIncrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) imageProvider.getEditableIncrementBitmap(false),
                (Bitmap) imageProvider.getEditableIncrementBitmap(true));
        this.readOnlyIncrementDrawable = ViewStyleFactory.createBitmapStateDrawable((Bitmap) imageProvider.getReadOnlyIncrementBitmap(),
                (Bitmap) imageProvider.getReadOnlyIncrementBitmap());
        // Both buttons send clicks to this row's onClick, which tells them apart by identity.
        this.decrementButton = new ZenlaroCompoundButton(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.decrementButton.setLayoutParams(layoutParams);
        this.decrementButton.setOnClickListener(this);
        this.incrementButton = new ZenlaroCompoundButton(getContext());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.incrementButton.setLayoutParams(layoutParams);
        this.incrementButton.setOnClickListener(this);
        if (this.itemType == 21) {
            TextItemEditText editText = new StepperEditText(this, getContext());
            // Width 1 with weight 1 lets the value view take whatever width the two buttons leave.
            layoutParams = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1.f);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            editText.setLayoutParams(layoutParams);
            // The row listens to its own field so typed edits reach onValueBound for revalidation.
            editText.setValueChangeListener(this);
            this.valueView = editText;
        } else {
            ValueTextView valueView = new ValueTextView(getContext());
            layoutParams = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1.f);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            valueView.setLayoutParams(layoutParams);
            this.valueView = valueView;
        }
        // update gets the freshly stored fields, so the first layout matches a later update with
        // the same arguments.
        update(value, minValue, maxValue, this.stepSize, positionOfValueAndButtons, this.editable, element, border, backgroundColor, withBackground, this.textStyle);
    }

    /**
     * Returns null for non-stepper rows, whose value view is a ValueTextView.
     */
    public TextItemEditText getStepperEditText() {
        if (this.itemType == 21) {
            return (TextItemEditText) this.valueView;
        }
        return null;
    }

    public View getValueView() {
        return this.valueView;
    }

    public void setValueChangeListener(ValueCallback3 valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * Clicking a button in an editable row gets the new value from RangeValidator, refreshes error
     * state, runs the form controller, hides the keyboard, writes the value and notifies the
     * listener.
     */
    @Override
    public void onClick(View v) {
        // Integer.MIN_VALUE means the clicked view is neither stepper button
        int value = Integer.MIN_VALUE;

        // Read-only rows ignore clicks entirely, with no validation or notification.
        if (editable) {
            String currentStringValue = this.valueView.getText().toString();

            if (v == this.incrementButton) {
                // The increment button uses parseStepClamped and the decrement button
                // parseClamped, both given the current text, stepSize and the bounds.
                value = RangeValidator.parseStepClamped(currentStringValue, this.stepSize, this.minValue, this.maxValue);
            } else if (v == this.decrementButton) {
                value = RangeValidator.parseClamped(currentStringValue, this.stepSize, this.minValue, this.maxValue);
            }

            // These run before the new value is written, so they see the text as it was before the
            // click.
            updateErrorState();
            formController.execute();
            KeyboardUtils.hideKeyboardFor(v);
            // A click from any other view leaves the text unchanged but still notifies the
            // listener.
            if (value != Integer.MIN_VALUE) {
                this.valueView.setText(String.valueOf(value));
            }

            if (valueChangeListener != null) {
                valueChangeListener.onValueBound(TextItemRow.this, getValue());
            }
        }
    }

    /**
     * Refreshing only recomputes the error state; the text itself is left as it is.
     */
    public void refresh() {
        updateErrorState();
    }

    /**
     * A blank message from validateRange means the text is within range; non-stepper rows are
     * always valid.
     */
    public final boolean isValid() {
        if (this.itemType == 21) {
            TextItemEditText editText = (TextItemEditText) valueView;
            return StringUtils2.isBlank(RangeValidator.validateRange(ClientProxy.getInstance().textProvider, editText.getText().toString(), this.minValue, this.maxValue, this.editable));
        }
        return true;
    }

    /**
     * Rebuilds the row: children are removed and added again, so every call reapplies order,
     * drawables and style.
     */
    public final void update(String value, int minValue, int maxValue, int stepSize, byte positionOfValueAndButtons, boolean editable, Color2 element, byte border, int backgroundColor, boolean withBackground, Color2 textStyle) {
        removeAllViewsInLayout();
        this.editable = editable;
        this.stepSize = stepSize;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.hasBackground = withBackground;
        this.backgroundColor = backgroundColor;
        // The focus listener is attached only when editable, so read-only rows never run
        // formController on focus change.
        setOnFocusChangeListener(editable ? this : null);
        if (editable) {
            ViewUtils.setBackground(this.decrementButton, this.editableDecrementDrawable);
            ViewUtils.setBackground(this.incrementButton, this.editableIncrementDrawable);
        } else {
            ViewUtils.setBackground(this.decrementButton, this.readOnlyDecrementDrawable);
            ViewUtils.setBackground(this.incrementButton, this.readOnlyIncrementDrawable);
        }

        // The field is re-initialised with the rule, images, notify flag and style source stored
        // by bind, and its error state is recomputed at once so its background matches the new
        // value and bounds.
        if (this.itemType == 21) {
            TextItemEditText editText = (TextItemEditText) valueView;
            editText.init((byte) 21, this.editable, this.hasBackground, this.backgroundColor, value, element, border, this.validationRule, this.imageSet, this.notifyOnChange, this.styleSource, textStyle);
            editText.setValueChangeListener(this);
            this.updateErrorState();

            ViewStyler.applyEditTextStyleAndHeight(editText, element, border);
        } else {
            TextView tv = this.valueView;
            // Without a background the text view keeps the background it already had.
            if (withBackground) {
                tv.setBackgroundColor(this.backgroundColor);
            }
            tv.setText(value);
            tv.setMinimumHeight(TextMetrics.textHeightMedium);
            int paddingHorizontal = (int) DisplayUtils.dpToPx(4.f);
            int paddingVertical = 0;
            tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

            ViewStyler.applyTextViewStyle(tv, element, border);
        }

        // 0 gives value, decrement, increment; 1 puts both buttons before the value; any other
        // code puts the value between the buttons. Each case gives the first two children a right
        // margin of spacing.
        switch (positionOfValueAndButtons) {
            case 0: {
                ((LayoutParams) this.valueView.getLayoutParams()).setMargins(0, 0, this.spacing, 0);

                ((LayoutParams) this.decrementButton.getLayoutParams()).setMargins(0, 0, this.spacing, 0);

                addView(this.valueView);
                addView(this.decrementButton);
                addView(this.incrementButton);
                break;
            }
            case 1: {
                ((LayoutParams) this.decrementButton.getLayoutParams()).setMargins(0, 0, this.spacing, 0);

                ((LayoutParams) this.incrementButton.getLayoutParams()).setMargins(0, 0, this.spacing, 0);

                addView(this.decrementButton);
                addView(this.incrementButton);
                addView(this.valueView);
                break;
            }
            default: {
                ((LayoutParams) this.decrementButton.getLayoutParams()).setMargins(0, 0, this.spacing, 0);

                ((LayoutParams) this.valueView.getLayoutParams()).setMargins(0, 0, this.spacing, 0);

                addView(this.decrementButton);
                addView(this.valueView);
                addView(this.incrementButton);
                break;
            }
        }
    }

    /**
     * Only stepper rows are checked: validateRange's message becomes the field's error text, and
     * the field's valid flag then picks the invalid or the normal text-field drawable.
     */
    public final void updateErrorState() {
        if (this.itemType == 21) {
            AutoSuggestEditText2 editText = (AutoSuggestEditText2) valueView;
            editText.setErrorText(RangeValidator.validateRange(ClientProxy.getInstance().textProvider, editText.getText().toString(), this.minValue, this.maxValue, this.editable));
            ViewUtils.setBackground(editText, !editText.valid ? ViewStyleFactory.createInvalidTextFieldDrawable(this.validationRule, this.hasBackground, this.backgroundColor, this.editable)
                   : ViewStyleFactory.createTextFieldDrawable(this.validationRule, this.hasBackground, this.backgroundColor, this.editable));
        }
    }

    /**
     * Returns the shown text as it is, even when it fails range validation.
     */
    public String getValue() {
        return this.valueView.getText().toString();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus, or having no focusable value view to pass focus to, counts as leaving the
        // row: the form controller runs and type 20 rows notify focusHandler. Focus landing on the
        // row itself is passed on to the value view.
        if (!hasFocus || this.valueView == null || !this.valueView.isFocusable()) {
            formController.execute();
            if (this.itemType == 20) {
                this.focusHandler.onViewBound(TextItemRow.this);
            }
        } else {
            this.valueView.requestFocus();
        }
    }
    
    /**
     * Called by the stepper field registered in bind and update; it repeats updateErrorState's
     * work using getValue before deciding whether to forward.
     */
    @Override
    public final void onValueBound(View view, Object value) {
        if (itemType == 21) {
            AutoSuggestEditText2 editText = (AutoSuggestEditText2) valueView;
            editText.setErrorText(RangeValidator.validateRange(ClientProxy.getInstance().textProvider, getValue(), this.minValue, this.maxValue, this.editable));
            ViewUtils.setBackground(editText, !editText.valid ? ViewStyleFactory.createInvalidTextFieldDrawable(this.validationRule, this.hasBackground, this.backgroundColor, this.editable)
                   : ViewStyleFactory.createTextFieldDrawable(validationRule, this.hasBackground, this.backgroundColor, this.editable));
            // Valid text is always forwarded here; invalid text only reaches the listener when the
            // stepper is in table form.
            if (editText.valid || isStepperInTableForm()) {
                if (this.valueChangeListener != null) {
                    this.valueChangeListener.onValueBound(TextItemRow.this, editText.getText().toString());
                }
            }
        }
    }
}
