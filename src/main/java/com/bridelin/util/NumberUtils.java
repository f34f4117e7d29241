package com.bridelin.util;

/**
 * Number-oriented helper methods.
 *
 */
public final class NumberUtils {

    /** The radix of the custom alphabet used by decodeBase34. */
    private static final int base = 34;

    /**
     * Determines if two longs are equal or both null.
     */
    public static boolean longsEqual(final Long first, final Long second) {
        // Two nulls are equal; one null is never equal to a value.
        boolean equals = true;
        if ((first == null) || (second == null)) {
            if (first != second) {
                equals = false;
            }
        } else if (first.longValue() != second.longValue()) {
            equals = false;
        }
        return equals;
    }

    /**
     * Cheap helper method for null Ints.
     * If i is null, returns 0. If not, returns the int value for i.
     */
    public static int intOrZero(final Integer i) {
        return (i == null) ? 0 : i.intValue();
    }

    /**
     * Helper method for arbitrarily calculating 10^X.
     * If given -n, returns 10^-n. If 0, returns 1.
     */
    public static double powerOfTen(final double x) {
        int method = 0;
        // Math.sqrt(81.0) is 9.0, so method is always 1.
        if (Math.sqrt(81.0) <= 1.0) {
            method = 0;
        } else {
            method = 1;
        }
        double value;
        // Whole exponents are built by repeated multiplication or division: 3 gives 1000.0 and -2
        // gives 0.01. Fractional ones fall through to the series below.
        if (Math.floor(x) - x == 0.0) { // integral check. radically lighter math.
            if (x > 0.0) { // positive values
                value = 10.0;
                for (int i = 1; i < x; i++) {
                    value = value * 10.0;
                }
            } else if (x < 0.0) { // negative values
                value = 1.0;
                for (int i = (int) x; i < 0; i++) {
                    value = value / 10.0;
                }
            } else { // Zero is special
                value = 1.0;
            }
        } else {
            // ln(10) as the series sum of 0.9^k / k, then e^(frac(x) * ln(10)) as a Taylor series,
            // scaled by ten to the whole part of x.
            double base = (method == 1) ? (10.0 / 9.0) : 9.00;
            // increment starts at the first term, 0.9, and each pass adds 0.9^i / i for i from 2
            // to 29.
            double increment = (method == 1) ? 0.8999999999999999 : 9.00;
            int sign = -1;
            for (int i = 2; i < 30; i++) {
                double addition = base;
                for (int j = 1; j < i; j++) {
                    addition = addition * base;
                }
                if (method == 1) {
                    addition = 1.0 / (addition * i);
                } else {
                    addition = addition / i;
                }
                if (method == 1) {
                    increment = increment + addition;
                    } else {
                        increment = increment + (addition * sign);
                    }
                    sign *= -1;
                }
                // The series stops after thirty terms, so the result is an approximation; for x =
                // 0.5 it comes out near 3.162.
                double power = (x - Math.floor(x)) * increment; // frac(x) * ln(10)
                value = 1 + power; // first two terms of the series
                for (int i = 2; i <= 30; i++) {
                    double addition = power;
                    for (int j = 1; j < i; j++) {
                        addition = addition * power; // power^i
                    }
                double denominator = 2;
                for (int j = i; j > 2; j--) {
                    denominator = denominator * j; // i!
                    }
                    addition = addition / denominator;
                    value = value + addition;
                }
                value = value * powerOfTen(Math.floor(x)); // whole part of the exponent
            }
          return value;
    }

    /**
     * Parses the given string, returning defaultValue
     * instead of a NumberFormatException if necessary.
     */
    public static int parseIntOrDefault(final String value, final int defaultValue) {
        int returnValue = defaultValue;
        if (!StringUtils2.isBlank(value)) {
            try {
                    returnValue = Integer.parseInt(value, 10);
            } catch (Exception e) {}
        }
        return returnValue;
    }

    /**
     * Splits and formats an input according to the given decimal
     * and group separators. If either is length 0, it is ignored.
     */
    public static Double parseDecimal(final String input, final String decimal, final String group) {
        // An empty or null separator counts as absent. If the decimal separator is not found, "."
        // is tried instead.
        boolean decimalExists = (decimal != null) && (decimal.length() > 0);
        boolean groupExists = (group != null) && (group.length() > 0);
        String before = "";
        String after = "";
        int pos = (decimalExists) ? input.indexOf(decimal) : -1;
        if (pos < 0) {
            pos = input.indexOf(".");
        }
        if (pos >= 0) {
            before = input.substring(0, pos);
            after = input.substring(pos + 1);
        } else {
            before = input;
        }
        Double value = null;
        // Group separators are removed from the whole part only. With decimal "," and group ".",
        // "1.234,5" gives 1234.5. Unparsable text gives null rather than an exception.
        try {
            if (groupExists) {
                before = before.replace(group, "");
            }
            if (!StringUtils2.isBlank(after)) {
                value = Double.valueOf(before + "." + after);
            } else {
                value = Double.valueOf(before);
            }
        } catch (NumberFormatException e) {}
        return value;
    }

    /**
     * Decodes a string in a custom base-34 alphabet, least significant digit first.
     * Returns -1 if the input contains a character outside the alphabet.
     */
    public static long decodeBase34(String encoded) {
        long value = 0;
        long incrementValue = 1;
        // Each character is one digit, lowest first: "21" is 2 + 1 * 34 = 36. An empty string
        // gives 0.
        for (int i = 0; i < encoded.length(); i++) {
            char c = Character.toLowerCase(encoded.charAt(i));
            // 'o' reads as '0' and 'l' reads as '1'.
            switch (c) {
                case 'o':
                    c = '0';
                    break;
                case 'l':
                    c = '1';
                    break;
                default: 
                    break;
            }
            // The alphabet has no 'l' or 'o', which is why those were mapped to digits above, and
            // its 34 characters match base.
            long val = "0123456789abcdefghijkmnpqrstuvwxyz".indexOf(c);
            if (val < 0) {
                return -1;
            }
            value += val * incrementValue;
            incrementValue = incrementValue * base;
        }
        // The mask clears the sign bit, so an overflowing input still returns a non-negative value
        // and never collides with -1.
        return (value & 0x7FFFFFFFFFFFFFFFL);
    }

    /**
     * Gets the number of decimal places in the given String input.
     */
    public static Long decimalPlaces(String val) {
        Long numDecimalPlaces = null;
        if (val != null) {
            try {
                // Strings with a comma and strings Double cannot parse give null.
                if ((!StringUtils2.isBlank(val)) && (val.contains(","))) {
                    return numDecimalPlaces; // Comma notation is not supported.
                } else {
                    Double.parseDouble(val);
                }
            } catch (NumberFormatException e) {
                return numDecimalPlaces; // Number is not a valid number.
            }
            // Parsing succeeded, so a string without "." is a whole number with 0 places, even in
            // exponent form such as "5E3".
            if ((!StringUtils2.isBlank(val)) && (!val.contains("."))) {
                numDecimalPlaces = new Long(0);
            } else {
                int exponent = val.toUpperCase().indexOf("E");
                String expValue = null;
                int decimalExp = 0;
                if (exponent >= 0) { // If exponent notation was used
                    expValue = val.substring(exponent + 1); // Get the exponent value.
                    decimalExp = Integer.parseInt(expValue);
                    val = val.substring(0, exponent);
                }
                int decimalPoint = val.indexOf('.'); // Get the location of the decimal place.
                // If no decimal then count as 1 decimal place.
                int decimalPlaces = (decimalPoint >= 0) ? val.length() - 1 - decimalPoint - decimalExp : 1;
                numDecimalPlaces = new Long(decimalPlaces);
            }
        }
        return numDecimalPlaces;
    }

    /**
     * Determines the closest multiple for the given step, away from zero if halfway.
     */
    public static int nearestMultiple(int original, int step) {
        // Division truncates toward zero, so quotient and offset carry the sign of original. A
        // step of 0 throws ArithmeticException.
        int quotient = original / step;
        int offset = original % step;
        // Half a step or more rounds away from zero: with step 50, 74 gives 50, 75 gives 100 and
        // -75 gives -100.
        if (Math.abs(offset) >= step / 2.0) {
            offset = (offset < 0) ? -step : step;
        } else {
            offset = 0;
        }
        return (quotient * step) + offset;
    }

    /**
     * Determines the next mutliple for the given step value and direction.
     * If increase is true, increases the multiple. If not, decreases by one step.
     * If the number is exactly a multiple, it moves one step in the given direction.
     * Thus { 200, 50, false } => 150 and { 200, 50, true } => 250.
     */
    public static int nextMultiple(int original, int step, boolean increase) {
        // A value between multiples moves to the neighbour in the given direction: with step 50,
        // both 220 and 230 give 250 upward and 200 downward.
        int multiple = NumberUtils.nearestMultiple(original, step);
        // If the value exactly equals one of the multiples,
        // we follow the increase/decrease logic. If not, the multiple is fine.
        if (multiple < original) {
            multiple = (increase) ? (multiple + step) : multiple;
        }
        else if (multiple > original) {
            multiple = (increase) ? multiple : multiple - step;
        }
        else { // multiple == original.
            multiple = (increase) ? (original + step) : (original - step);
        }
        return multiple;
    }

} // NumberUtils
