package com.bridelin.movelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridelin.serial.Serializer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import org.junit.Test;

public class MoveletInterpreterTest {

    /** Writes bytecode in the interpreter's encoding: varint opcodes, varlong numbers, strings. */
    public static final class Code {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        public Code op(int id) throws IOException { Serializer.writeVarShort((short) id, out); return this; }
        public Code num(long v) throws IOException { op(6); Serializer.writeVarLong(v, out); return this; }
        public Code str(String s) throws IOException { op(8); Serializer.writeString(s, out); return this; }
        public Code name(String s) throws IOException { Serializer.writeString(s, out); return this; }
        public Code flag(int f) throws IOException { out.writeByte(f); return this; }
        public Code global(String s) throws IOException { return op(13).name(s).flag(0); }
        public Code block(Code body) throws IOException { Serializer.writeVarInt(body.bytes.size(), out); out.write(body.bytes.toByteArray()); return this; }
        public byte[] bytes() { return bytes.toByteArray(); }
    }

    @Test
    public void runsConditionAssignmentAndComputedValue() throws Exception {
        TestInterpreter env = new TestInterpreter();
        // price = 6; order["a"] = 5; total = price * 3 + order["a"];
        // if (total > 20) { transient 1 = "big"; local 2 = true } else { transient 1 = "small" }
        Code program = new Code()
                .op(2).num(6).op(13).name("price").flag(0)
                .op(2).num(5).op(13).name("order").flag(1).str("a").flag(0)
                .op(2).op(20).op(22).global("price").num(3).op(13).name("order").flag(1).str("a").flag(0)
                .op(13).name("total").flag(0)
                .op(16).op(32).global("total").num(20)
                .block(new Code().op(2).str("big").op(12).op(1).flag(0).op(2).op(7).flag(1).op(14).op(2).flag(0))
                .block(new Code().op(2).str("small").op(12).op(1).flag(0));
        env.execute(program.bytes());

        assertEquals(6L, env.globals.get("price"));
        assertEquals(5L, ((Hashtable) env.globals.get("order")).get("a"));
        assertEquals(23L, env.globals.get("total"));
        assertEquals("big", ValueNode.unwrap(env.transients.get((short) 1)));
        assertEquals(Boolean.TRUE, env.locals.get((short) 2));

        assertTrue(env.evaluateCondition(new Code().op(28).global("total").num(23).bytes()));
        assertFalse(env.evaluateCondition(new Code().op(33).global("total").num(23).bytes()));
        assertEquals(11L, env.evaluateLong(new Code().op(21).global("total").num(12).bytes()));
        assertEquals("3.5", env.evaluateString(new Code().op(23).num(7).num(2).bytes()));
    }

    @Test
    public void unknownOpcodesAndTypeErrorsThrow() throws Exception {
        TestInterpreter env = new TestInterpreter();
        expectFailure(env, new Code().op(3).bytes(), "Unknown Assignment 0: 3");
        expectFailure(env, new Code().op(2).op(250).op(13).name("x").flag(0).bytes(), "Invalid Opcode: 250");
        expectFailure(env, new Code().op(2).op(147).num(1).str("color").op(13).name("x").flag(0).bytes(), "Illegal data type 'color'");
        expectFailure(env, new Code().op(2).op(23).num(1).num(0).op(13).name("x").flag(0).bytes(), "Division by zero");
        assertTrue(env.globals.isEmpty());
    }

    @Test
    public void tryCatchStoresTheErrorAndFinallyRuns() throws Exception {
        TestInterpreter env = new TestInterpreter();
        Code failing = new Code().op(2).op(147).num(1).str("color").op(13).name("x").flag(0);
        Code handler = new Code().op(2).str("handled").op(13).name("state").flag(0);
        Code cleanup = new Code().op(2).num(1).op(13).name("done").flag(0);
        Code program = new Code().op(104).block(failing).block(handler).op(3).block(cleanup);
        env.execute(program.bytes());
        assertEquals("Illegal data type 'color'", ValueNode.unwrap(env.transients.get((short) 3)));
        assertEquals("handled", env.globals.get("state"));
        assertEquals(1L, env.globals.get("done"));
        assertFalse(env.globals.containsKey("x"));
    }

    @Test
    public void parsesAndFormatsIsoDates() throws Exception {
        TestInterpreter env = new TestInterpreter();
        long millis = 1709287200000L; // 2024-03-01T10:00:00Z
        assertEquals(millis, env.evaluateLong(new Code().op(-47).str("2024-03-01T10:00:00Z").bytes()));
        assertEquals(millis, env.evaluateLong(new Code().op(-47).str("2024-03-01T12:00:00.000+02:00").bytes()));
        assertEquals(millis, env.evaluateLong(new Code().op(-47).str("2024-03-01T05:00-05:00").bytes()));
        assertEquals(millis - 36000000L, env.evaluateLong(new Code().op(-47).str("2024-03-01").bytes()));
        assertEquals(millis - 36000000L - 7200000L, env.evaluateLong(new Code().op(-47).str("2024-03-01+02:00").bytes()));
        assertEquals(36000000L, env.evaluateLong(new Code().op(-47).str("10:00").bytes()));
        assertEquals("2024-03-01T11:00:00+01:00", env.evaluateString(new Code().op(-48).num(millis).str("Europe/Berlin").op(7).flag(1).bytes()));
        assertEquals("11:00:00", env.evaluateString(new Code().op(-49).num(millis).str("Europe/Berlin").op(7).flag(0).bytes()));
        assertEquals("2024-02-29-05:00", env.evaluateString(new Code().op(-46).num(millis - 36000000L).str("America/New_York").op(7).flag(1).bytes()));
        expectFailure(env, new Code().op(2).op(-47).str("2024-13-01").op(13).name("x").flag(0).bytes(), "Text '2024-13-01' could not be parsed");
    }

    private static void expectFailure(MoveletInterpreter env, byte[] code, String message) {
        try {
            env.execute(code);
            fail("no error for " + message);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
