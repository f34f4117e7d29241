/*
 * Rewrites number text so that its decimal separator matches the default locale.
 */
package com.zenlaro.client.android.util.text;

import com.bridelin.util.StringUtils2;

import java.text.DecimalFormatSymbols;

public final class DecimalSeparatorUtil {

    /**
     * Use locale based decimal separators
     */
    public static String localizeDecimalSeparator(String valueText) {
        // With a ',' locale, "3.5" becomes "3,5". Every occurrence is replaced, so "1.234.5"
        // becomes "1,234,5", and grouping separators are not told apart from decimal ones.
        char oppositeDecimalSeparator = getOppositeDecimalSeparator();//This is the one we do not want to see
        // Null or blank text is returned unchanged.
        if ((!StringUtils2.isBlank(valueText)) && (valueText.indexOf(oppositeDecimalSeparator) >= 0)) {
            char decimalSeparatorFromLocale = DecimalFormatSymbols.getInstance().getDecimalSeparator();
            valueText = valueText.replace(oppositeDecimalSeparator, decimalSeparatorFromLocale);
        }
        return valueText;
    }

    /**
     * Only '.' and ',' are considered. Any locale separator other than '.' makes '.' the opposite.
     */
    public static char getOppositeDecimalSeparator() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator() == '.' ? ',' : '.';
    }

}
