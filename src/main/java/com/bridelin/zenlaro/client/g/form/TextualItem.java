package com.bridelin.zenlaro.client.g.form;

import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * Exposes an element's display text and its weight.
 */
public interface TextualItem extends Element {
    String text();
    int weight();

    // The wait screen's titles and its dialog's heading, text colors and button paints.
    String getTitle();
    String getSubtitle();
    String getMessage();
    Color2 getPositiveLabel();
    Color2 getNegativeLabel();
    Paint2 getPositiveAction();
    Paint2 getNegativeAction();
}
