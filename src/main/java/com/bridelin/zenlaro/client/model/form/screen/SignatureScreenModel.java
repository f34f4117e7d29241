package com.bridelin.zenlaro.client.model.form.screen;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * The model of the signature screen (type 11): the image answer the drawn signature goes to, the
 * optional answer for the share of the area drawn on, and how the drawing area looks.
 */
public interface SignatureScreenModel extends ExtendedAnswerGroup {
    /** Takes the entered values over before the screen is left. */
    void copyFieldData();

    /** The image drawn behind the signature. */
    byte[] getSignatureType();

    /** The stored signature, shown instead of an empty drawing area. */
    byte[] getSignatureImage();

    short getImageAnswerKey();

    String getImageClientKey();

    String getImageFileName();

    /** Whether the share of the area drawn on is sent as an answer of its own. */
    boolean isAreaRatioRequested();

    short getRatioAnswerKey();

    String getRatioClientKey();

    /** Below this many drawn pixels the share is sent as 0. */
    int getMinPixelCount();

    int getLabelCount();

    String getLabel(int index);

    int getStrokeWidth();

    int getStrokeColor();

    /** The style of the texts drawn in the area. */
    Color2 getBackgroundColor();

    boolean isEditable();
}
