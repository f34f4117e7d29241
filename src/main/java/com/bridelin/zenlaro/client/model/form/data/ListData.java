package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.NamedArrayRecord;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/**
 * The items of a list-tile menu screen (screen type 17): tiles and spacers, read by row index.
 */
public interface ListData extends ExtendedAnswerGroup, StatusInfo, ByteAccessor, NamedArrayRecord {

    void prepare();

    int getCount();

    /** The answer code of the row; 9 is a spacer. */
    byte getType(int index);

    String getText(int index);

    short getAnswerId(int index);

    /** The answer's client key. */
    String getAnswerKey(int index);

    int getScreenId();

    int getScrollIndex();

    /** The search text the list shows and filters by (the question text is getTitle). */
    String getSearchText();

    boolean isExpanded();
}
