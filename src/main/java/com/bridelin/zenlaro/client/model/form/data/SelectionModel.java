package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.RecordView;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.data.view.StatusInfo;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;

/**
 * The answers of a checklist / multi-select screen (screen type 4), read by row index.
 */
public interface SelectionModel extends ExtendedAnswerGroup, StatusInfo, ByteAccessor, RecordView {

    void prepare();

    int getCount();

    /** The answer code of the row; 9 is a spacer. */
    byte getType(int index);

    String getText(int index);

    short getAnswerId(int index);

    /** The answer's client key. */
    String getAnswerCode(int index);

    /** The kind of event a selection of the row sends. */
    byte getOption(int index);

    boolean isMultiSelect();

    int getScreenKey();

    int getScrollIndex();

    String getSearchText();

    ColorScheme getColorScheme();

    ValueProvider getProvider();
}
