package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.data.view.NumericRecord;

/**
 * The rows of a message screen (screen type 0): texts and spacers, read by row index.
 */
public interface MessageModel extends AnswerGroup, ByteAccessor, NumericRecord {

    void prepare();

    int getCount();

    /** The answer code of the row; 9 is a spacer. */
    byte getType(int index);

    int getScrollIndex();
}
