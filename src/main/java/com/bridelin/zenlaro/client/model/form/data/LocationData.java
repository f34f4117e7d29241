package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * The model of the GPS position screen (type 20): the label, the stored "lat:lon" value and the
 * fetch interval.
 */
public interface LocationData extends ExtendedAnswerGroup {

    void initialize();

    boolean isEnabled();

    short getId();

    String getKey();

    byte getAnswerType();

    int getResultCode();

    short getIntervalSeconds();

    String getLabelText();

    Color2 getLabelStyle();

    byte getLabelAlign();

    /** The stored position as "lat:lon". */
    String getValueText();

    Color2 getValueStyle();

    byte getValueAlign();

    /** The header text; blank hides the map switch. */
    String getLocationText();

    Color2 getDialogStyle();

    Paint2 getDialogTheme();
}
