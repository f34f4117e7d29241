package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.ui.form.data.TextFieldModel;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * Fixed text field whose hint and placeholder are constant strings.
 */
public final class StubTextField extends DefaultItem implements TextFieldModel {
    @Override
    public final byte getWeight() {
        return 3;
    }

    @Override
    public final String getValuePlaceholder() {
        return "valuetext";
    }

    @Override
    public final Color2 getTextColor() {
        return Color2.BLACK;
    }

    @Override
    public final byte getAlignment() {
        return 0;
    }

    @Override
    public final short getWidth() {
        return 0;
    }

    /**
     * The label is null and the width is 0, so consumers must tolerate a missing label.
     */
    @Override
    public final String getLabel() {
        return null;
    }

    /**
     * Multiline and editable are true while isFocusable2 is false. Callers must not assume an
     * editable field is focusable.
     */
    @Override
    public final boolean isMultiline2() {
        return true;
    }

    @Override
    public final boolean isFocusable2() {
        return false;
    }

    @Override
    public final byte getInputType() {
        return 0;
    }

    @Override
    public final String getHintText() {
        return "hinttext";
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final int getMaxDigits() {
        return 1023;
    }
}
