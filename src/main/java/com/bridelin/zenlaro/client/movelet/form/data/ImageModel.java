package com.bridelin.zenlaro.client.movelet.form.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * The image menu screen (screen types 7 and 13): a picture with an option per answer, placed at
 * the answer's x and y, read by answer index.
 */
public interface ImageModel extends ExtendedAnswerGroup {

    /** Whether the selected option's caption is shown. */
    boolean isOptionEnabled();

    /** A relational token makes a tap select the option instead of moving on. */
    byte getSelectionType();

    /** The menu's picture. */
    Object getImage();

    int getCount();

    Object getAnswerImage(int index);

    /** The option's x position on the picture. */
    int getFirstValue(int index);

    /** The option's y position on the picture. */
    int getSecondValue(int index);

    /** The border weight, type and colour drawn around an option's image. */
    byte getOptionStyle();

    byte getOptionAlignment();

    int getConfiguredValue();

    boolean isAnswerSelected(int index);

    String getAnswerText(int index);

    Color2 getAnswerTextStyle(int index);

    /** The alignment of the caption text. */
    byte getAnswerTextColor(int index);

    short getAnswerId(int index);

    /** The answer's client key. */
    String getAnswerKey(int index);

    /** The kind of event a selection of the option sends. */
    byte getAnswerType(int index);

    int getScreenId();
}
