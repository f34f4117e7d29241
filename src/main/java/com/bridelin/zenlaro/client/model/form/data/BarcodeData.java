package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;

/**
 * The model of the barcode text screen (type 21): a label and the scanned or typed code.
 */
public interface BarcodeData extends ExtendedAnswerGroup {

    void initialize();

    boolean isEnabled();

    boolean isVisible();

    short getId();

    String getKey();

    String getLabelText();

    Color2 getLabelStyle();

    String getValueText();

    Color2 getValueStyle();

    ColorScheme getBackgroundStyle();
}
