/*
 * Returns one fixed TextRecord on top of DefaultItem: the value is "valuetext", the caption is
 * "hinttext", the limit is 1023, and the name is null. No field holds state, so every call gives
 * the same answer, and nothing a caller does changes the value.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.data.TextRecord;
import com.bridelin.zenlaro.client.model2.Color2;

public final class StubTextField extends DefaultItem implements TextRecord {
    @Override
    public final byte getWeight() {
        return 3;
    }

    @Override
    public final String getValue() {
        return "valuetext";
    }

    @Override
    public final Color2 getColor() {
        return Color2.BLACK;
    }

    @Override
    public final byte getAlignment() {
        return 0;
    }

    @Override
    public final short getCodeValue() {
        return 0;
    }

    @Override
    public final String getName() {
        // Null, so callers that show or key on the name must handle its absence.
        return null;
    }

    /**
     * Multiline and editable are true while isSelected is false. Callers must not assume an
     * editable field is focusable.
     */
    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final boolean isSelected() {
        return false;
    }

    @Override
    public final byte getKind() {
        return 0;
    }

    @Override
    public final String getCaption() {
        return "hinttext";
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final int getLimit() {
        // Returned as is; the fixed value "valuetext" has 9 characters, well inside this limit.
        return 1023;
    }
}
