package com.bridelin.zenlaro.client.model.form.screen;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteRecordView;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.GroupLayout;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model.form.item.TextItemData;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * The multi-field form: one input item per row (text, number, date, slider, stepper, segments,
 * suggestions, buttons, labels), in groups that can be collapsed or laid out horizontally. Rows
 * are read by index, groups by their group id.
 */
public interface MultiTextModel extends ExtendedAnswerGroup, StatusInfo, ByteAccessor, ByteRecordView, GroupLayout, TextItemData {

    // The rows, as the list screens read them (ScreenData)

    void prepare();

    int getCount();

    /** The input type of the row; 9 is a spacer. */
    byte getType(int index);

    short getAnswerId(int index);

    /** The answer's client key. */
    String getAnswerKey(int index);

    int getScreenId();

    int getScrollIndex();

    boolean isExpanded();

    String getSearchText();

    // Groups (AnswerSelection)

    /** The rows of the group. */
    int[] buildGroupItems(byte groupId);

    /** Whether a row of the same group as the row is among the given rows. */
    boolean hasSelectedIn(int index, int[] indices);

    boolean isGroupExpanded(byte groupId);

    boolean isHorizontalGroup(byte groupId);

    boolean isHorizontalGroupHeader(int index);

    /** Whether the horizontal group's cells are padded. */
    boolean getGroupFont(byte groupId);

    // The row's input item

    int getLastScrollIndex();

    boolean isEditable(int index);

    /** The kind of event a change of the row sends; 0 sends none. */
    byte getChangeEventId(int index);

    byte getLayoutStyle();

    byte getItemLayout(int index);

    boolean isHighlighted(int index);

    int getHighlightColor(int index);

    boolean hasBorder(int index);

    int getBorderColor(int index);

    byte getBorderStyle(int index);

    Color2 getFont(int index);

    byte getAlignment(int index);

    String getValue(int index);

    String getHint(int index);

    String getLabel(int index);

    Color2 getLabelFont(int index);

    byte getLabelSize(int index);

    Object getIcon(int index);

    boolean isForceKeyboard(int index);

    /** The text style of the input fields. */
    Color2 getInputSettings();

    /** The choices of a suggestion or choice row. */
    LabelItem[] getAnswerItems(int index);

    /** The answer text of the choice whose value is given. */
    String getAnswerKeyForValue(int index, String value);

    byte getValueFormat(int index);

    byte getImageData(int index);

    int[] getButtonText(int index);

    byte getDefaultImage();

    int getLineCount(int index);

    int getMinValue(int index);

    int getMaxValue(int index);

    int getStepSize(int index);

    byte getStepperStyle(int index);

    LabelSpec getLabelSpec(int index);

    LabelSpec[] getLabelSpecs(int index);

    int getBoxCount(int index);

    String[] getPatterns(int index);

    int[] getMaskFieldIndicators(int index);

    String getPredefinedValue(int index);

    /** Whether the segment boxes are checked strictly. */
    boolean getDelimiter(int index);

    boolean isAutoJumpOnDelete(int index);

    byte getSuggestMode(int index);

    boolean isSuggestStrict(int index);
}
