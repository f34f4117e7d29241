package com.bridelin.zenlaro.client.model.form.screen;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * The model of the text input screen (type 3): one text answer, typed into a single field.
 */
public interface FullTextScreenModel extends ExtendedAnswerGroup {
    int getScreenIndex();

    /** Takes the entered values over before the screen is left. */
    void copyFieldData();

    boolean isImmediateSubmission();

    boolean isInputVisible();

    boolean isEditable();

    short getAnswerKey();

    String getClientKey();

    /** The text the field shows. */
    String getText();

    String getHint();

    int getMaxLength();

    /** The field's text style; getFontColor is its colour when the style sets none. */
    Color2 getFontStyle();

    int getFontColor();
}
