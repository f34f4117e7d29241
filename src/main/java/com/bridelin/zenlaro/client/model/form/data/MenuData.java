package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.data.view.ArrayRecordView;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.GroupLayout;

/**
 * The items of a grouped button menu (screen type 6): buttons, spacers and horizontal groups,
 * read by row index.
 */
public interface MenuData extends ExtendedAnswerGroup, StatusInfo, ByteAccessor, ArrayRecordView, GroupLayout {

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
