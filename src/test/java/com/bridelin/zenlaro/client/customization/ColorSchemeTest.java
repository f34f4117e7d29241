package com.bridelin.zenlaro.client.customization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorSchemeTest {

    /** The stored colour and bar blocks read back into the slots the named getters show. */
    @Test
    public void storedColorsAndBarsReadBackByName() {
        ColorScheme scheme = new ColorScheme(null, null, null, false);
        scheme.setSemiInputTextColor(0x123456);
        scheme.setInputErrorHintColor(0x654321);
        scheme.getTooltipBar().setStart(0x0000ff);
        scheme.getTooltipBar().setDepth((byte) 2);

        ColorScheme back = new ColorScheme(scheme.getColorBytes(), scheme.getGradientBytes(), null, true);
        assertEquals(0xff123456, back.getHintColor());
        assertEquals(0xff654321, back.getErrorColor());
        assertEquals(0xff0000ff, back.getTooltipBar().getStart());
        assertEquals(2, back.items[4].depth);
        assertEquals(back.getItem(15), back.getErrorColor());
    }
}
