package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * A web page screen (screen types 12, 32 and 34): the page's URL and the styles of its texts and
 * of the loading dialog.
 */
public interface WebAnswerGroup extends ExtendedAnswerGroup {

    boolean hasUrl();

    String getUrl();

    /** The group's number, reported with load errors. */
    int getGroupId();

    Color2 getTextStyle();

    /** Whether a loading dialog shows until the page is loaded. */
    boolean hasLoadingIndicator();

    Color2 getDialogStyle();

    Paint2 getButtonStyle();
}
