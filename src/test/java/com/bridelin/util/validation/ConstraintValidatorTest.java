package com.bridelin.util.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridelin.util.validation.rules.DateRangeValidator;
import org.junit.Test;

public class ConstraintValidatorTest {

    private static String check(int type, int constraint, String text, String value) {
        return ConstraintValidator.validateConstraint((byte) type, (byte) constraint, text, value, null);
    }

    @Test
    public void validatesInputBoxMaskAndValue() {
        assertNull(check(5, 24, "Zip¤2¤3,2", "123¤45"));
        assertTrue(check(5, 24, "Zip¤2¤3,2", "12a¤45").contains("not positive numeric"));
        assertTrue(check(5, 24, "Zip¤2¤3,2", "12¤45").contains("strictly matches"));
        assertNull(check(5, 23, "Zip¤2¤3,2¤-¤N", "12¤4"));
        assertTrue(check(5, 23, "Zip¤11¤3", "").startsWith("The answer text must conform"));
        assertTrue(check(5, 23, "Zip¤2¤3¤--", "").contains("separator char"));
    }

    @Test
    public void stepperRangeAndColorRules() {
        assertNull(check(9, 20, "Qty¤0¤10", "5"));
        assertTrue(check(9, 20, "Qty¤10¤10", "").contains("larger than minimum"));
        assertTrue(check(9, 20, "Qty¤0¤10", "11").contains("between minimum and maximum"));
        assertTrue(check(9, 20, "Qty¤0¤10¤-2", "").contains("positive numeric"));
        assertTrue(check(9, 19, "", "tag¤#zz0000") != null);
        assertNull(check(9, 19, "", "tag¤#ff0000"));
        assertEquals("Invalid constraint: 1", check(35, 1, "a", "b"));
    }

    @Test
    public void stepperAcceptsOnStepValueOfNegativeRange() {
        assertNull(check(9, 20, "Qty¤-10¤-1¤3", "-7"));
    }

    @Test
    public void ipAddresses() {
        IpAddressValidator v = IpAddressValidator.getInstance();
        assertTrue(v.isValidInet4Address("192.168.0.1"));
        assertFalse(v.isValidInet4Address("192.168.0.256"));
        assertFalse(v.isValidInet4Address("127.0.0.01"));
        assertTrue(v.isValidInet6Address("::1"));
        assertTrue(v.isValidInet6Address("fe80::192.168.0.1"));
        assertFalse(v.isValidInet6Address("1::2::3"));
        assertFalse(v.isValidInet6Address("1:2:3:4:5:6:7"));
    }

    @Test
    public void dateRanges() {
        assertNull(DateRangeValidator.validateDateRange("2024-01-31", "2024-02-01"));
        assertNull(DateRangeValidator.validateDateRange("2024-01-31", "2024-01-31"));
        assertTrue(DateRangeValidator.validateDateRange("2024-02-01", "2024-01-31").startsWith("Begin of date range"));
        assertTrue(DateRangeValidator.validateDateRange("2024-01-31", "31.01.2024").startsWith("Second attribute"));
        assertTrue(DateRangeValidator.validateDateRange("x", "2024-01-31").startsWith("First attribute"));
    }
}
