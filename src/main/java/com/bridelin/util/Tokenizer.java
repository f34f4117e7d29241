package com.bridelin.util;

/**
 * String tokenizer over a fixed delimiter.
 *
 */
public final class Tokenizer {
    private final String[] tokens; // Set at construction.
    private final String delimiter; // Set at construction.
    private int index;
    private final boolean returnDelimiters; // Doesn't change.

    /** For use when the original string and delimiter are needed. */
    public Tokenizer(final String input, final String delim) {
        // Tokens come from StringUtils2.split, so empty tokens between adjacent delimiters are
        // kept and returned like any other.
        tokens = StringUtils2.split(input, delim);
        delimiter = delim;
        index = 0;
        returnDelimiters = false;
    }

    /** Same as above; the byte argument is ignored. */
    public Tokenizer(final String input, final String delim, final byte harmless) {
        this(input, delim);
    }

    /** Returns the next token, or null if there are no more. */
    public final String nextToken() {
        if (returnDelimiters) {
            if ((tokens.length * 2 - 1) > index) { // tokens and the delimiters between them
                if (index == 0) {           
                    return tokens[index++];
                } else if (index == 1) {
                    index++;
                    return delimiter;
                } else if (((index & 1) == 1)) {
                    index++;
                    return delimiter; // delimiter token for odd indexes
                } else {
                    return tokens[index++ / 2];
                }
            } else {
                return null;
            }
        } else {
            // Tokens are handed out in order, once each; after the last, every call returns null.
            if (tokens.length > index) {
                return tokens[index++];
            } else {
                return null;
            }
        }
    }

    /** Returns the number of tokens in the string. */
    public final int countTokens() {
        // With delimiters returned, n tokens give 2n - 1 items, one delimiter between each pair.
        int numTokens = tokens.length;
        numTokens *= (returnDelimiters) ? 2 : 1; // x2 on tokens and delimiters, x1 otherwise
        numTokens -= (returnDelimiters) ? 1 : 0; // last isn't delimited
        return numTokens;
    }

} // Tokenizer
