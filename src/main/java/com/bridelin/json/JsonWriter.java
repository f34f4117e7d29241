package com.bridelin.json;

import com.bridelin.crypto.codec.Base64;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A writer of JSON text, the counterpart of JsonParser. Hashtables become objects, Vectors become
 * arrays, byte arrays become strings of their Base64 text, numbers and
 * booleans are written as they are and any other value as the string of its toString().
 */
public final class JsonWriter {

    /**
     * The JSON text written so far.
     */
    public final StringBuilder buffer = new StringBuilder();

    /**
     * The value the text is written for, as the caller sets it.
     */
    public Object root;

    /**
     * The indent as the caller sets it; the text is written on one line.
     */
    public String indent = "";

    /**
     * Returns the text that stands for a byte array in JSON: its Base64 text.
     */
    public static String encode(byte[] data) {
        return StringUtils2.bytesToUtf8(Base64.encode(data));
    }

    /**
     * Appends a value; with a name, as the member "name":value of an object.
     */
    public void write(Object value, String name) {
        if (name != null) {
            writeString(name);
            buffer.append(':');
        }
        if (value == null) {
            buffer.append("null");
        } else if (value instanceof String) {
            writeString((String) value);
        } else if (value instanceof Boolean || value instanceof Number) {
            buffer.append(value);
        } else if (value instanceof byte[]) {
            writeString(encode((byte[]) value));
        } else if (value instanceof Hashtable) {
            Hashtable table = (Hashtable) value;
            buffer.append('{');
            Enumeration keys = table.keys();
            boolean first = true;
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if (!first) {
                    buffer.append(',');
                }
                first = false;
                write(table.get(key), key.toString());
            }
            buffer.append('}');
        } else if (value instanceof Vector) {
            Vector items = (Vector) value;
            buffer.append('[');
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    buffer.append(',');
                }
                write(items.elementAt(i), null);
            }
            buffer.append(']');
        } else {
            writeString(value.toString());
        }
    }

    private void writeString(String text) {
        buffer.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    buffer.append("\\\"");
                    break;
                case '\\':
                    buffer.append("\\\\");
                    break;
                case '\b':
                    buffer.append("\\b");
                    break;
                case '\f':
                    buffer.append("\\f");
                    break;
                case '\n':
                    buffer.append("\\n");
                    break;
                case '\r':
                    buffer.append("\\r");
                    break;
                case '\t':
                    buffer.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        buffer.append("\\u00").append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xF, 16));
                    } else {
                        buffer.append(c);
                    }
            }
        }
        buffer.append('"');
    }
}
