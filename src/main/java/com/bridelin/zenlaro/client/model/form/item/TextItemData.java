package com.bridelin.zenlaro.client.model.form.item;

import com.bridelin.zenlaro.client.data.view.ArrayRecordAccessor;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteRecordView;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * The entries of a multi-field form, read by index: one widget is built for each entry from its
 * type byte (TextItemViewFactory).
 */
public interface TextItemData extends ExtendedAnswerGroup, ByteRecordView, ArrayRecordAccessor, ByteAccessor {

    byte getType(int index);

    String getValue(int index);

    Color2 getStyle(int index);

    byte getAlignment(int index);

    boolean isEmphasized(int index);

    String getHint(int index);

    Color2 getHintStyle(int index);

    byte getLineBreak(int index);

    Object getImage(int index);

    boolean isHighlighted(int index);

    int getHighlightColor(int index);

    boolean isRequired(int index);

    boolean isReadOnly(int index);

    ValueProvider getFontSettings();

    LabelItem[] getLabelItems(int index);

    /** The format of a date or time entry. */
    byte getFormatPattern(int index);

    ColorRange getBackgroundGradient(int index);

    /** The border style and the border sizes of a button entry. */
    byte getPressedColors(int index);

    int[] getNormalColors(int index);

    int getLineLimit(int index);

    /** The columns, rows and entry size: minimum, maximum and step of a slider or stepper. */
    int getColumnCount(int index);

    int getRowCount(int index);

    int getEntrySize(int index);

    byte getOrientation(int index);

    LabelSpec getLabelSpec(int index);

    LabelSpec[] getLabelSpecs(int index);

    int getSegmentCount(int index);

    String[] getSegmentHints(int index);

    int[] getSegmentFocusOrder(int index);

    String getSegmentRegex(int index);

    boolean isSeparatorShown(int index);

    boolean isAutoGoBack(int index);

    byte getSuggestCategory(int index);

    boolean isSuggestFilter(int index);

    /** The style shown for an invalid value, shared by all entries. */
    Color2 getInvalidStyle();

    /** The colors and paints of the pickers, shared by all entries. */
    Color2 getPickerStyle();

    Color2 getPickerOptions();

    Paint2 getLowerBound();

    Paint2 getUpperBound();
}
