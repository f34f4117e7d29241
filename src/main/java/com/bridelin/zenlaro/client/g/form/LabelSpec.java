/*
 * Parses a label string into a text part and up to two color parts, storing the colors in width
 * and height.
 */
package com.bridelin.zenlaro.client.g.form;

import com.bridelin.util.ColorUtils;
import com.bridelin.util.StringUtils2;

public final class LabelSpec {
    public String text = "";
    public int width, height;
    public LabelSpec(String text, int defaultColor, int hintColor) {
        // The constructor arguments act as defaults: a blank text, a missing part or any exception
        // while parsing leaves them unchanged, and a blank first part leaves text empty.
        this.width  = defaultColor;
        this.height = hintColor;
        
        if (!StringUtils2.isBlank(text)) {
            // parts are separated by the currency sign
            final String[] parts = StringUtils2.split(text, "\u00a4");
            if (parts.length > 0) {
                this.text = !StringUtils2.isBlank(parts[0]) ? parts[0] : "";
                if (parts.length > 1) {
                    try {this.width = ColorUtils.withOpaqueAlpha(ColorUtils.parseColor(parts[1]));} catch (Exception ignore) {}
                }
                if (parts.length > 2) {
                    try {this.height = ColorUtils.withOpaqueAlpha(ColorUtils.parseColor(parts[2]));} catch (Exception ignore) {} 
                }
            }
        }
    }
}
