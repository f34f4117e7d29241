/*
 * Parses and checks numeric text from form input. Two parsers clamp the value into [min, max],
 * snap in-range values with NumberUtils.nextMultiple and fall back to min on blank or unparsable
 * text. Two validators return an error text looked up through the ValueCodec, or null when the
 * input passes.
 */
package com.bridelin.zenlaro.client.util.numeric;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.util.NumberUtils;
import com.bridelin.util.StringUtils2;

public final class RangeValidator {

    /**
     * Parses value and clamps it between min and max; values within bounds are
     * adjusted with NumberUtils.nextMultiple and capped at max.
     */
    public static int parseStepClamped(
            final String value,
            final int step,
            int min,
            int max) {
        // Blank text, like text Integer.parseInt rejects, returns min.
        if (!StringUtils2.isBlank(value)) {
            try {
                int val = Integer.parseInt(value);

                if (val < min) {
                    // Too small.
                    return min;
                } else if (val > max) {
                    // Too big.
                    return max;
                } else {
                    // Within bounds.
                    int stepped = NumberUtils.nextMultiple(val, step, true);
                    // Whatever nextMultiple returns is capped at max, e.g. a result of 12 with max
                    // 10 gives 10; it is not raised to min.
                    if (stepped >= max) {
                        return max;
                    } else {
                        return stepped;
                    }
                }
            } catch (final NumberFormatException nfe) {
                // Hmm, nothing to do here. Default will be returned.
            }

            return min;
        } else {
            return min;
        }
    }


    /**
     * Like parseStepClamped, but snaps with nextMultiple's third argument false and floors the
     * snapped value at min instead of capping it at max.
     */
    public static int parseClamped(
            final String value,
            final int step,
            int min,
            int max) {
        if (!StringUtils2.isBlank(value)) {
            try {
                int val = Integer.parseInt(value);

                if (val < min) {
                    // Too small.
                    return min;
                } else if (val > max) {
                    // Too big.
                    return max;
                } else {
                    // Within bounds.
                    return Math.max(
                            min,
                            NumberUtils.nextMultiple(val, step, false));
                }
            } catch (final NumberFormatException nfe) {
                // Hmm, nothing to do here. Default will be returned.
            }

            return min;
        } else {
            return min;
        }
    }


    /**
     * Returns null when checkRange is false, the input is blank or it lies within [min, max].
     * Otherwise it returns the validation-error-stepper-range text with %min% and %max% filled in,
     * or validation-error-numeric for non-integer input. A null codec throws even when no check
     * runs.
     */
    public static String validateRange(
            final ValueCodec i18n,
            final String input,
            final int min,
            final int max,
            final boolean checkRange) {
        String errormsg = null;

        if (i18n == null) {
            throw new IllegalArgumentException();
        }

        if (checkRange && !StringUtils2.isBlank(input)) {
            try {
                final int val = Integer.parseInt(input);
                if (val < min || val > max) {
                    errormsg = i18n
                            .decrypt("validation-error-stepper-range")
                            .replace("%min%", Integer.toString(min))
                            .replace("%max%", Integer.toString(max));
                }
            } catch (final NumberFormatException nfe) {
                errormsg = i18n.decrypt("validation-error-numeric");
            }
        }

        return errormsg;
    }


    /**
     * Checks only when isNumeric is set and returns null otherwise. For type 24, non-blank input
     * must parse as a long, or the numeric error text is returned at once. With checkLength,
     * non-blank input whose length differs from expectedLength gets the mismatch text with %num%
     * replaced.
     */
    public static String validateInputLength(
            final ValueCodec i18n,
            final String userinput,
            final int expectedLength,
            final boolean checkLength,
            final byte type,
            final boolean isNumeric) {
        String errormsg = null;

        if (i18n == null) {
            throw new IllegalArgumentException();
        }

        if (isNumeric) {
            try {
                // Other type values skip this parse, so only the length check applies to them.
                if (type == 24 && !StringUtils2.isBlank(userinput)) {
                    Long.parseLong(userinput);
                }
            } catch (final NumberFormatException nfe) {
                return i18n.decrypt("validation-error-numeric");
            }

            if (checkLength && !StringUtils2.isBlank(userinput)) {
                if (userinput.length() != expectedLength) {
                    errormsg = i18n.decrypt("validation-error-inputboxes-mismatch-num-chars").
                            replace("%num%", Integer.toString(expectedLength));
                }
            }
        }

        return errormsg;
    }
}
