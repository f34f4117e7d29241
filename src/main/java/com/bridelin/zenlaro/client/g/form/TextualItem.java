package com.bridelin.zenlaro.client.g.form;

import com.bridelin.zenlaro.client.event2.Element;

/**
 * Exposes an element's display text and its weight.
 */
public interface TextualItem extends Element {
    String text();
    int weight();
}
