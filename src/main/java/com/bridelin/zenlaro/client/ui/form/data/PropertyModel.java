package com.bridelin.zenlaro.client.ui.form.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** The model of a list of getCount() entries with label, order, flags, colour and level. */
public interface PropertyModel extends ExtendedAnswerGroup {
    String getLabel(int seq);
    Object getOwner(int index);
    int getCount();
    byte getOrder(int seq);
    byte getFlags(int seq);
    Color2 getColor(int position);
    byte getLevel(int seq);
    int getDefaultIndex();
    byte getMode(int seq);
    int getOffset(int seq);
    boolean isActive(int item);
    int getSize(int seq);
    byte getStep(int seq);
}
