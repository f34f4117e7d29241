package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.model2.Color2;

/**
 * Must supply both Element and Gradient members. The no-argument getHint here differs from Grid's
 * per-column getHint.
 */
public interface Label extends com.bridelin.zenlaro.client.event2.Element, Gradient {

    public String getHint();

    public String getCaption();

    public String getLink();

    public Object getContent();

    public Color2 getTextColor();

    public Color2 getHighlightColor();

}
