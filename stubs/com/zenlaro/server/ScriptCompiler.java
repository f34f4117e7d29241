// Stand-in for the client's sync server: compiles the data folder's small script language to the interpreter's bytecode.
package com.zenlaro.server;

import com.bridelin.serial.Serializer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Statements "name = expression", each ended by ';' or a line break, where an expression is a
 * number, a "string", true, false, null, a variable name, a parenthesised expression, a call, or
 * two of these joined by + - * /. The output is the bytecode com.bridelin.movelet.MoveletInterpreter
 * runs: statement 2 (value, then target 13 name and its key path), constants 6 long, 7 boolean,
 * 8 string, 10 null, variable 13 name and key path (flag 1 and a key expression per [key], flag 0),
 * and the prefix operators 20 add (-21 joins when an operand is a string), 21 sub, 22 mul, 23 div.
 * Calls: answer(N) (-89; as a target statement 44, the answer's value), online(name) (-100; as a
 * target 84, the online data container), onlineSync() (statement 86, the online sync, type 49),
 * masterdata(pool, key) (-104, the record's fields), dexInit(driver, config) (178) and
 * dex(operation, table) (179).
 */
final class ScriptCompiler {

    private final String src;
    private int pos;
    private final DataOutputStream out;
    /** The parameters of a function body, read as the call's variables 1, 2, ... (12). */
    private String[] params = {};
    /** Whether the last expression compiled is known to be a string. */
    private boolean text;
    /** The calls an expression may make, by the opcode that reads their operands. */
    private static final java.util.Map<String, Integer> CALLS = java.util.Map.of("answer", -89, "online", -100,
        "masterdata", -104, "dexInit", 178, "dex", 179);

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
            new ScriptCompiler(source, new DataOutputStream(bytes)).statements();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * A function value (constant binary 18) as callFunction runs it: parameter count, a byte of
     * dereference bits, the movelet id (its body runs only in that movelet) and the statements,
     * which read the parameters by name.
     */
    static byte[] function(String source, int moveletId, String... params) {
        if (source == null || source.trim().length() == 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream fn = new DataOutputStream(bytes);
            fn.writeByte(params.length);
            fn.writeByte(0);
            Serializer.writeVarInt(moveletId, fn);
            ScriptCompiler c = new ScriptCompiler(source, fn);
            c.params = params;
            c.statements();
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            DataOutputStream v = new DataOutputStream(value);
            Serializer.writeVarShort((short) 18, v);
            Serializer.writeBytes(bytes.toByteArray(), v);
            return value.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void statements() throws IOException {
        while (skip() < src.length()) {
            String target = name();
            if (target.equals("onlineSync")) {
                expect('(');
                expect(')');
                Serializer.writeVarShort((short) 86, out);
            } else if (target.equals("answer") || target.equals("online")) {
                Serializer.writeVarShort((short) (target.equals("answer") ? 44 : 84), out);
                expect('(');
                sum();
                expect(')');
                expect('=');
                sum();
            } else {
                byte[] path = path();
                expect('=');
                Serializer.writeVarShort((short) 2, out);
                sum();
                Serializer.writeVarShort((short) 13, out);
                Serializer.writeString(target, out);
                out.write(path);
            }
            if (skip() < src.length() && src.charAt(pos) == ';') {
                pos++;
            }
        }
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
        boolean leftText = text;
        while (skip() < src.length() && ops.indexOf(src.charAt(pos)) >= 0) {
            char c = src.charAt(pos++);
            byte[] right = operand(inner);
            boolean join = c == '+' && (leftText || text);
            int op = join ? -21 : c == ops.charAt(0) ? first : second;
            ByteArrayOutputStream combined = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(combined);
            Serializer.writeVarShort((short) op, d);
            d.write(left);
            d.write(right);
            left = combined.toByteArray();
            leftText = join;
        }
        out.write(left);
        text = leftText;
    }

    private ScriptCompiler sub(ByteArrayOutputStream buffer) {
        ScriptCompiler sub = new ScriptCompiler(src, new DataOutputStream(buffer));
        sub.pos = pos;
        sub.params = params;
        return sub;
    }

    private byte[] side() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ScriptCompiler sub = sub(buffer);
        sub.sum();
        pos = sub.pos;
        return buffer.toByteArray();
    }

    private byte[] operand(boolean inner) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ScriptCompiler sub = sub(buffer);
        if (inner) {
            sub.atom();
        } else {
            sub.product();
        }
        pos = sub.pos;
        text = sub.text;
        return buffer.toByteArray();
    }

    /** A key path: flag 1 and the key for each [key], then flag 0. */
    private byte[] path() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ScriptCompiler sub = sub(buffer);
        while (sub.skip() < src.length() && src.charAt(sub.pos) == '[') {
            sub.pos++;
            sub.out.writeByte(1);
            sub.sum();
            sub.expect(']');
        }
        sub.out.writeByte(0);
        pos = sub.pos;
        return buffer.toByteArray();
    }

    /** The operands of a call: expressions separated by commas, in brackets. */
    private void arguments(int opcode) throws IOException {
        Serializer.writeVarShort((short) opcode, out);
        expect('(');
        for (int i = 0; skip() < src.length() && src.charAt(pos) != ')'; i++) {
            if (i > 0) {
                expect(',');
            }
            sum();
        }
        expect(')');
    }

    private void atom() throws IOException {
        char c = src.charAt(skip());
        text = c == '"';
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
            int local = java.util.Arrays.asList(params).indexOf(word);
            if (word.equals("true") || word.equals("false")) {
                Serializer.writeVarShort((short) 7, out);
                Serializer.writeBool(word.equals("true"), out);
            } else if (word.equals("null")) {
                Serializer.writeVarShort((short) 10, out);
            } else if (CALLS.containsKey(word)) {
                arguments(CALLS.get(word));
                text = word.equals("answer");
            } else if (local >= 0) {
                Serializer.writeVarShort((short) 12, out);
                Serializer.writeVarShort((short) (local + 1), out);
                out.write(path());
            } else {
                Serializer.writeVarShort((short) 13, out);
                Serializer.writeString(word, out);
                out.write(path());
            }
        }
    }
}
