/*
 * Adds to Element and Gradient wait, status and main texts, an icon, and Color2 styles for text
 * and wait text.
 */
package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.model2.Color2;

public interface Label extends com.bridelin.zenlaro.client.event2.Element, Gradient {

    public String getWaitText();

    public String getStatusText();

    public String getText();

    public Object getIcon();

    public Color2 getTextStyle();

    public Color2 getWaitTextStyle();

}
