package com.bridelin.zenlaro.client.movelet.screen.model;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.NumericReader;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.data.view.StringAccessor;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/**
 * The answers of a single choice screen (screen types 2 and 14), read by row index: the row
 * itself (ByteAccessor), its label (StringAccessor) and its background colour, when set
 * (NumericReader).
 */
public interface SingleSelectModel extends ExtendedAnswerGroup, StatusInfo, ByteAccessor, StringAccessor, NumericReader {

    void prepare();

    int getCount();

    /** The answer code of the row; an image type is shown as a spacer. */
    byte getType(int index);

    /** The text shown for the answer. */
    String getText(int index);

    boolean isAnswerSelected(int index);

    short getAnswerId(int index);

    /** The answer's client key. */
    String getAnswerKey(int index);

    /** The kind of event a selection of the row sends. */
    byte getAnswerAction(int index);

    int getScreenId();

    int getScrollIndex();

    String getSearchText();

    boolean isExpanded();
}
