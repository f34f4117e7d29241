/*
 * Rejects any inserted text that does not fully match a regular expression, after optionally
 * turning '.' and ',' into one separator character.
 */
package com.zenlaro.client.android.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.bridelin.util.StringUtils2;

import java.util.regex.Pattern;

final class NumericInputFilter implements InputFilter {

    final Character separator;
    final String pattern;

    NumericInputFilter(final Character separator, final String pattern) {
        this.separator = separator;
        this.pattern = pattern;
    }

    @Override
    public final CharSequence filter(
            final CharSequence source,
            final int start,
            final int end,
            final Spanned dest,
            final int dstart,
            final int dend) {
        CharSequence sourceToFilter = source;
        if (separator != null && !StringUtils2.isBlank(separator.toString())) {
            // The whole source is rewritten, not only start to end; with separator ',' typing
            // "1.5" becomes "1,5".
            sourceToFilter = sourceToFilter.toString().replace(".", separator.toString()).replace(",", separator.toString());
        }
        if (!Pattern.compile(pattern).matcher(sourceToFilter).matches()) {
            // A mismatch drops the entire inserted chunk, so "1a" inserts nothing.
            sourceToFilter = "";
        }
        return sourceToFilter;
    }
}
