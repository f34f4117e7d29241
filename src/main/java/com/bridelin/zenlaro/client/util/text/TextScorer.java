/*
 * Scores text with a Color2; TextLayout uses scores as widths.
 */
package com.bridelin.zenlaro.client.util.text;

import com.bridelin.zenlaro.client.model2.Color2;

public interface TextScorer {

    int score(String text, Color2 color);
}
