package com.bridelin.util;

/**
 * Escapes % _ ? and \ as the "\charToEscape" sequence for LIKE patterns.
 *
 */
public final class LikeEscaper {

    /**
     * For each LIKE-reserved character, it must be escaped with the 
     * \ character.
     */
    public static String escapeLikeWildcards(final String input) {
        int length = input.length();
        // The capacity is only a starting size; each escaped character adds one more.
        StringBuilder result = new StringBuilder(length); // only capacity needed
        char ch;
        for (int i = 0; i < length; i++) {
            ch = input.charAt(i);
            switch(ch) {
                case '%':
                    result.append('\\').append('%');
                    break;
                case '_':
                    result.append('\\').append('_');
                    break;
                case '?':
                    result.append('\\').append('?');
                    break;
                // The backslash itself is doubled so a literal backslash is not read as an escape;
                // "50%_a" becomes "50\%\_a".
                case '\\':
                    result.append('\\').append('\\');
                    break;
                default: 
                    result.append(ch);
                    break;
            }
        }
        return result.toString();
    }

} // LikeEscaper
