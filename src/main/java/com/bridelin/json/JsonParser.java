package com.bridelin.json;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A parser for JSON.
 */
public final class JsonParser {

    //>> Sentinel objects corresponding to JSON sentinels.

    /**
     * JSON sentinel corresponding to an end of an object '}'.
     */
    private final static Object OBJECT_END = new Object();

    /**
     * JSON sentinel corresponding to an end of an array ']'.
     */
    private final static Object ARRAY_END = new Object();

    /**
     * JSON sentinel corresponding to a name/value separator in an object ':'.
     */
    private final static Object COLON = new Object();

    /**
     * JSON sentinel corresponding to a rule separator in an object ','.
     */
    private final static Object COMMA = new Object();

    //>> JSON escape character mappings.

    /**
     * The escape character mappings within a JSON string.
     */
    private static Map ESCAPES = new HashMap();

    static {
        // Maps the character after a backslash to the character it stands for. For an unlisted
        // escape the backslash is dropped and the character is kept, because the loop then reads
        // it as a normal character.
        ESCAPES.put(new Character('"'), new Character('\"'));
        ESCAPES.put(new Character('\\'), new Character('\\'));
        ESCAPES.put(new Character('/'), new Character('/'));
        ESCAPES.put(new Character('b'), new Character('\b'));
        ESCAPES.put(new Character('f'), new Character('\f'));
        ESCAPES.put(new Character('n'), new Character('\n'));
        ESCAPES.put(new Character('r'), new Character('\r'));
        ESCAPES.put(new Character('t'), new Character('\t'));
    }

    //>> The parser instance state.

    /**
     * The character scanner over the parsed object.
     */
    public CharScanner scanner;

    /**
     * The current character within the parsed object.
     */
    public char current;

    /**
     * The object last parsed (used by outer parsing methods).
     */
    private Object lastValue;

    /**
     * The internal string accumulation for values.
     */
    private StringBuilder buffer = new StringBuilder();

    //
    // Methods.
    //

    /**
     * Move forward by one character in the original string.
     *
     * @return the next character in the string.
     */
    private char advance() {
        return (current = scanner.next());
    }

    /**
     * Extract value from JSON string.
     * Based on current position in the scanner.
     *
     * @return the extracted value from JSON string.
     * @exception JsonException if incorrect input string.
     */
    public final Object parseValue() throws JsonException {
        // json values are surrounded by whitespace.
        while (Character.isWhitespace(current)) {
            advance();
        }

        Object next = null;

        if (current == '"') {
            advance();
            next = parseString('"');
        }
        else if (current == '\'') {
            advance();
            next = parseString('\'');
        }
        else if (current == '[') { // array.
            advance();
            // Arrays come back as a Hashtable keyed "0", "1", ... Nulls are skipped so the keys
            // stay dense: [1,null,2] gives {"0"=1, "1"=2}.
            Hashtable values = new Hashtable();
            Object obj = parseValue();
            int count = 0;
            // The nested call leaves lastValue set, so "[]" yields ARRAY_END at once and the loop
            // never runs.
            while (lastValue != ARRAY_END) {
                if (obj != null) { // skip nulls.
                    values.put(String.valueOf(count++), obj);
                }
                Object sep = parseValue();
                if (sep == COMMA) {
                    obj = parseValue();
                }
                else if (sep == ARRAY_END) {
                    break;
                }
                else {
                    throw createError();
                }
            }
            next = values;
        }
        else if (current == ']') { // end of array.
            next = ARRAY_END;
            advance();
        }
        else if (current == ',') { // comma, rule separator.
            next = COMMA;
            advance();
        }
        else if (current == '{') {
            advance();
            next = parseObject();
        }
        else if (current == '}') {
            next = OBJECT_END;
            advance();
        }
        else if (current == ':') {
            next = COLON;
            advance();
        }
        else if (current == 't' && advance() == 'r' && advance() == 'u' && advance() == 'e') {
            next = Boolean.TRUE;
            advance();
        }
        else if (current == 'f' && advance() == 'a' && advance() == 'l' && advance() == 's'
                && advance() == 'e') {
            next = Boolean.FALSE;
            advance();
        }
        else if (current == 'n' && advance() == 'u' && advance() == 'l' && advance() == 'l') {

            // null is null (oxymoron).
            next = null;
            advance();
        }
        else if (!(Character.isDigit(current) || current == '-')) {
            throw createError();
        }
        else {
            // number parsing.
            buffer.setLength(0);

            // sign.
            if (current == '-') {
                appendCurrent();
            }

            // whole number.
            appendDigits();

            // fractional.
            if (current == '.') {
                appendCurrent();
                appendDigits();

            }

            // exponent.
            if ((current == 'e') || (current == 'E')) {
                appendCurrent();
                if ((current == '+') || (current == '-')) {
                    appendCurrent();
                }
                appendDigits();
            }

            // Only a '.' or an exponent makes a Double. Integer text beyond the long range makes Long.valueOf
            // throw NumberFormatException, not JsonException.
            if (buffer.indexOf(".") >= 0 || buffer.indexOf("e") >= 0 || buffer.indexOf("E") >= 0) {
            	next = Double.valueOf (buffer.toString ());
            }
            else {
            	next = Long.valueOf (buffer.toString ());
            }
        }

        // The array and object loops read this to see which sentinel the nested call ended on.
        lastValue = next;

        return next;
    }

    //>> Specific constructs of the JSON syntax.

    /**
     * Create an object (table of key/values)
     *
     * @return the new object
     * @exception JsonException if incorrect input string.
     */
    private Hashtable parseObject() throws JsonException {
        // Null values are skipped because Hashtable does not accept null values.
        Hashtable map = new Hashtable();
        Object key = parseValue();
        if (key != OBJECT_END) {
            // A first key that is not a String fails this cast with ClassCastException.
            String name = (String)key;
            while (lastValue != OBJECT_END) {
                // The token read here is not checked against COLON.
                parseValue(); // should be ':'
                if (lastValue == OBJECT_END) {
                    break;
                }
                Object value = parseValue();
                if (value != null) {    // skip nulls.
                    map.put(name, value);
                }
                Object sep = parseValue();
                if (sep == COMMA) {
                    key = parseValue();
                    if (key instanceof String) {
                        name = (String)key;
                    }
                    else {
                        throw createError();
                    }
                }
            }
        }
        return map;
    }

    //>> Helper methods.

    /**
     * Creates a new JSON error with standard message prefix "Input string is not well formed JSON".
     *
     * @return the new created JSON exception.
     */
    private JsonException createError() {
        return new JsonException("Input string is not well formed JSON (invalid char "
                + current + ")");
    }

    /**
     * Extracts JSON string.
     *
     * @param quotes type of quotes surrounding string.
     * @return the parsed string.
     */
    private Object parseString(char quotes) {
        buffer.setLength(0); // clear the buffer before we start.
        while (current != quotes && current != '\uffff') {
            if (current == '\\') { // escaped character read pattern.
                advance();
                if (current == 'u') { // unicode character.
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        switch (advance()) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + (current - '0');
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + (current - 'a' + 10);
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + (current - 'A' + 10);
                                break;
                            default:
                                break;
                        }
                    }
                    // This also moves past the fourth hex digit.
                    appendAndAdvance((char)value);
                }
                else { // normal character.
                    Object escaped = ESCAPES.get(new Character(current));
                    if (escaped != null) {
                        appendAndAdvance(((Character)escaped).charValue());
                    }
                }
            }
            else { // normal read pattern.
                appendCurrent();
            }
        }
        // Skips the closing quote.
        advance();

        // The buffer is shared with number parsing, so its text is copied out before any other
        // value can be read.
        return buffer.toString();
    }

    /**
     * Appends a character to the string buffer and advances to next.
     *
     * @param c the character to append.
     */
    private void appendAndAdvance(char c) {
        buffer.append(c);
        advance();
    }

    /**
     * Append the current character to the string buffer and advances to next.
     */
    private void appendCurrent() {
        appendAndAdvance(current);
    }

    /**
     * Appends any digits to the string buffer.
     */
    private void appendDigits() {
        while (Character.isDigit(current)) {
            appendCurrent();
        }
    }

}
