package com.bridelin.util;

import com.bridelin.json.CharScanner;
import com.bridelin.json.JsonParser;
import com.bridelin.json.JsonWriter;
import com.bridelin.query.parser.Operation;

import java.util.Vector;

/**
 * This class facilitates JSON decoding and encoding routines.
 *
 */
public final class ObjectCodec {

    /** Returns the tokens resulting from a string split. */
    public static String[] split(final String compound, final String delimiter) {
        // Adjacent or trailing delimiters give empty tokens: "a,,b," splits into "a", "", "b" and
        // "". Null input gives an empty array.
        String[] splits;
        if (compound != null) {
            Vector vec = new Vector();
            String str = compound;
            int len = delimiter.length();
            int i = str.indexOf(delimiter);
            while (i >= 0) {
                String s = str.substring(0, i);
                str = str.substring(i + len);
                vec.add(s);
                i = str.indexOf(delimiter);
            }
            vec.add(str);
            splits = new String[vec.size()];
            for (int lcv = 0; lcv < vec.size(); lcv++) {
                splits[lcv] = (String) vec.get(lcv);
            }
        } else {
            splits = new String[0];
        }
        return splits;
    }

    /**
     * Returns the earliest delimiter pattern found after the starting position.
     * Only the first five patterns are checked.
     *
     * @param input
     *      the input string to investigate
     * @param start
     *      the starting position in the input
     * @param patterns
     *      the list of patterns to check.
     * @return &lt;pattern, text before it, its offset&gt;, (null, null, -1) if no patterns were found
     */
    public static Operation findEarliestDelimiter(final int start, final String input, final String[] patterns) {
        int offset = -1;
        String pattern = null;
        // patterns must hold at least five entries; null and empty ones are skipped. On equal
        // offsets the earlier entry wins, because only a strictly smaller offset replaces the
        // current one.
        for (int i = 0; i < 5; i++) {
            if ((patterns[i] != null) && (!patterns[i].equals(""))) {
                int tempOffset = input.indexOf(patterns[i], start);
                if ((tempOffset != -1) && ((offset > tempOffset) || (offset == -1))) {
                    offset = tempOffset;
                    pattern = patterns[i];
                }
            }
        }
        if (offset != -1) {
            // The text runs from start up to, not including, the matched pattern.
            return new Operation(pattern, input.substring(start, offset), offset);
        } else {
            return new Operation(null, null, -1);
        }
    }

    /** Creates the JSON representation of the given object. */
    public static String serialize(final Object obj) {
        // Each call builds its own writer, so calls share no buffer.
        JsonWriter writer = new JsonWriter();
        writer.buffer.setLength(0);
        writer.root = obj;
        writer.indent = "";
        writer.write(obj, null);
        return writer.buffer.toString();
    }

    /**
     * Parse a block of JSON as an object.
     */
    public static Object deserialize(String json) {
        JsonParser parser = new JsonParser();
        parser.scanner = new CharScanner(json);
        // The parser is primed with the first character before parseValue runs.
        parser.current = parser.scanner.peek();
        Object result = parser.parseValue();
        return result;
    }

} // ObjectCodec
