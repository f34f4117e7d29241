package com.bridelin.zenlaro.client.ui.form.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** The model of the checklist screen's items (type 4): label, subtitle, state and look of each of getSize() entries. */
public interface ItemModel extends ExtendedAnswerGroup {
    String getLabel(int index);
    short getOffset(int index);
    int getSize();
    boolean isEven(int index);
    boolean isRoot();
    String getSubtitle(int index);
    byte getDepth(int index);
    byte getFlags(int index);
    Object getOwner(int index);
    Color2 getColor(int index);
    byte getLevel(int index);
    boolean isLeaf();
    int getIndex();
    byte getPriority(int index);
    byte getMode(int index);
    int getOffsetAt(int index);
    Color2 getDefaultColor();
    int getRowCount(int index);
    byte getStep(int index);
    boolean isSelected(int index);
    boolean isChecked(int index);
    String getSubtitleText(int index);
    byte getAlignment(int index);
    Color2 getBounds(int index);
    String getTooltipText();
}
