/*
 * Turns an optional integer into an int: null or -1 yields defaultWhenVoid, otherwise the value,
 * given opaque alpha through ColorUtils when opaque is set.
 */
package com.bridelin.zenlaro.client.util.numeric;

import com.bridelin.util.ColorUtils;

public final class IntResolver {

    public static int resolve(
            final Integer value,
            final boolean opaque,
            final int defaultWhenVoid) {
        int result = defaultWhenVoid;
        if (value != null && value.intValue() != -1) {
            result = value;
            if (opaque) {
                result = ColorUtils.withOpaqueAlpha(result);
            }
        }

        return result;
    }
}
