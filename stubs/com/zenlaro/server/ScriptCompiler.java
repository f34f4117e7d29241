// Stand-in for the client's sync server: compiles the data folder's small script language to the interpreter's bytecode.
package com.zenlaro.server;

import com.bridelin.serial.Serializer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Statements "name = expression", each ended by ';' or a line break, where an expression is a
 * number, a "string", true, false, null, a variable name, a parenthesised expression, or two of
 * these joined by + - * /. The output is the bytecode com.bridelin.movelet.MoveletInterpreter
 * runs: statement 2 (value, then target 13 name flag 0), constants 6 long, 7 boolean, 8 string,
 * 10 null, variable 13 name flag 0, and the prefix operators 20 add, 21 sub, 22 mul, 23 div.
 */
final class ScriptCompiler {

    private final String src;
    private int pos;
    private final DataOutputStream out;

    private ScriptCompiler(String src, DataOutputStream out) {
        this.src = src;
        this.out = out;
    }

    /** Null or blank source compiles to null, which the client reads as "no script". */
    static byte[] compile(String source) {
        if (source == null || source.trim().length() == 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ScriptCompiler c = new ScriptCompiler(source, new DataOutputStream(bytes));
            while (c.skip() < c.src.length()) {
                String target = c.name();
                c.expect('=');
                Serializer.writeVarShort((short) 2, c.out);
                c.sum();
                Serializer.writeVarShort((short) 13, c.out);
                Serializer.writeString(target, c.out);
                c.out.writeByte(0);
                if (c.skip() < c.src.length() && c.src.charAt(c.pos) == ';') {
                    c.pos++;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * A condition: one expression, or two compared with == or != (28, 29); answer(N) is the text
     * of the screen's answer N (-89).
     */
    static byte[] condition(String source) {
        if (source == null || source.trim().length() == 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ScriptCompiler c = new ScriptCompiler(source, new DataOutputStream(bytes));
            byte[] left = c.side();
            if (c.skip() + 1 < c.src.length() && (c.src.startsWith("==", c.pos) || c.src.startsWith("!=", c.pos))) {
                Serializer.writeVarShort((short) (c.src.charAt(c.pos) == '=' ? 28 : 29), c.out);
                c.pos += 2;
                c.out.write(left);
                left = c.side();
            }
            c.out.write(left);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private int skip() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private void expect(char c) {
        if (skip() >= src.length() || src.charAt(pos) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + pos + " in: " + src);
        }
        pos++;
    }

    private String name() {
        int start = skip();
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("name expected at " + pos + " in: " + src);
        }
        return src.substring(start, pos);
    }

    // Prefix code needs the operator before its operands, so each operand is compiled into its
    // own buffer first.
    private void sum() throws IOException {
        binary("+-", 20, 21, false);
    }

    private void product() throws IOException {
        binary("*/", 22, 23, true);
    }

    private void binary(String ops, int first, int second, boolean inner) throws IOException {
        byte[] left = operand(inner);
        while (skip() < src.length() && ops.indexOf(src.charAt(pos)) >= 0) {
            int op = src.charAt(pos++) == ops.charAt(0) ? first : second;
            byte[] right = operand(inner);
            ByteArrayOutputStream combined = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(combined);
            Serializer.writeVarShort((short) op, d);
            d.write(left);
            d.write(right);
            left = combined.toByteArray();
        }
        out.write(left);
    }

    private byte[] side() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ScriptCompiler sub = new ScriptCompiler(src, new DataOutputStream(buffer));
        sub.pos = pos;
        sub.sum();
        pos = sub.pos;
        return buffer.toByteArray();
    }

    private byte[] operand(boolean inner) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ScriptCompiler sub = new ScriptCompiler(src, new DataOutputStream(buffer));
        sub.pos = pos;
        if (inner) {
            sub.atom();
        } else {
            sub.product();
        }
        pos = sub.pos;
        return buffer.toByteArray();
    }

    private void atom() throws IOException {
        char c = src.charAt(skip());
        if (c == '(') {
            pos++;
            sum();
            expect(')');
        } else if (c == '"') {
            int end = src.indexOf('"', pos + 1);
            Serializer.writeVarShort((short) 8, out);
            Serializer.writeString(src.substring(pos + 1, end), out);
            pos = end + 1;
        } else if (Character.isDigit(c) || c == '-') {
            int start = pos++;
            while (pos < src.length() && Character.isDigit(src.charAt(pos))) {
                pos++;
            }
            Serializer.writeVarShort((short) 6, out);
            Serializer.writeVarLong(Long.parseLong(src.substring(start, pos)), out);
        } else {
            String word = name();
            if (word.equals("true") || word.equals("false")) {
                Serializer.writeVarShort((short) 7, out);
                Serializer.writeBool(word.equals("true"), out);
            } else if (word.equals("null")) {
                Serializer.writeVarShort((short) 10, out);
            } else if (word.equals("answer")) {
                Serializer.writeVarShort((short) -89, out);
                expect('(');
                sum();
                expect(')');
            } else {
                Serializer.writeVarShort((short) 13, out);
                Serializer.writeString(word, out);
                out.writeByte(0);
            }
        }
    }
}
