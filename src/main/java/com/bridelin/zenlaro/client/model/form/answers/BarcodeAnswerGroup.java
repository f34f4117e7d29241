package com.bridelin.zenlaro.client.model.form.answers;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * The model of the barcode scan screen (types 22 to 25): the code type picks the symbologies; the
 * scanned text and its image go back as the answer, submitted at once or sent as an event.
 */
public interface BarcodeAnswerGroup extends ExtendedAnswerGroup {

    void prepare();

    /** The screen type, 22 to 25. */
    byte getCodeType();

    String getValue();

    Color2 getValueStyle();

    byte getValueHeight();

    byte[] getImageData();

    String getScanHint();

    boolean isContentVisible();

    boolean isEditable();

    boolean isScanEnabled();

    boolean isScanOnStart();

    /** Whether the symbology identifier (AIM prefix) is put before the scanned text. */
    boolean isAimPrefixEnabled();

    boolean isAutoSubmit();

    short getQuestionKey();

    String getAnswerKey();

    int getTargetId();

    int getEventId();
}
