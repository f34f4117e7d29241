package com.zenlaro.client.android.ui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputValidatorTest {

    private static boolean email(String value) {
        return InputValidator.validate(value, (byte) 1, true, null);
    }

    @Test
    public void emailNeedsAUserPartAndAKnownDomainOrAnIpLiteral() {
        assertTrue(email("max.muster@example.com"));
        assertTrue(email("max@[192.168.10.1]"));
        assertFalse(email("max muster@example.com"));
        assertFalse(email("max@example.invalidtld"));
        assertFalse(email("max@example.com."));
        assertFalse(email("max@[999.1.1.1]"));
    }
}
