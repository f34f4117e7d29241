/*
 * A row of fixed-length SegmentEditText boxes with optional delimiters between them, which acts as
 * one input. setupBoxes builds the boxes and wires this layout in as their focus, validation and
 * value callbacks. Boxes then call back here to move focus forward or back, to run onActivated
 * (which validates all boxes and pushes a per-box error or null to each), and to publish the
 * joined text once the group is valid. boxes, boxContainer, colorScheme and the style fields are
 * public and are not created by the constructor, so they must be assigned before setupBoxes is
 * called.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.util.numeric.RangeValidator;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ActionCallback;
import com.zenlaro.client.android.ui.commons.FlowLayout;
import com.zenlaro.client.android.ui.commons.FlowLayoutParams;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.ViewCallbacks;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;

public final class SegmentedInputLayout extends LinearLayout
        implements View.OnFocusChangeListener, ViewCallbacks, ActionCallback, ValueCallback3 {

    public byte validationType;
    public ColorScheme colorScheme;
    public String label;
    public ViewCallbacks enterHandler;
    public ScreenListener style;
    /**
     * Holds the boxes in visual order; focus moves and the joined value both follow this order.
     */
    public ArrayList<SegmentEditText> boxes;
    public FlowLayout boxContainer;
    public int boxCount;
    /**
     * Required length per box, indexed like boxes; it needs at least as many entries as there are
     * boxes, or onActivated throws.
     */
    private int boxLengths[];
    public ValueProvider fontSettings;
    public Color2 textColor;
    /**
     * Result of the last onActivated. Value listeners are only notified while it is true.
     */
    public boolean valid = false;
    public boolean emphasized = false;
    /**
     * When true, a blank box counts as an error as soon as any other box has content.
     */
    private boolean strictLength;
    private boolean validationEnabled;
    public ValueCallback3 valueListener;
    public int segmentSpacing;
    public boolean required;

    public SegmentedInputLayout(Context context) {
        super(context);
    }

    public final ArrayList<SegmentEditText> getInputBoxes() {
        return this.boxes;
    }

    @Override
    public final void onActivated() {
        String content[] = null;
        String errors[] = null;
        int boxCount = 0;
        boolean anyEmpty;
        boolean allValid;

        // With no boxes there is nothing to validate, and valid keeps its earlier value.
        boxCount = this.boxes.size();
        if (boxCount == 0) {
            return;
        }

        content = new String[boxCount];
        for (int i = 0; i < boxCount; i++) {
            content[i] = this.boxes.get(i).getText().toString();
        }

        // Fields are copied into locals first, and the checks below run on those copies.
        ValueCodec textProvider = ClientProxy.getInstance().textProvider;
        int boxLengths[] = this.boxLengths;
        boolean strictLength = this.strictLength;
        byte validationType = this.validationType;
        boolean validationEnabled = this.validationEnabled;

        String error;
        int i;

        // A codec must exist and there must be at least one length per box, or this throws.
        if (textProvider == null || boxLengths == null || boxCount > boxLengths.length) {
            throw new IllegalArgumentException();
        }

        if (validationEnabled) {
            switch (validationType) {
                case 23:
                case 24:
                    errors = new String[boxCount];
                    // anyEmpty only stays true while every box is blank, so after the loop it
                    // means all boxes are empty, not just some of them.
                    anyEmpty = true;
                    allValid = true;

                    for (i = 0; i < boxCount; ++i) {
                        errors[i] = "";
                        anyEmpty = anyEmpty && StringUtils2.isBlank(content[i]);
                        // Each box is checked against its own required length. A non-blank result
                        // becomes that box's error and makes allValid false.
                        error = RangeValidator.validateInputLength(
                                textProvider, content[i], boxLengths[i], strictLength, validationType, validationEnabled);
                        if (!StringUtils2.isBlank(error)) {
                            errors[i] = error;
                        }
                        allValid = allValid && StringUtils2.isBlank(errors[i]);
                    }

                    // With content {"12", ""} and lengths {2, 4}, box 2 is blank while box 1 is
                    // not. Box 2 therefore gets the mismatch message with %num% replaced by 4,
                    // even if the per-length check passed it.
                    if (strictLength && !anyEmpty) {
                        for (i = 0; i < boxCount; i++) {
                            if (StringUtils2.isBlank(content[i])) {
                                // The message is whatever text decrypt returns for this key, and
                                // it must contain %num% for the length to appear.
                                error = textProvider.decrypt("validation-error-inputboxes-mismatch-num-chars");
                                error = error.replace("%num%", Integer.toString(boxLengths[i]));
                                errors[i] = error;
                                allValid = false;
                            }
                        }
                    }

                    // Errors are only shown when some box has content and some box is invalid.
                    if (anyEmpty || allValid) {
                        errors = null;
                    }
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        // Every box receives either its own error or null, so errors left over from an earlier run
        // are always overwritten.
        for (i = 0; i < boxCount; i++) {
            if (errors == null) {
                this.boxes.get(i).setValidationError(null);
            } else {
                this.boxes.get(i).setValidationError(errors[i]);
            }
        }

        // When validation is disabled, errors stays null, so every box is cleared and the group
        // counts as valid.
        this.valid = (errors == null);
    }

    @Override //OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        // Focus given to the layout itself is handed on to the first box, but only when validation
        // is enabled.
        if (hasFocus && this.validationEnabled) {
            if (this.boxes.size() > 0) {
                this.boxes.get(0).requestFocus();
            }
        }
    }

    @Override //ViewCallbacks
    public final void onClear() {
        // Leaving one box for another one in the group does nothing. Validation and notification
        // wait until no box holds focus.
        for (SegmentEditText box : this.boxes) {
            if (box.hasFocus()) {
                return;
            }
        }

        onActivated();
        if (this.valid && this.valueListener != null) {
            this.valueListener.onValueBound(this, getValue());
        }
    }

    @Override //ViewCallbacks
    public final void onViewBound(View v) {
        // Called by a box that is full or received Enter. It finds the focused box and moves focus
        // one step forward.
        int size = this.boxes.size();
        for (int i = 0; i < size; i++) {
            TextItemEditText current = this.boxes.get(i);
            // Only SegmentEditText callers advance focus. Calls from any other view are ignored.
            if (current.hasFocus() && (v instanceof SegmentEditText)) {
                if (i + 1 < size) {
                    this.boxes.get(i + 1).requestFocus();
                } else {
                    // On the last box, Enter or a full box passes control to enterHandler with
                    // this layout as the view.
                    this.enterHandler.onViewBound(this);
                }
                return;
            }
        }
    }

    @Override //ViewCallbacks
    public final void onRefresh2() {
        int i;
        int size = this.boxes.size();

        // A single box has nowhere to step back to.
        if (size < 2) {
            return;
        }

        for (i = 0; i < size; i++) {
            TextItemEditText current = this.boxes.get(i);
            if (current.hasFocus() && i + 1 > 0) {
                // Focus moves back only if the focused box is empty and is not the first one. For
                // example, backspace in an empty box 3 focuses box 2.
                if (current.getText().length() == 0 && i > 0) {
                    this.boxes.get(i - 1).requestFocus();
                }
                return;
            }
        }
    }

    @Override
    public final void clearFocus() {
        // Only the first focused box is cleared, and the superclass clearFocus is not called.
        for (SegmentEditText box : this.boxes) {
            if (box.hasFocus()) {
                box.clearFocus();
                break;
            }
        }
    }

    /**
     * Rebuilds all boxes from scratch. contents and boxLengths must each have at least boxCount
     * entries. position 0, 1 and 2 select left, right and centred gravity, and any other value
     * falls back to left.
     */
    public final void setupBoxes(boolean validationEnabled, int boxCount, String contents[], int boxLengths[],
            String boxDelimiter, boolean strict, boolean secret, Color2 backgroundColor,
            byte position, boolean compact, int round) {

        // Old boxes and views are removed first, so calling this again replaces the boxes instead
        // of appending to them.
        this.boxes.clear();
        this.boxContainer.removeAllViewsInLayout();
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.validationEnabled = validationEnabled;
        this.strictLength = strict;
        this.boxLengths = boxLengths;
        switch (position) {
            case 0:
                this.boxContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                this.boxContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                this.boxContainer.setGravity(Gravity.CENTER);
                this.setGravity(Gravity.CENTER);
                break;
            default:
                this.boxContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
        }

        // Each box gets this layout as focus, value and validation callback, plus its own length
        // as maxLength.
        for (int i = 0; i < boxCount; i++) {
            SegmentEditText editBox = new SegmentEditText(
                    this.getContext(), this.validationType, boxLengths[i], this, this, this);

            this.boxes.add(editBox);
            editBox.setGravity(Gravity.CENTER_VERTICAL);
            editBox.configure(this.validationType, validationEnabled, contents[i],
                    backgroundColor, position, compact, round, this.colorScheme,
                    this.fontSettings, this.emphasized, this.style, this.textColor);
            editBox.setValueChangeListener(this);
            if (secret) {
                PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
                editBox.setTransformationMethod(method);
            }
            // Ids are the box indexes 0..boxCount-1, so the next-focus-down id i + 1 points at the
            // following box. The last box gets no next id.
            editBox.setId(i);
            if (i < boxCount - 1) {
                editBox.setNextFocusDownId(i + 1);
            }

            ViewStyler.setMaxLength((TextView) editBox, boxLengths[i]);
            ViewStyler.applyEditTextStyleAndHeight(editBox, backgroundColor, (byte) 2);

            // Compute editBox width
            String placeHolder = "X";
            // The placeholder has one more X than the box length. For example, length 3 measures
            // "XXXX", and the box width is that text width plus left and right padding.
            for (int j = 0; j < boxLengths[i]; j++) {
                placeHolder += "X";
            }
            float textSize = editBox.getPaint().measureText(placeHolder);
            int padding = editBox.getPaddingLeft() + (int) textSize + editBox.getPaddingRight();
            FlowLayoutParams textParams = new FlowLayoutParams(padding, ViewGroup.LayoutParams.WRAP_CONTENT);

            editBox.setLayoutParams(textParams);
            ViewUtils.setBackground(editBox,
                    ViewStyleFactory.createTextFieldDrawable(this.colorScheme, compact, round, validationEnabled));
            this.boxContainer.addView(editBox);

            // A delimiter goes only between boxes, so n boxes get n - 1 delimiters, drawn in the
            // background colour.
            if (i + 1 < boxCount) {
                TextView delimiter = new TextView(this.getContext());
                ViewStyler.applyTextStyleFull(
                        delimiter, backgroundColor, (byte) 2, backgroundColor.argb);
                delimiter.setTextColor(backgroundColor.argb);
                delimiter.setText(boxDelimiter);
                FlowLayoutParams delimiterParams = new FlowLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                delimiter.setLayoutParams(delimiterParams);
                delimiter.setGravity(Gravity.CENTER_VERTICAL);
                this.boxContainer.addView(delimiter);
            }
        }
    }

    @Override //ValueCallback3
    public final void onValueBound(View v, Object value) {
        // Any box value change re-validates the whole group and forwards the joined value only
        // when it is valid.
        onActivated();
        if (this.valid && this.valueListener != null) {
            this.valueListener.onValueBound(this, getValue());
        }
    }

    public final String getValue() {
        // Joins box texts with the ¤ character, which is not placed after the last box. For
        // example, "12" and "345" give "12¤345", and two empty boxes give "¤".
        StringBuffer buffer = new StringBuffer();
        int boxCount = this.boxes.size();
        for (int i = 0; i < boxCount; i++) {
            String temp = this.boxes.get(i).getText().toString();
            buffer.append(temp);
            if (i < boxCount - 1) {
                buffer.append("\u00a4");
            }
        }
        return buffer.toString();
    }
}
