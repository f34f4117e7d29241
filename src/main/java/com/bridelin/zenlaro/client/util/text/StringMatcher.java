/*
 * Compares strings against candidate lists, by exact equality or by the first two parts split at
 * '_' or '-'.
 */
package com.bridelin.zenlaro.client.util.text;

import com.bridelin.util.StringUtils2;

public final class StringMatcher {

    /**
     * False for a blank value or a null array; otherwise true as soon as one element is equal
     * under StringUtils2.equalsNullSafe.
     */
    public static boolean matchesAny(
            final String value,
            final String[] alternatives) {
        if (StringUtils2.isBlank(value) || alternatives == null) {
            return false;
        } else {
            for (final String alternative : alternatives) {
                if (StringUtils2.equalsNullSafe(value, alternative)) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Find the first element in the candidates array whose major and minor parts
     * (split at '_' or '-', case-insensitive) equal those of the category.
     * E.g.: Search for "foo_bar":
     * foo_bar <-<
     * foo_baz
     * gluut_ng
     * foo
     * bar
     */
    public static String findBestMatch(
            final String category,
            final String[] candidates) {
        if (StringUtils2.isBlank(category)) {
            return null;
        }

        // Only the category is trimmed; both sides are lowercased with '-' turned into '_', and
        // parts past the second are ignored, so "Foo-Bar-x" and "foo_bar" compare equal.
        final String[] splitCategory = category.trim().toLowerCase().replace('-', '_').split("_");
        final String categoryMajor = splitCategory[0];
        final String categoryMinor = (splitCategory.length > 1) ? splitCategory[1] : null;
        String result = null;

        for (final String candidate : candidates) {
            final String[] splitCandidate = candidate.toLowerCase().replace('-', '_').split("_");
            final String candidateMajor = splitCandidate[0];
            final String candidateMinor = (splitCandidate.length > 1) ? splitCandidate[1] : null;

            // A candidate without a minor part matches only a category without one; the candidate
            // is returned in its own spelling, and null when none matches.
            if (candidateMajor.equals(categoryMajor)) {
                if (candidateMinor == null) {
                    if (categoryMinor == null) {
                        return candidate;
                    }
                } else if (categoryMinor != null && candidateMinor.equals(categoryMinor)) {
                    return candidate;
                }
            }
        }

        return result;
    }
}
