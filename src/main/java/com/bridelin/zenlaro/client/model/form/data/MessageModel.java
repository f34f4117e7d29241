package com.bridelin.zenlaro.client.model.form.data;

/**
 * The rows of a message screen (screen type 0): texts and spacers, read by row index.
 */
public interface MessageModel {

    void prepare();

    int getCount();

    /** The answer code of the row; 9 is a spacer. */
    byte getType(int index);

    int getScrollIndex();
}
