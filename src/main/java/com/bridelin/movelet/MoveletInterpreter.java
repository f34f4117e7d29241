/*
 * Runs compact bytecode programs: statement opcodes are executed by executeOpcode and expression
 * opcodes are evaluated by readExpression, both reading from a SliceDataInputStream. All platform
 * state, such as slots, named values, session, device data and storage, sits behind abstract hooks
 * that a subclass implements. Blocks run through runBlock until a TypedValue2 control result
 * appears, and loops and branches work by slicing sub-streams and rewinding them. Two fields are
 * shared across calls: cache, live only inside runWithCache, and procedures, the pricing registry
 * that opcodes 119, 122 and 123 build, use and clear. Function values are byte arrays run by
 * callFunction in a pushed frame.
 */
package com.bridelin.movelet;

import com.bridelin.crypto.codec.Base64;
import com.bridelin.crypto.codec.UrlSafeBase64;
import com.bridelin.crypto.digest.Digest;
import com.bridelin.crypto.digest.Md5Digest;
import com.bridelin.crypto.digest.Sha1Digest;
import com.bridelin.crypto.digest.Sha256Digest;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.pricing.CampaignProcessor;
import com.bridelin.pricing.ConditionChecker;
import com.bridelin.pricing.DocumentData;
import com.bridelin.pricing.EvalContext;
import com.bridelin.pricing.FreeGoodsCalculator;
import com.bridelin.pricing.PricingProcedure;
import com.bridelin.pricing.RangeLoader;
import com.bridelin.serial.Serializer;
import com.bridelin.util.BitUnpacker;
import com.bridelin.util.DataUtils;
import com.bridelin.util.DateUtils2;
import com.bridelin.util.ImageLimits;
import com.bridelin.util.NumberUtils;
import com.bridelin.util.ObjectCodec;
import com.bridelin.util.PositionalByteStream;
import com.bridelin.util.SliceDataInputStream;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.parser.Operation;
import com.bridelin.query.parser.ParseState;

import java.io.DataInput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Interpreter for the movelet bytecode format (opcodes).
 */
public abstract class MoveletInterpreter {

	/**
	 * Non-null only while runWithCache is running. During that time expression opcodes -111, -110
	 * and 13 record the names they read, and opcode -30 and non-modifying calls add a fresh unique
	 * key. restoreCache then receives the whole table.
	 */
	protected Hashtable cache = null;

	/**
	 * Created lazily by opcode 119, read by opcode 122 through readMoveletCall, and emptied or set
	 * back to null by opcode 123. While it is null, opcode 122 yields false without running any
	 * procedure.
	 */
	protected EvalContext procedures = null;

	/**
	 * Read only by mergeTables. When true, a merge mode other than -6, -3, -2 or -1 on a key
	 * present in both tables throws. When false, that key simply ends up with the second table's
	 * value.
	 */
	private final boolean strictMerge;
	/**
	 * When true, opcode -30 yields 0 instead of the wall clock, and randomSeedBytes does not draw
	 * from SecureRandom, so encrypted output and time stamps repeat from run to run.
	 */
	private final boolean deterministic;

	public MoveletInterpreter(final boolean strictMerge, final boolean deterministic) {
		this.strictMerge = strictMerge;
		this.deterministic = deterministic;
	}

	/**
	 * Evaluates an opcode and returns a boolean interpretation of it.
	 */
	public final boolean evaluateCondition(final byte[] code) throws Exception {
		// The whole array is read as one expression with execute and active both true, and its
		// truth is judged by Converter.isTrue. Bytes after that first expression are never read.
		return readBoolean(new SliceDataInputStream(new PositionalByteStream(code)), true, true);
	}

	public final void execute(final byte[] code) throws Exception {
		// Empty code runs nothing and also skips finish(). finish runs only when runBlock returns
		// normally, so an exception raised inside the program leaves it uncalled.
		if (!DataUtils.isEmpty(code)) {
			runBlock(new SliceDataInputStream(new PositionalByteStream(code)), true);
			finish();
		}
	}

	private TypedValue2 runBlock(final SliceDataInputStream in, final boolean execute) throws Exception {
		// Repeats single statements until one yields a control result: type 0 is end of block, 1
		// is return, 2 is break and 3 is continue. An exhausted stream reads as opcode 0, so
		// reaching the end of a slice ends the block. The counter i is used only in the
		// unknown-opcode error message.
		for (int i = 0; true; i++) {
			final TypedValue2 res = executeOpcode(i, in, execute);
			if (res != null) {
				return res;
			}
		}
	}

	// skips constant declarations (105, 106) and returns the next real opcode
	private static short readOpcode(final SliceDataInputStream in) throws Exception {
		// Opcodes 105 and 106 are declarations. Their operands are consumed here so that callers
		// only ever see executable opcodes. Once no bytes remain the method returns 0, which
		// executeOpcode treats as end of block, while readExpression has no case for it and
		// throws.
		while (in.available() > 0) {
			final short op = Serializer.readVarShort(in);
			if (op == 106) {
				// A 106 declaration carries a single varint operand, which is skipped.
				Serializer.readVarInt(in);
			} else if (op == 105) {
				// A 105 declaration holds, in order: a varint, a byte, a nullable string, a
				// counted list of strings, and a counted list of (short, string) pairs. Every part
				// is read only to move past it.
				Serializer.readVarInt(in);
				Serializer.readByte(in);

				Serializer.readNullableString(in);

				final int elementCount = Serializer.readVarInt(in);
				final String[] elements = new String[elementCount];
				for (int i = 0; i < elementCount; i++) {
					elements[i] = Serializer.readNullableString(in);
				}

				final int count = Serializer.readVarInt(in);
				// A negative pair count means no pairs follow.
				if (count >= 0) {
					final Hashtable mapp = new Hashtable();
					for (int i = 0; i < count; i++) {
						final short key = Serializer.readVarShort(in);
						final String value = Serializer.readNullableString(in);
						mapp.put(Short.valueOf(key), value);
					}
				}

			} else {
				return op;
			}
		}
		return 0;
	}

	// result types: 0 end of block, 1 return, 2 break, 3 continue
	private TypedValue2 executeOpcode(final int i, final SliceDataInputStream in, final boolean execute) throws Exception {
		// Returns null to go on with the next statement, or a TypedValue2 when the block ends or
		// control leaves it.
		final int id = readOpcode(in);
		switch (id) {
			case 0:
				// End of block. This is reached either by an explicit 0 opcode or by running off
				// the end of the slice.
				return new TypedValue2(null, (byte) 0);

			case 2: { // var assignment
				// The value comes first in the byte stream and the target second, so the value is
				// evaluated, with dereferencing, before the target kind is known. Target kind 12
				// is a field slot, 13 a named value and 14 a local slot. Each resolveChild call
				// reads any path keys that follow and stores the value.
				final Object value = readExpression(in, true, execute, true);
				final short id2 = readOpcode(in);
				switch (id2) {
					case 12: {
						final ValueNode valueNode = getFieldNode(Serializer.readVarShort(in));
						valueNode.resolveChild(this, in, valueNode, value, execute);
						break;
					}

					case 13: {
						final String key2 = Serializer.readNullableString(in);
						final ValueNode valueNode2 = getNamedNode(key2);
						valueNode2.resolveChild(this, in, valueNode2, value, execute);
						// A write to a named value is followed by clearKey on the same name, as
						// opcode 100 also does.
						clearKey(key2);
						break;
					}

					case 14: {
						final short slot = Serializer.readVarShort(in);
						// Local slots can only be used while executing. callFunction runs a body
						// with execute false when the stack depth does not match, and such a body
						// fails here.
						if (!execute) {
							throw new IllegalStateException("Illegal local var access: " + slot + "=" + value);
						}
						final ValueNode valueNode2 = getLocalNode(slot);
						valueNode2.resolveChild(this, in, valueNode2, value, execute);
						break;
					}

					default:
						throw new IllegalArgumentException("var assignment  " + id2);
				}
				break;
			}

			case 4:
				setText(readString(in, execute, true));
				break;

			case 5:
				clearText(readString(in, execute, true));
				break;

			// Layout: loop variable slot, table expression, a byte giving how many bounds follow
			// (0 to 2), the start and end keys, the body length, then the body. The body is sliced
			// once and the main stream is moved past it, so after the loop the stream sits on the
			// next statement. The keys are snapshotted so the body can change the table. Keys are
			// not sorted here, unlike opcode 37.
			case 15: { // fortable
				final short slot = Serializer.readVarShort(in);
				final Hashtable table = readTable(in, execute, true);
				final short strIndex = (short) Serializer.readByte(in);
				String startKey = null;
				String endKey = null;
				if (strIndex > 0) {
					startKey = readStringOrNull(in, execute, true);
				}
				if (strIndex > 1) {
					endKey = readStringOrNull(in, execute, true);
				}
				final int size = Serializer.readVarInt(in);
				final SliceDataInputStream in2 = in.slice(size);
				// The body's start position is saved so that every iteration can rewind to it.
				final int offset2 = in2.stream.getPosition();
				in.skipBytes(size);
				final Enumeration en = DataUtils.snapshot(table.keys());
				while (en.hasMoreElements()) {
					final String key = en.nextElement().toString();
					// Keys are bounded by String.compareTo. For example, with start "b" and end
					// "d", "a" is skipped because "b" sorts after it, "c" runs, and "e" is skipped
					// because it sorts after "d".
					if (startKey != null && startKey.compareTo(key) > 0) {
						continue;
					} else if (endKey != null && endKey.compareTo(key) < 0) {
						continue;
					}

					setVariable(slot, key);
					// Without this rewind the second iteration would begin at the end of the body
					// and end at once.
					in2.setPosition(offset2);
					final TypedValue2 res = runBlock(in2, execute);
					// A return leaves the enclosing block, and a break stops the loop. A continue
					// (type 3) or a normal end (type 0) moves on to the next key.
					if (res.type == 1) {
						return res;
					}
					if (res.type == 2) {
						break;
					}
				}
				break;
			}

			case 16: { // ifelseexpr
				// Two length-prefixed blocks follow, then-block first. The test (i2 == 0) == cond
				// runs the first block when cond is true and the second when it is false. Each
				// block is skipped in the main stream whether it ran or not, because the code
				// pairs every slice with a skipBytes of the same size.
				final boolean cond = readBoolean(in, execute, true);
				for (int i2 = 0; i2 < 2; i2++) {
					final int size = Serializer.readVarInt(in);
					if ((i2 == 0) == cond) { // only the correct branch will be executed
						final TypedValue2 result = runBlock(in.slice(size), execute);
						// Return, break and continue all pass upward, so that an enclosing loop or
						// function can act on them.
						if ((result.type == 1) || (result.type == 2) || (result.type == 3)) {
							return result;
						}
					}
					in.skipBytes(size);
				}
				break;
			}

			case 17: // call
				// A call used as a statement: the result is dropped, and modifying is true so the
				// function really runs.
				executeArrayCall(in, execute, true);
				break;

			case 19: // return
				// The value is unwrapped so that a node reference is returned as its plain value.
				return new TypedValue2(ValueNode.unwrap(readExpression(in, true, execute, true)), (byte) 1);

			case 36: { // while
				// The condition and the body are two separately sliced streams, and the main
				// stream moves past both before the loop starts. Each pass rewinds the condition,
				// re-evaluates it, then rewinds and runs the body. A continue simply leads to the
				// next test.
				int size = Serializer.readVarInt(in);
				final SliceDataInputStream condIn = in.slice(size);
				final int cond = condIn.stream.getPosition();
				in.skipBytes(size);
				size = Serializer.readVarInt(in);
				final SliceDataInputStream loopIn = in.slice(size);
				final int loop = loopIn.stream.getPosition();
				in.skipBytes(size);
				while (true) {
					condIn.setPosition(cond);
					if (!readBoolean(condIn, execute, true)) {
						break;
					}
					loopIn.setPosition(loop);
					final TypedValue2 res = runBlock(loopIn, execute);
					if (res.type == 1) {
						return res;
					}
					if (res.type == 2) {
						break;
					}
				}
				break;
			}

			case 37: { // forrow
				// Layout: ascending flag, loop variable slot, table, bound count byte, bounds,
				// body length, body. Keys come from DataUtils.sortedKeys in the requested
				// direction, and a null entry in that array ends the loop.
				final boolean asc = Serializer.readBool(in);
				final short slot = Serializer.readVarShort(in);
				final Hashtable table = readTable(in, execute, true);
				final short stringCount = (short) Serializer.readByte(in);
				String fromKey = null;
				String toKey = null;
				for (int i2 = 0; i2 < stringCount; i2++) {
					final String lKey = readStringOrNull(in, execute, true);
					// For ascending order the first bound is fromKey and the second is toKey. For
					// descending order they swap. For example, with asc false and bounds "x" then
					// "c", i2=0 gives false==true, so toKey="x", and i2=1 gives false==false, so
					// fromKey="c".
					if (asc == (i2 == 0)) {
						fromKey = lKey;
					} else {
						toKey = lKey;
					}
				}
				final String[] keys = DataUtils.sortedKeys(table, asc, fromKey, toKey);
				final int size = Serializer.readVarInt(in);
				final SliceDataInputStream in2 = in.slice(size);
				final int offset2 = in2.stream.getPosition();
				in.skipBytes(size);
				for (final String key : keys) {
					if (key == null) {
						break;
					}
					setVariable(slot, key);
					in2.setPosition(offset2);
					final TypedValue2 res = runBlock(in2, execute);
					if (res.type == 1) {
						return res;
					}
					if (res.type == 2) {
						break;
					}
				}
				break;
			}

			case 38:
				// Java evaluates arguments left to right, so in every delegating opcode like this
				// one the operand expressions must appear in the stream in parameter order.
				setBytesSlot((short) readLongValue(in, execute, true), readBytes(in, execute, true));
				break;

			case 39:
				setBytesAt((short) readLongValue(in, execute, true), readString(in, execute, true), readBytes(in, execute, true));
				break;

			case 40:
				putString(readString(in, execute, true), readString(in, execute, true));
				break;

			case 41:
				endSession();
				break;

			case 42:
				performanceCollect();
				break;

			case 43:
				clearStack();
				break;

			case 44:
				setLocalString((short) readLongValue(in, execute, true), Converter.toText(readStringOrNull(in, execute, true)));
				break;

			case 45:
				setStringAt((short) readLongValue(in, execute, true), readString(in, execute, true), Converter.toText(readString(in, execute, true)));
				break;

			case 46:
				// Opcode 46 supplies three tables and passes null for the last three. Opcode 225
				// reads all six for the same hook.
				setTables((short) readLongValue(in, execute, true), readTable(in, execute, true), readTable(in, execute, true), readTable(in, execute, true), null, null, null);
				break;

			case 47:
				// Opcode 47 fills only the slot, the name and one string. Opcode 226 reads all
				// five strings for the same hook.
				setStringFive((short) readLongValue(in, execute, true), readString(in, execute, true), readString(in, execute, true), null, null, null);
				break;

			case 48:
				setTableAt((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true), readTable(in, execute, true));
				break;

			case 49:
				setStringTriple((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true), readString(in, execute, true), readString(in, execute, true));
				break;

			case 50:
				// A script-level error message is logged with no exception attached.
				logError(readString(in, execute, true), (Exception) null);
				break;

			case 51:
				setOutput(readStringOrNull(in, execute, true));
				break;

			case 52:
				setBytes(readLongValue(in, execute, true), readBytes(in, execute, true));
				break;

			case 59: { // sleep
				final long l = readLongValue(in, execute, true);
				// Only positive durations sleep. Zero or negative values do nothing, which also
				// keeps Thread.sleep from throwing on a negative argument.
				if (l > 0) {
					Thread.sleep(l);
				}
				break;
			}

			case 60:
				writeTable(readString(in, execute, true), readTable(in, execute, true));
				break;

			case 61:
				writeText(readString(in, execute, true), readString(in, execute, true), readString(in, execute, true));
				break;

			case 62:
				// Opcode 62 passes a null key, while opcode 77 reads a key for the same hook.
				setObjectAt((short) readLongValue(in, execute, true), null, ValueNode.unwrap(readExpression(in, true, execute, true)));
				break;

			case 63:
				setByteValueAt((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 64:
				setOutputAt((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 65:
				clearState();
				break;

			case 66:
				setFourBytesAt((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true), (byte) readLongValue(in, execute, true),
						(byte) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 67:
				setImageString((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 68:
				setByteSlot((short) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 69:
				setByteAt((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 70:
				clearSlot((short) readLongValue(in, execute, true));
				break;

			case 71:
				// Opcodes 71 to 74 share one hook. Opcodes 73 and 74 append a newline to the
				// second operand. Opcodes 71 and 73 pass null as the third argument, while 72 and
				// 74 read it.
				setStringValueAt((short) readLongValue(in, execute, true), readString(in, execute, true), null);
				break;

			case 72:
				setStringValueAt((short) readLongValue(in, execute, true), readString(in, execute, true), readString(in, execute, true));
				break;

			case 73:
				setStringValueAt((short) readLongValue(in, execute, true), readString(in, execute, true) + "\n", null);
				break;

			case 74:
				setStringValueAt((short) readLongValue(in, execute, true), readString(in, execute, true) + "\n", readString(in, execute, true));
				break;

			case 75:
				setBytesValue((short) readLongValue(in, execute, true), readBytes(in, execute, true));
				break;

			case 76:
				onPause();
				break;

			case 77:
				setObjectAt((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true), ValueNode.unwrap(readExpression(in, true, execute, true)));
				break;

			case 78: // break
				// Break and continue carry no value. Loops read type 2 as leaving the loop and
				// type 3 as going on to the next pass.
				return new TypedValue2(null, (byte) 2);

			case 79: // continue
				return new TypedValue2(null, (byte) 3);

			case 80:
				setIndexedValue(readString(in, execute, true), ValueNode.unwrap(readExpression(in, true, execute, true)), (short) readLongValue(in, execute, true));
				break;

			case 84:
				setObjectEntry(readString(in, execute, true), ValueNode.unwrap(readExpression(in, true, execute, true)));
				break;

			case 86:
				resetCounters();
				break;

			case 87: { // jumptable
				// Layout: selector expression, case count, (key, offset, length) triples, a size
				// varint, a case-body area of that size, then a length-prefixed default block.
				// Offsets are measured from the start of the case-body area. If the same key
				// appears twice, the later entry wins.
				final long id2 = readLongValue(in, execute, true);
				final int numCases = Serializer.readVarInt(in);
				int cOffset = -1;
				int cLength = -1;
				for (int i2 = 0; i2 < numCases; i2++) {
					final long key = Serializer.readVarLong(in);
					final int offset_temp = Serializer.readVarInt(in);
					final int length_temp = Serializer.readVarInt(in);
					if (id2 == key) {
						cOffset = offset_temp;
						cLength = length_temp;
					}
				}
				final int defaultSize = Serializer.readVarInt(in);
				TypedValue2 result = null;
				if (cOffset >= 0) {
					// Example: size 20, and a matching case at offset 8 with length 12. The stream
					// skips 8 bytes, runs a 12-byte slice, skips 20-8=12 more to reach the end of
					// the area, then reads the default length and skips the default block.
					in.skipBytes(cOffset);
					result = runBlock(in.slice(cLength), execute);
					in.skipBytes(defaultSize - cOffset);
					in.skipBytes(Serializer.readVarInt(in));
				} else {
					in.skipBytes(defaultSize);
					if (Serializer.readVarInt(in) > 0) {
						// The default block is run on the parent stream itself rather than on a
						// slice, so it runs until its own end opcode and leaves the position just
						// after it. A zero default length runs nothing.
						result = runBlock(in, execute);
					}
				}
				if ((result != null) && ((result.type == 1) || (result.type == 2) || (result.type == 3))) {
					return result;
				}
				break;
			}

			case 88:
				removeSlot((short) readLongValue(in, execute, true));
				break;

			case 89:
				setSlotRef((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 90:
			case 91:
			case 92:
			case 93:
				// Opcodes 90 to 93 map to the values 0 to 3 by subtracting the base. For example,
				// 92 pushes 2. Opcodes 94 to 97 do the same for pushIndex.
				pushByte((byte) (id - 90));
				break;

			case 94:
			case 95:
			case 96:
			case 97:
				pushIndex((byte) (id - 94));
				break;

			case 98:
				// Opcode 98 stores -1 for the name, while opcode 99 stores an evaluated value.
				setShortValue(readString(in, execute, true), (short) -1);
				break;

			case 99:
				setShortValue(readString(in, execute, true), (short) readLongValue(in, execute, true));
				break;

			case 100: {
				final String key = readString(in, execute, true);
				final Object value = ValueNode.unwrap(readExpression(in, true, execute, true));
				final String mode = readStringOrNull(in, execute, true);
				// If a mode string is given, the value is stored through setPathValue. With no
				// mode it goes to putValue. In both cases clearKey follows.
				if (mode != null) {
					setPathValue(key, value, mode);
				} else {
					putValue(key, value);
				}
				clearKey(key);
				break;
			}

			case 101:
				releaseSlot((short) readLongValue(in, execute, true));
				break;

			case 102:
				setSlotString((short) readLongValue(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 103:
				setObject(readStringOrNull(in, execute, true), readRawValue(in, execute, true));
				break;

			case 104: { // try / catch / finally
				// Layout: try length and block; catch length, then the catch block and the slot
				// that receives the message (both present only when the catch length is above
				// zero); finally length and block. The try block is sliced and the main stream
				// skipped before it runs, so an exception inside it still leaves the stream at the
				// catch section.
				TypedValue2 result = null;
				boolean caught = false;
				try {
					final int size = Serializer.readVarInt(in);
					if (size > 0) {
						final SliceDataInputStream t = in.slice(size);
						in.skipBytes(size);
						result = runBlock(t, execute);
						// Break and continue inside try are dropped here and do not reach an
						// enclosing loop.
						if (result.type != 1) { // only a return leaves the block with a value
							result = null;
						}
					}
				} catch (final Exception ex) {
					caught = true;
					final int size = Serializer.readVarInt(in);
					if (size > 0) {
						final SliceDataInputStream c = in.slice(size);
						in.skipBytes(size);
						// The exception message is stored in the slot before the catch body runs.
						// A zero catch length swallows the exception without running anything.
						setVariable(Serializer.readVarShort(in), ex.getMessage());
						final TypedValue2 res = runBlock(c, execute);
						if (res.type == 1) {
							result = res;
						}
					}
				} finally {
					// When nothing was thrown, the catch section still has to be consumed so that
					// the finally length is read from the right place.
					if (!caught) { // skip the unused catch block and its variable
						final int size = Serializer.readVarInt(in);
						if (size > 0) {
							in.skipBytes(size);
							Serializer.readVarShort(in);
						}
					}
					final int size = Serializer.readVarInt(in);
					if (size > 0) {
						final SliceDataInputStream f = in.slice(size);
						in.skipBytes(size);
						final TypedValue2 res = runBlock(f, execute);
						// A return in finally overrides the try or catch result. It does not stop
						// an exception thrown from the catch block, which carries on once the Java
						// finally completes.
						if (res.type == 1) { // return in finally replaces the try/catch result
							result = res;
						}
					}
				}
				if (result != null) {
					return result;
				}
				break;
			}

			case 108:
				setTemp(readStringOrNull(in, execute, true));
				break;

			case 110:
				// Both operands are evaluated and thrown away, which consumes their bytes, and
				// then onEnd is called.
				readBoolean(in, execute, true);
				readString(in, execute, true);
				onEnd();
				break;

			case 111:
				setAlert(readString(in, execute, true));
				break;

			case 113:
				setStringEntry(readString(in, execute, true), readString(in, execute, true));
				break;

			case 114:
				assignString(readString(in, execute, true), readString(in, execute, true));
				break;

			case 115:
				clearGlobals();
				break;

			case 116:
				reset();
				break;

			case 117:
				restoreState();
				break;

			case 119: { // compileUsage
				// Reads the document type, procedure type, procedure name and four tables. Only
				// the second and third tables are used, as config and functions. A procedure
				// object is registered under PricingProcedure.key(docType, procedureType,
				// procedureName). A null docType fails at length(), and a type longer than one
				// character throws.
				final String docType = readStringOrNull(in, execute, true);
				final String procedureType = readStringOrNull(in, execute, true);
				final String procedureName = readStringOrNull(in, execute, true);
				readTable(in, execute, true);
				final Hashtable tConfig = readTable(in, execute, true);
				final Hashtable tFunctions = readTable(in, execute, true);
				readTable(in, execute, true);

				if (procedures == null) {
					procedures = new EvalContext(this);
				}
				if (procedures != null) {
					final EvalContext context = procedures;
					final String key = PricingProcedure.key(docType, procedureType, procedureName);
					if (docType.length() != 1) {
						throw new IllegalArgumentException("Unsupported usage type");
					}
					// The single type character selects the processor: '3' is campaign, 'A'
					// condition check, 'G' range loading and 'N' free goods. Any other character
					// throws.
					switch (docType.charAt(0)) {
						case '3':
							context.registry.put(key, new CampaignProcessor(context.owner, docType, procedureType, procedureName, tConfig, tFunctions));
							break;
						case 'A':
							context.registry.put(key, new ConditionChecker(context.owner, docType, procedureType, procedureName, tConfig, tFunctions));
							break;
						case 'G':
							context.registry.put(key, new RangeLoader(context.owner, docType, procedureType, procedureName, tConfig, tFunctions));
							break;
						case 'N':
							context.registry.put(key, new FreeGoodsCalculator(context.owner, docType, procedureType, procedureName, tConfig, tFunctions));
							break;
						default:
							throw new IllegalArgumentException("Unsupported usage type " + docType);
					}
				}
				break;
			}

			case 120: { // initPrepare
				// The first string and the last two tables are read only to move past them. The
				// six operands are read as nodes, without dereferencing, through
				// readProcedureValue, which turns each node's value into a table. All six are read
				// first and then resolved in the same order.
				readStringOrNull(in, execute, true);
				final ValueNode parameters = readProcedureValue(in, execute, true);
				final ValueNode positions = readProcedureValue(in, execute, true);
				final ValueNode dimensions = readProcedureValue(in, execute, true);
				final ValueNode relations = readProcedureValue(in, execute, true);
				final ValueNode document = readProcedureValue(in, execute, true);
				final ValueNode simstate = readProcedureValue(in, execute, true);
				readTable(in, execute, true);
				readTable(in, execute, true);

				parameters.getValue();
				positions.getValue();
				dimensions.getValue();
				relations.getValue();
				document.getValue();
				simstate.getValue();

				parameters.resolve(this, execute);
				positions.resolve(this, execute);
				dimensions.resolve(this, execute);
				relations.resolve(this, execute);
				document.resolve(this, execute);
				simstate.resolve(this, execute);
				break;
			}

			case 121: { // execCmd
				// Works like opcode 120 but with three nodes: the leading string and the trailing
				// table are consumed and discarded, and document, state and command are resolved
				// in turn.
				readStringOrNull(in, execute, true);
				final ValueNode document = readProcedureValue(in, execute, true);
				final ValueNode state = readProcedureValue(in, execute, true);
				final ValueNode cmd = readProcedureValue(in, execute, true);
				readTable(in, execute, true);
				document.getValue();
				state.getValue();
				cmd.getValue();
				document.resolve(this, execute);
				state.resolve(this, execute);
				cmd.resolve(this, execute);
				break;
			}

			case 123: { // invQuick
				final String docType = readStringOrNull(in, execute, true);
				final String procedureType = readStringOrNull(in, execute, true);
				final String procedureName = readStringOrNull(in, execute, true);

				if (procedures != null) {
					final EvalContext context = procedures;
					// If all three identifiers are given, only that one procedure is removed. If
					// any is missing, the whole registry is cleared. For example, docType "A" with
					// the other two null clears everything but keeps the context.
					if (docType != null && procedureType != null && procedureName != null) {
						context.registry.remove(PricingProcedure.key(docType, procedureType, procedureName));
					} else {
						context.registry.clear();
					}
				}
				// Only when all three identifiers are null is the context itself dropped, so the
				// next opcode 119 starts a fresh EvalContext.
				if (docType == null && procedureType == null && procedureName == null) {
					procedures = null;
				}
				break;
			}

			case 128:
				setCounter((int) readLongValue(in, execute, true));
				break;

			case 134:
				setIntPair((int) readLongValue(in, execute, true), (int) readLongValue(in, execute, true));
				break;

			case 135:
				setSlotText((short) readLongValue(in, execute, true), readString(in, execute, true));
				break;

			case 136:
				refresh();
				break;

			case 137:
				setNamedSlot((short) readLongValue(in, execute, true), readString(in, execute, true));
				break;

			case 139:
				setImageText(readString(in, execute, true));
				break;

			case 140:
				setAutoMode(readBoolean(in, execute, true));
				break;

			case 141:
				setFlag(readBoolean(in, execute, true));
				break;

			case 142:
				setName(readString(in, execute, true));
				break;

			case 143:
				setMarker(readString(in, execute, true));
				break;

			case 151:
				setLongString(readLongValue(in, execute, true), readString(in, execute, true));
				break;

			case 153:
				setLong(readLongValue(in, execute, true));
				break;

			case 154:
				setCount(readLongValue(in, execute, true));
				break;

			case 155:
				setByteTemp((byte) readLongValue(in, execute, true));
				break;

			case 156:
				assignBytes((byte) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 157:
				setByteFlag((byte) readLongValue(in, execute, true));
				break;

			case 158:
				setByteRange((byte) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 159:
				setByteCopy((byte) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 160:
				setByteMirror((byte) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 161:
				processString(readString(in, execute, true));
				break;

			case 162:
				processLabel(readString(in, execute, true));
				break;

			case 163:
				setImageByte((byte) readLongValue(in, execute, true));
				break;

			case 168:
				onResume();
				break;

			case 175:
				setGlobalString((short) readLongValue(in, execute, true), readString(in, execute, true), readString(in, execute, true));
				break;

			case 176:
				setLocalStrings((short) readLongValue(in, execute, true), readString(in, execute, true), readString(in, execute, true));
				break;

			case 177:
				setImageStrings((short) readLongValue(in, execute, true), readString(in, execute, true), readString(in, execute, true));
				break;

			case 180:
				setByteTempAt((short) readLongValue(in, execute, true), readString(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 181:
				onStart();
				break;

			case 182:
				onStop();
				break;

			case 183:
				onDestroy();
				break;

			case 186:
				pushString(readStringOrNull(in, execute, true));
				break;

			case 187:
				setLabel(readStringOrNull(in, execute, true));
				break;

			case 188:
				storeText(readStringOrNull(in, execute, true));
				break;

			case 189:
				setStringCopy((short) readLongValue(in, execute, true), readString(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 190:
				setStringCell((short) readLongValue(in, execute, true), readString(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 191:
				setStringTempAt((short) readLongValue(in, execute, true), readString(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 192:
				setStringRef((short) readLongValue(in, execute, true), readString(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 193:
				pushSession();
				break;

			case 194:
				popSession();
				break;

			case 195:
			case 196:
				// Opcode 195 passes a zero byte, while opcode 196 reads the byte from the stream.
				setTextByte(readStringOrNull(in, execute, true), id == 196 ? (byte) readLongValue(in, execute, true) : (byte) 0);
				break;

			case 197:
				setByteGlobal((byte) readLongValue(in, execute, true));
				break;

			case 198:
				setByteValueCopy((short) readLongValue(in, execute, true), readString(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 199:
				setByteCell((short) readLongValue(in, execute, true), readString(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 200:
			case 212: { // putCounter
				final short counter = (short) readLongValue(in, execute, true);
				final String prefKey = readString(in, execute, true);
				final String key = readStringOrNull(in, execute, true);
				// Opcode 212 has an extra text operand between key and settings. For opcode 200
				// the text is null and nothing is read for it.
				final String text = id == 212 ? readStringOrNull(in, execute, true) : null;
				final String settings = readStringOrNull(in, execute, true);
				setStringQuad(counter, prefKey, key, text, settings);
				break;
			}

			case 201:
			case 202: { // setStringWithByte
				final short counter = (short) readLongValue(in, execute, true);
				final String prefKey = readString(in, execute, true);
				final String key = readStringOrNull(in, execute, true);
				// Opcode 202 reads a count byte, while opcode 201 passes 0 without reading one.
				final byte cnt = id == 202 ? (byte) readLongValue(in, execute, true) : (byte) 0;
				setStringByte(counter, prefKey, key, cnt);
				break;
			}

			case 203:
				setSource(readStringOrNull(in, execute, true));
				break;

			case 204:
				setTableFlags(readLongValue(in, execute, true), readTable(in, execute, true), readBoolean(in, execute, true),
						readBoolean(in, execute, true), readBoolean(in, execute, true));
				break;

			case 205:
				// Opcodes 205, 206, 207 and 211 have no effect. Their operands are still evaluated
				// so that the next opcode is read from the right position. Opcodes 208 to 210
				// carry no operands.
				readLongValue(in, execute, true);
				readString(in, execute, true);
				readLongValue(in, execute, true);
				break;

			case 206:
				readString(in, execute, true);
				readTable(in, execute, true);
				break;

			case 207:
				readString(in, execute, true);
				readLongValue(in, execute, true);
				break;

			case 208:
			case 209:
			case 210:
				break;

			case 211:
				readTable(in, execute, true);
				readLongValue(in, execute, true);
				break;

			case 213:
				setLocalByte((byte) readLongValue(in, execute, true));
				break;

			case 214:
				setFlagAt((short) readLongValue(in, execute, true), readString(in, execute, true), readBoolean(in, execute, true));
				break;

			case 215:
				setCounterByte((short) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 220:
				setTrace(readBoolean(in, execute, true));
				break;

			case 221:
				setBooleanFlag(readBoolean(in, execute, true));
				break;

			case 222:
				setDocument(readString(in, execute, true));
				break;

			case 224:
				setTable(readTable(in, execute, true));
				break;

			case 225:
				setTables((short) readLongValue(in, execute, true), readTable(in, execute, true), readTable(in, execute, true), readTable(in, execute, true),
						readTable(in, execute, true), readTable(in, execute, true), readTable(in, execute, true));
				break;

			case 226:
				setStringFive((short) readLongValue(in, execute, true), readString(in, execute, true), readString(in, execute, true), readString(in, execute, true),
						readString(in, execute, true), readString(in, execute, true));
				break;

			case 227:
				setByteTemps((byte) readLongValue(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 228:
				setStringGlobal(readString(in, execute, true), readStringOrNull(in, execute, true));
				break;

			case 229:
				setTwoBytesAt((short) readLongValue(in, execute, true), readString(in, execute, true), (byte) readLongValue(in, execute, true),
						(byte) readLongValue(in, execute, true));
				break;

			case 230:
				setByteRangeAt((short) readLongValue(in, execute, true), readString(in, execute, true), (byte) readLongValue(in, execute, true),
						(byte) readLongValue(in, execute, true));
				break;

			case 231: {
				final short slot = (short) readLongValue(in, execute, true);
				final String key = readString(in, execute, true);

				// The four bytes are read through readByteValue, so an operand that evaluates to
				// null reaches the hook as a null Byte rather than a converted number.
				final Byte b1 = readByteValue(in, execute);
				final Byte b2 = readByteValue(in, execute);
				final Byte b3 = readByteValue(in, execute);
				final Byte b4 = readByteValue(in, execute);

				setBoxedBytesAt(slot, key, b1, b2, b3, b4);
				break;
			}

			case 232:
				setByteRef((short) readLongValue(in, execute, true), readString(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			case 233:
				setGlobalByte((short) readLongValue(in, execute, true), readString(in, execute, true), (byte) readLongValue(in, execute, true));
				break;

			default:
				// The message gives the statement index within the block together with the opcode.
				throw new IllegalArgumentException("Unknown Assignment " + i + ": " + id);
		}
		return null;
	}

	public final long evaluateLong(final byte[] code) throws Exception {
		// Like evaluateCondition, this evaluates exactly one expression from the start of the
		// array and ignores any trailing bytes. evaluateString and evaluateBytes below do the
		// same.
		return readLongValue(new SliceDataInputStream(new PositionalByteStream(code)), true, true);
	}

	public final String evaluateString(final byte[] code) throws Exception {
		return readString(new SliceDataInputStream(new PositionalByteStream(code)), true, true);
	}

	public final byte[] evaluateBytes(final byte[] code) throws Exception {
		return readBytes(new SliceDataInputStream(new PositionalByteStream(code)), true, true);
	}

	protected final Object assignPath(final SliceDataInputStream in, Object target, final Object value, final boolean execute, final boolean active) throws Exception {
		// A path is read as flag-prefixed key expressions and ends with a 0 flag, at which point
		// the value takes the target's place. A target that is not a table is replaced by a new
		// table. A null child removes the key, and an emptied table becomes null, so clearing the
		// last leaf also prunes its now-empty parents. Example: path a,b into {} with 5 gives
		// {a:{b:5}}; writing null to the same path yields {a:{}}, then {}, then null.
		if (readFlag(in)) {
			final Object key = ValueNode.unwrap(readExpression(in, true, execute, active));
			if (key != null) {
				final Hashtable table;
				if (target instanceof Hashtable) {
					table = (Hashtable) target;
				} else {
					table = new Hashtable();
				}
				target = table;
				final String name = Converter.toText(key);
				final Object child = assignPath(in, table.get(name), value, execute, active);
				if (child == null) {
					table.remove(name);
				} else {
					table.put(name, child);
				}
				if (table.size() <= 0) {
					target = null;
				}
			} else {
				// A null key ends the write, but the rest of the path must still be read. The
				// recursion consumes it with a null target and value, and the current target comes
				// back unchanged.
				assignPath(in, null, null, execute, active);
			}
		} else {
			target = value;
		}
		return target;
	}

	public final Object assignIndexed(Object target, final Object value, final boolean execute, final String[] keys, final int index) {
		// Same pruning rules as assignPath, but the keys come from an array starting at index. A
		// null name leaves the target unchanged. A null or used-up array replaces the target with
		// the value.
		if (keys != null && keys.length > index) {
			final String name = keys[index];
			if (name != null) {
				final Hashtable table;
				if (target instanceof Hashtable) {
					table = (Hashtable) target;
				} else {
					table = new Hashtable();
				}
				target = table;
				final Object child = assignIndexed(table.get(name), value, execute, keys, index + 1);
				if (child == null) {
					table.remove(name);
				} else {
					table.put(name, child);
				}
				if (table.size() <= 0) {
					target = null;
				}
			}
		} else {
			target = value;
		}
		return target;
	}

	protected final Object resolvePath(final SliceDataInputStream in, final Object root, final boolean execute) throws Exception {
		// Every path key is read even after a step misses, so the stream stays aligned. Any
		// missing step, null key or non-table node makes the final result null. Example: {a:{b:1}}
		// with path a,b gives 1; with path a,c,d it gives null.
		Object current = root;
		while (readFlag(in)) {
			final Object key = ValueNode.unwrap(readExpression(in, true, execute, true));
			if (key != null && current instanceof Hashtable) {
				current = ((Hashtable) current).get(Converter.toText(key));
				continue;
			}
			current = null;
		}
		return current;
	}

	protected final Object resolvePathKeys(final SliceDataInputStream in, final Object root, final boolean execute, final Vector keys) throws Exception {
		// Walks the path in the same way as resolvePath, and also appends each key that was
		// actually followed to keys. Steps that miss add nothing.
		Object current = root;
		while (readFlag(in)) {
			final Object key = ValueNode.unwrap(readExpression(in, true, execute, true));
			if (key != null && current instanceof Hashtable) {
				final String name = Converter.toText(key);
				current = ((Hashtable) current).get(name);
				keys.add(name);
				continue;
			}
			current = null;
		}
		return current;
	}

	/**
	 * A write through a transient node (opcode 12) stores the node back in its slot.
	 */
	final void notifyTransient(final short code, final ValueNode node) {
		setVariable(code, node);
	}

	/**
	 * A write through a local node (opcode 14) stores its new value in the local slot.
	 */
	final void notifyLocal(final short code, final ValueNode node) {
		// Unlike notifyTransient, this stores the node's current value and not the node itself.
		setSlotObject(code, node.getValue());
	}

	/**
	 * A write through a global node (opcode 13) stores its new value under the name.
	 */
	final void notifyGlobal(final String name, final ValueNode node) {
		putValue(name, node.getValue());
	}

	private Byte readByteValue(final SliceDataInputStream in, final boolean execute) throws Exception {
		// A null result gives a null Byte. Otherwise only the low eight bits are kept. For
		// example, 300 gives 44, since 300 = 256 + 44.
		final Long value = Converter.toLongOrNull(ValueNode.unwrap(readExpression(in, true, execute, true)));
		return value != null ? Byte.valueOf(value.byteValue()) : null;
	}

	private String readString(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		// readString and readStringOrNull differ only in the Converter call used on the unwrapped
		// value.
		return Converter.toText(ValueNode.unwrap(readExpression(in, true, execute, active)));
	}

	private String readStringOrNull(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		return Converter.toTextOrNull(ValueNode.unwrap(readExpression(in, true, execute, active)));
	}

	private int readLength(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		final Object raw = ValueNode.unwrap(readExpression(in, true, execute, active));
		final int length;
		if (raw == null) {
			length = 0;
		} else {
			final Object value = ValueNode.unwrap(raw);
			// Tables count as length 0 and byte arrays use their byte count. Doubles are measured
			// after formatting with Converter.formatNumber and the fixed pattern shown. Any other
			// value uses the length of its toString().
			length = value == null ? 0
					: value instanceof Hashtable ? 0
					: value instanceof byte[] ? ((byte[]) value).length
					: value instanceof Double ? Converter.formatNumber("*0.0*", ((Double) value).doubleValue(), null).length()
					: value.toString().length();
		}
		return length;
	}

	private byte[] readBytes(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		return Converter.toBytes(ValueNode.unwrap(readExpression(in, true, execute, active)));
	}

	private boolean readBoolean(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		return Converter.isTrue(ValueNode.unwrap(readExpression(in, true, execute, active)));
	}

	private long readLongValue(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		return Converter.toLong(ValueNode.unwrap(readExpression(in, true, execute, active)));
	}

	private double readDouble(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		return Converter.toDouble(ValueNode.unwrap(readExpression(in, true, execute, active)));
	}

	private Hashtable readTable(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		return Converter.toTable(ValueNode.unwrap(readExpression(in, true, execute, active)));
	}

	private ValueNode readProcedureValue(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		// Read without dereferencing so that the node reference itself comes back and can later be
		// written through. A value that is not a node throws IllegalStateException. The node's
		// value is converted to a table in place.
		final Object value = readExpression(in, false, execute, active);
		if (!(value instanceof ValueNode)) {
			throw new IllegalStateException();
		}
		final ValueNode node = (ValueNode) value;
		node.setValue(Converter.toTable(node.getValue()));
		return node;
	}

	private Object readRawValue(final SliceDataInputStream in, final boolean execute, final boolean active) throws Exception {
		return ValueNode.unwrap(readExpression(in, true, execute, active));
	}

	private Object readExpression(final SliceDataInputStream in, boolean dereference, final boolean execute, final boolean active) throws Exception {
		// The loop repeats only for opcode 107, which consumes a varint and then forces
		// dereferencing of the expression that follows. Every other case returns after one
		// expression. The dereference flag matters only for the node opcodes 12, 13 and 14.
		while (true) {
			final short id = readOpcode(in);
			Object value;
			switch (id) {
				case -128:
					// The array must be exactly the given width, or the result is null. Operands
					// are the bytes, then the signed flag, then the byte-order flag. For one byte
					// the order does not matter, and the eight-byte form passes signed as false.
					value = unpackLong(readBytes(in, execute, active), 1, readBoolean(in, execute, active), true);
					break;
				case -127:
					value = unpackLong(readBytes(in, execute, active), 2, readBoolean(in, execute, active), readBoolean(in, execute, active));
					break;
				case -126:
					value = unpackLong(readBytes(in, execute, active), 4, readBoolean(in, execute, active), readBoolean(in, execute, active));
					break;
				case -125:
					value = unpackLong(readBytes(in, execute, active), 8, false, readBoolean(in, execute, active));
					break;
				case -124: {
					final byte[] bytes = readBytes(in, execute, active);
					String encoding = readString(in, execute, active);
					// A blank encoding falls back to defaultEncoding(). If that is also blank, or
					// the encoding is not supported, the platform default charset is used, and the
					// unsupported case is logged first.
					if (StringUtils2.isBlank(encoding)) {
						encoding = defaultEncoding();
					}
					try {
						if (!StringUtils2.isBlank(encoding)) {
							value = new String(bytes, encoding);
							break;
						}
					} catch (final UnsupportedEncodingException ex) {
						logError("The specified encoding: " + encoding
								+ " is not supported on your device. castDataToString was executed using the device's default encoding instead",
								ex);
					}
					value = new String(bytes);
					break;
				}
				case -123:
					// Opcode -123 packs one byte. Opcodes -122, -119 and -118 pack 2, 4 and 8
					// bytes and read a byte-order flag.
					value = packLong(readLongValue(in, execute, active), 1, true);
					break;
				case -122:
					value = packLong(readLongValue(in, execute, active), 2, readBoolean(in, execute, active));
					break;
				case -121:
					value = randomBoolean() ? Boolean.TRUE : Boolean.FALSE;
					break;
				case -120: {
					final long bound = readLongValue(in, execute, active);
					// Clearing the sign bit makes the dividend non-negative. The remainder then
					// takes the dividend's sign, so the result lies in 0 to |bound|-1, and a zero
					// bound throws ArithmeticException. A fresh java.util.Random is used,
					// independent of the deterministic flag.
					value = Long.valueOf((new Random().nextLong() & 0x7fffffffffffffffL) % bound);
					break;
				}
				case -119:
					value = packLong(readLongValue(in, execute, active), 4, readBoolean(in, execute, active));
					break;
				case -118:
					value = packLong(readLongValue(in, execute, active), 8, readBoolean(in, execute, active));
					break;
				case -117: {
					final String text = readString(in, execute, active);
					String encoding = readString(in, execute, active);
					if (StringUtils2.isBlank(encoding)) {
						encoding = defaultEncoding();
					}
					try {
						if (!StringUtils2.isBlank(encoding)) {
							// Mirrors opcode -124 in the other direction, turning text into bytes
							// with the same encoding fallback rules.
							value = text.getBytes(encoding);
							break;
						}
					} catch (final UnsupportedEncodingException ex) {
						logError("The specified encoding: " + encoding
								+ " is not supported on your device. castStringToData was executed using the device's default encoding instead",
								ex);
					}
					value = text.getBytes();
					break;
				}
				case -116:
					value = Long.valueOf(getTimeSource().getLongValue());
					break;
				case -115:
					value = Long.valueOf(getTimeSource().getIntValue());
					break;
				case -114:
					value = collectPaths(readTable(in, execute, active), readString(in, execute, active));
					break;
				case -113:
					value = encodeByte((byte) readLongValue(in, execute, active));
					break;
				case -112:
					value = Long.valueOf(getHashOf(readString(in, execute, active)));
					break;
				case -111: {
					final String field = readString(in, execute, active);
					final String name = readString(in, execute, active);
					if (cache != null) {
						// Under runWithCache, the field name is recorded before the node lookup.
						cache.put(field, field);
					}
					value = lookupNode(field, name);
					break;
				}
				case -110: {
					final String name = readString(in, execute, active);
					if (cache != null) {
						cache.put(name, name);
					}
					value = getNamedNode(name);
					break;
				}
				case -109:
					value = Long.valueOf(getTime());
					break;
				case -108:
				case -107: {
					final ImageLimits limits = getImageLimits((short) readLongValue(in, execute, active));
					// A null limits object yields a null value. Otherwise opcode -107 takes the
					// int value and -108 the long value.
					if (limits == null) {
						value = null;
						break;
					}
					value = Long.valueOf(id == -107 ? (long) limits.getIntValue() : limits.getLongValue());
					break;
				}
				case -106:
					value = loadObjectWithMaps(readLongValue(in, execute, active), readStringOrNull(in, execute, active), readTable(in, execute, active),
							readTable(in, execute, active));
					break;
				case -105:
					value = Long.valueOf(checksum(readLongValue(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							readStringOrNull(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active)));
					break;
				case -104:
					value = getTableAt(readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -103:
					value = buildRecordTable(readLongValue(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							readStringOrNull(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active));
					break;
				case -102:
					value = getTableValue(readString(in, execute, active));
					break;
				case -101:
					value = getLocalValue(readString(in, execute, active));
					break;
				case -100:
					value = getValueFor(readString(in, execute, active));
					break;
				case -99:
					value = mixBytes(readBytes(in, execute, active), readBytes(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -98:
					value = compressBytes(readBytes(in, execute, active));
					break;
				case -97:
					value = parseMovArray(readString(in, execute, active), readString(in, execute, active), readString(in, execute, active),
							readString(in, execute, active), readString(in, execute, active), readString(in, execute, active));
					break;
				case -96:
					value = Long.valueOf(getSlotCount((short) readLongValue(in, execute, active)));
					break;
				case -95:
					value = buildBytes(readString(in, execute, active), readString(in, execute, active), readString(in, execute, active),
							readDouble(in, execute, active), readDouble(in, execute, active), readString(in, execute, active));
					break;
				case -94:
					value = Long.valueOf(readBytes(in, execute, active).length);
					break;
				case -93: { // index of a byte
					final byte[] bytes = readBytes(in, execute, active);
					// Searches forward from the given start index. For example, bytes {1,2,3} with
					// start 1 and search 3 gives 2. Not finding the byte gives -1. A negative
					// start throws ArrayIndexOutOfBoundsException.
					int index = (int) readLongValue(in, execute, active);
					final byte search = (byte) readLongValue(in, execute, active);
					final int length = bytes.length;
					while (true) {
						if (index >= length) {
							index = -1;
							break;
						}
						if (bytes[index] == search) {
							break;
						}
						index++;
					}
					value = Long.valueOf(index);
					break;
				}
				case -92:
					value = getBytesAt((short) readLongValue(in, execute, active), -1);
					break;
				case -91:
					value = getPending();
					break;
				case -90:
					value = getCurrent();
					break;
				case -89:
					value = getStringByKey((short) readLongValue(in, execute, active));
					break;
				case -88:
					value = getStringSlot((short) readLongValue(in, execute, active));
					break;
				case -87:
					value = getLocals();
					break;
				case -86:
					value = getStack();
					break;
				case -85:
					value = formatByte((byte) readLongValue(in, execute, active));
					break;
				case -84: {
					final long code = readLongValue(in, execute, active);
					final Object other = ValueNode.unwrap(readExpression(in, true, execute, active));
					// True only when the formatted text equals the other operand as text. A null
					// on either side gives false.
					final String text = formatByte((byte) code);
					if (text != null && other != null) {
						value = Boolean.valueOf(text.equals(Converter.toText(other)));
						break;
					}
					value = Boolean.FALSE;
					break;
				}
				case -83:
					value = Boolean.valueOf(!StringUtils2.isBlank(getStringByKey((short) readLongValue(in, execute, active))));
					break;
				case -82:
					value = Boolean.valueOf(!StringUtils2.isBlank(getStringSlot((short) readLongValue(in, execute, active))));
					break;
				case -81:
					value = getDefault();
					break;
				case -80:
					value = getNext();
					break;
				case -79:
					value = DataUtils.copyRange(readBytes(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active));
					break;
				case -78:
					value = DataUtils.concat(readBytes(in, execute, active), readBytes(in, execute, active));
					break;
				case -77:
					value = getRawBytes((short) readLongValue(in, execute, active));
					break;
				case -76:
					value = getBytesByKey((short) readLongValue(in, execute, active));
					break;
				case -75:
					value = getBytesByName((short) readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -74:
					value = getBytesAtKey((short) readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -73:
					value = Boolean.valueOf(!StringUtils2.isBlank(getStringWithKey((short) readLongValue(in, execute, active), readString(in, execute, active))));
					break;
				case -72:
					value = Boolean.valueOf(!StringUtils2.isBlank(getStringFromSlot((short) readLongValue(in, execute, active), readString(in, execute, active))));
					break;
				case -71:
					value = getStringWithKey((short) readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -70:
					value = getStringFromSlot((short) readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -69: { // pad
					final String text = readString(in, execute, active);
					final String pad = readString(in, execute, active);
					final double width = readDouble(in, execute, active);
					final boolean left = readBoolean(in, execute, active);
					// An empty pad string, or a width no greater than the text length, returns the
					// text unchanged. The repeat count is missing / pad.length() with integer
					// division. For example, "7" with pad "0", width 3 and left true gives "007".
					if (pad.length() == 0) {
						value = text;
						break;
					}
					final int missing = (int) (width - text.length());
					if (missing <= 0) {
						value = text;
						break;
					}
					final StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < missing / pad.length(); i++) {
						buffer.append(pad);
					}
					if (left) {
						value = buffer.toString() + text;
						break;
					}
					value = text + buffer.toString();
					break;
				}
				case -68:
					value = Converter.formatNumber(readString(in, execute, active), readDouble(in, execute, active), readString(in, execute, active));
					break;
				case -67:
					value = Long.valueOf(getMaxTrials());
					break;
				case -66:
					value = Long.valueOf(getNumberOfTrials());
					break;
				case -65:
					value = readCipherName();
					break;
				case -64:
					value = combineStrings(readString(in, execute, active), readString(in, execute, active));
					break;
				case -63:
					value = getTableByName(readString(in, execute, active));
					break;
				case -62:
					value = Boolean.valueOf(isEmptyString(readString(in, execute, active)));
					break;
				case -61:
					value = Long.valueOf(getElapsedTime());
					break;
				case -60:
					value = Long.valueOf(getUptime());
					break;
				case -59:
					value = Boolean.valueOf(isOnline());
					break;
				case -58:
					value = Boolean.valueOf(isDefined((short) readLongValue(in, execute, active)));
					break;
				case -57:
					value = getTableByKey(readString(in, execute, active));
					break;
				case -56:
					value = getStringAt((short) readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -55:
					value = getStringAtKey((short) readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case -54:
					value = getStringAt((short) readLongValue(in, execute, active), null);
					break;
				case -53:
					value = getStringAtKey((short) readLongValue(in, execute, active), null);
					break;
				case -52:
					value = Short.valueOf(lookupShort(readString(in, execute, active), readString(in, execute, active), readTable(in, execute, active)));
					break;
				case -51:
					// Opcode -51 is the same lookup as -52 but passes an empty table instead of
					// reading one.
					value = Short.valueOf(lookupShort(readString(in, execute, active), readString(in, execute, active), new Hashtable()));
					break;
				case -50: {
					final long number = readLongValue(in, execute, active);
					final int radix = (int) readLongValue(in, execute, active);
					value = null;
					try {
						// Long.toString falls back to base 10 for a radix outside the allowed
						// range. For example, 255 in radix 16 gives "ff".
						value = Long.toString(number, radix);
					} catch (final Exception ex) {
					}
					break;
				}
				case -49:
				case -48: {
					final long millis = readLongValue(in, execute, active);
					final String zoneName = readString(in, execute, active);
					final boolean flag = readBoolean(in, execute, active);
					final TimeZone zone;
					// A blank zone name uses the default zone. TimeZone.getTimeZone returns GMT
					// for an unknown ID.
					if (StringUtils2.isBlank(zoneName)) {
						zone = TimeZone.getDefault();
					} else {
						zone = TimeZone.getTimeZone(zoneName);
					}
					final String text = DateUtils2.formatDateTime(DateUtils2.toZone(new Date(millis), zone), zone, flag);
					value = text;
					if (id == -49) { // time part only
						// Keeps the text after the first "T". If there is no "T", indexOf returns
						// -1 and the whole text is kept.
						value = text.substring(text.indexOf("T") + 1);
					}
					break;
				}
				case -47:
					value = parseDate(readString(in, execute, active), false);
					break;
				case -46: {
					final long millis = readLongValue(in, execute, active);
					final String zoneName = readString(in, execute, active);
					final boolean flag = readBoolean(in, execute, active);
					TimeZone zone;
					if (StringUtils2.isBlank(zoneName)) {
						zone = TimeZone.getDefault();
					} else {
						zone = TimeZone.getTimeZone(zoneName);
					}
					if (zone == null) {
						zone = DateUtils2.UTC;
					}
					value = DateUtils2.formatDate(DateUtils2.toZone(new Date(millis), zone), zone, flag);
					break;
				}
				case -45:
					// Cipher operations are allowed only while executing. A function body run with
					// execute false throws here.
					if (!execute) {
						throw new IllegalStateException("Cipher call from wrong Movelet");
					}
					value = decryptWithKey(readString(in, execute, active), getCipher());
					break;
				case -44:
					if (!execute) {
						throw new IllegalStateException("Cipher call from wrong Movelet");
					}
					// Every encryption draws a new seed from randomSeedBytes, and encryptWithKey
					// embeds that seed in its output.
					value = encryptWithKey(readString(in, execute, active), randomSeedBytes(), getCipher());
					break;
				case -43:
					value = Converter.formatNumber(readString(in, execute, active), readDouble(in, execute, active), null);
					break;
				case -42: { // strip leading zeros
					String text = readString(in, execute, active);
					// Removes every leading zero. For example, "0070" gives "70" and "000" gives
					// "".
					while (text.startsWith("0")) {
						text = text.substring(1);
					}
					value = text;
					break;
				}
				case -41:
					value = Boolean.valueOf(readString(in, execute, active).trim().length() <= 0);
					break;
				case -40:
				case -39:
				case -38: {
					final byte[] data = readBytes(in, execute, active);
					final Digest digest;
					if (id == -40) {
						digest = new Md5Digest();
					} else if (id == -39) {
						digest = new Sha1Digest();
					} else {
						digest = new Sha256Digest();
					}
					// The digest bytes are Base64-encoded and returned as text. -40 uses MD5, -39
					// SHA-1 and -38 SHA-256.
					digest.reset();
					digest.update(data);
					value = StringUtils2.bytesToUtf8(Base64.encode(digest.digest()));
					break;
				}
				case -37:
					value = splitToTable(readString(in, execute, active), readString(in, execute, active));
					break;
				case -36:
					value = substringBefore(readString(in, execute, active), readString(in, execute, active), readLongValue(in, execute, active));
					break;
				case -35:
					// A case-insensitive comparison done by lowercasing both strings.
					value = Boolean.valueOf(readString(in, execute, active).toLowerCase().equals(readString(in, execute, active).toLowerCase()));
					break;
				case -34:
					value = Boolean.valueOf(valuesEqual(readString(in, execute, active), readString(in, execute, active)));
					break;
				case -33: { // first value unless null
					// Both operands are always evaluated, so both are consumed from the stream.
					// The first operand wins unless it is null.
					final Object first = ValueNode.unwrap(readExpression(in, true, execute, active));
					final boolean firstNull = first == null;
					value = ValueNode.unwrap(readExpression(in, true, execute, active));
					if (!firstNull) {
						value = first;
					}
					break;
				}
				case -32:
					value = Boolean.valueOf(readString(in, execute, active).endsWith(readString(in, execute, active)));
					break;
				case -31:
					value = Boolean.valueOf(readString(in, execute, active).startsWith(readString(in, execute, active)));
					break;
				case -30: {
					if (cache != null) {
						// Under runWithCache, each evaluation adds a distinct entry, because a new
						// Object never equals any earlier key.
						final Object key = new Object();
						cache.put(key, key);
					}
					if (deterministic) {
						value = Long.valueOf(0L);
						break;
					}
					value = Long.valueOf(System.currentTimeMillis());
					break;
				}
				case -29: {
					// A conditional expression with no short-circuit: both branches are evaluated
					// and consumed, then one is chosen by cond.
					final boolean cond = readBoolean(in, execute, active);
					value = ValueNode.unwrap(readExpression(in, true, execute, active));
					final Object other = ValueNode.unwrap(readExpression(in, true, execute, active));
					if (!cond) {
						value = other;
					}
					break;
				}
				case -28: {
					final Object item = ValueNode.unwrap(readExpression(in, true, execute, active));
					// A table counts as true when DataUtils finds it non-empty. Any other non-null
					// value counts as true.
					if (item != null && item instanceof Hashtable) {
						value = Boolean.valueOf(!DataUtils.isEmptyTable((Hashtable) item));
						break;
					}
					value = Boolean.valueOf(item != null);
					break;
				}
				case -27:
					value = Long.valueOf(roundHalfAway(readDouble(in, execute, active)));
					break;
				// Text that cannot be parsed in the given radix gives null. For example, "ff" in
				// radix 16 gives 255.
				case -26: {
					final String text = readString(in, execute, active);
					final long radix = readLongValue(in, execute, active);
					value = null;
					try {
						value = Long.valueOf(Long.parseLong(text, (int) radix));
					} catch (final Exception ex) {
					}
					break;
				}
				case -25:
					value = readString(in, execute, active).trim();
					break;
				case -24:
					value = Long.valueOf(readString(in, execute, active).indexOf(readString(in, execute, active)));
					break;
				case -23:
					// The operands are the source, the search text and the replacement, in that
					// order.
					value = StringUtils2.replaceAllOccurrences(readString(in, execute, active), readString(in, execute, active), readString(in, execute, active));
					break;
				case -22:
					// The operands are the start and end indexes. Out-of-range indexes make
					// String.substring throw.
					value = readString(in, execute, active).substring((int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active));
					break;
				case -21: {
					final StringBuffer buffer = new StringBuffer();
					buffer.append(readString(in, execute, active)).append(readString(in, execute, active));
					value = buffer.toString();
					break;
				}
				case -20:
					value = Long.valueOf(readTable(in, execute, active).size());
					break;
				case -19: {
					// The decimal-place count is capped at 7, which matches the seven-decimal
					// rounding used by the arithmetic opcodes.
					final Long places = NumberUtils.decimalPlaces(Converter.toTextOrNull(readRawValue(in, execute, active)));
					value = places;
					if (value != null && places.longValue() > 7L) {
						value = Long.valueOf(7L);
					}
					break;
				}
				case -18:
					value = Long.valueOf(readLength(in, execute, active));
					break;
				case -17:
					value = Double.valueOf(Math.sqrt(readDouble(in, execute, active)));
					break;
				case -16: {
					final double d = readDouble(in, execute, active);
					value = Double.valueOf(d < 0.0 ? -d : d);
					break;
				}
				case -15: { // min
					final Enumeration en = readTable(in, execute, active).elements();
					// An empty table yields Double.MAX_VALUE here. The max opcode below yields
					// -Double.MAX_VALUE in the same case.
					double min = Double.MAX_VALUE;
					while (en.hasMoreElements()) {
						final double d = Converter.toDouble(en.nextElement());
						if (d < min) {
							min = d;
						}
					}
					value = Double.valueOf(min);
					break;
				}
				case -14: { // max
					final Enumeration en = readTable(in, execute, active).elements();
					double max = -Double.MAX_VALUE;
					while (en.hasMoreElements()) {
						final double d = Converter.toDouble(en.nextElement());
						if (d > max) {
							max = d;
						}
					}
					value = Double.valueOf(max);
					break;
				}
				case -13: { // average
					final Enumeration en = readTable(in, execute, active).elements();
					double sum = 0.0;
					int count = 0;
					while (en.hasMoreElements()) {
						sum += Converter.toDouble(en.nextElement());
						count++;
					}
					// An empty table gives 0.0/0, which is NaN. For example, {1,2,4} gives 7/3,
					// about 2.333.
					value = Double.valueOf(sum / count);
					break;
				}
				case -12:
					value = Boolean.valueOf(readTable(in, execute, active).containsKey(readString(in, execute, active)));
					break;
				case -11: {
					final Hashtable table = readTable(in, execute, active);
					final Object item = ValueNode.unwrap(readExpression(in, true, execute, active));
					// Hashtable.contains looks at values, not keys, and throws on null, so a null
					// item short-circuits to false.
					if (item != null) {
						value = Boolean.valueOf(table.contains(item));
						break;
					}
					value = Boolean.FALSE;
					break;
				}
				case -10: { // sum
					final Enumeration en = readTable(in, execute, active).elements();
					double sum = 0.0;
					while (en.hasMoreElements()) {
						sum += Converter.toDouble(en.nextElement());
					}
					value = Double.valueOf(sum);
					break;
				}
				case -9: { // day of week
					final Object item = ValueNode.unwrap(readExpression(in, true, execute, active));
					final Calendar calendar = Calendar.getInstance(DateUtils2.UTC);
					// A Long is taken as epoch milliseconds and a String is parsed as a date. Any
					// other type keeps the Calendar's current time. The result uses the Calendar
					// numbering, from SUNDAY=1 to SATURDAY=7, in UTC. A blank string parses to
					// null, and unboxing that null throws.
					if (item instanceof Long) {
						final long millis = (Long) item;
						calendar.setTime(new Date(millis));
					} else if (item instanceof String) {
						final long millis = parseDate((String) item, false);
						calendar.setTime(new Date(millis));
					}
					value = Long.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
					break;
				}
				case -8:
					value = TimeZone.getDefault().getID();
					break;
				case -7:
					value = getBytesAt((short) readLongValue(in, execute, active), (int) readLongValue(in, execute, active));
					break;
				case -6:
				case -3:
				case -2:
				case -1:
					// Opcodes -6, -3, -2 and -1 pass their own opcode as the merge mode.
					value = mergeTables(readTable(in, execute, active), readTable(in, execute, active), id);
					break;
				case -5:
					value = selectPath(ValueNode.unwrap(readExpression(in, true, execute, active)), readTable(in, execute, active), 0);
					break;
				case -4:
					value = tableToString(readTable(in, execute, active), readString(in, execute, active), readString(in, execute, active),
							readString(in, execute, active), readString(in, execute, active), readString(in, execute, active));
					break;
				case 6: // const long
					value = Long.valueOf(Serializer.readVarLong(in));
					break;
				case 7: // const boolean
					value = Boolean.valueOf(Serializer.readBool(in));
					break;
				case 8: // const string
					value = Serializer.readNullableString(in);
					break;
				case 9: { // const map
					// Each key and each value is preceded by a 1 flag, and a 0 flag where a key
					// would start ends the map. A missing flag before a value throws. Pairs whose
					// key or value is null are dropped, and keys are stored as text.
					final Hashtable mapp = new Hashtable();
					value = mapp;
					while (readFlag(in)) {
						final Object key = ValueNode.unwrap(readExpression(in, true, execute, active));
						if (!readFlag(in)) {
							throw new IllegalArgumentException("PARA !=" + id);
						}
						final Object item = ValueNode.unwrap(readExpression(in, true, execute, active));
						if (key != null && item != null) {
							mapp.put(Converter.toText(key), item);
						}
					}
					break;
				}
				case 10: // const null
					value = null;
					break;
				case 11: // const decimal
					value = Double.valueOf(Serializer.readDouble(in));
					break;
				case 12:
					// When dereference is false, the node reference is kept instead of its value.
					// readProcedureValue and by-reference function arguments rely on this.
					value = getFieldNode(Serializer.readVarShort(in)).snapshot(this, in, execute, !dereference);
					break;
				case 13: {
					final String name = Serializer.readNullableString(in);
					if (cache != null) {
						cache.put(name, name);
					}
					value = getNamedNode(name).snapshot(this, in, execute, !dereference);
					break;
				}
				case 14: {
					final short slot = Serializer.readVarShort(in);
					if (!execute) {
						throw new IllegalStateException("Illegal local var access: " + slot);
					}
					value = getLocalNode(slot).snapshot(this, in, execute, !dereference);
					break;
				}
				case 17:
					value = executeArrayCall(in, execute, active);
					break;
				case 18: // const binary
					value = Serializer.readBytes(in);
					break;
				case 20: // add
				case 21: // sub
				case 22: { // mul
					final Object value1 = ValueNode.unwrap(readExpression(in, true, execute, active));
					final Object value2 = ValueNode.unwrap(readExpression(in, true, execute, active));
					// Two Longs use exact long arithmetic, which wraps on overflow. Any other mix
					// is computed in doubles and rounded to seven decimals. For example, 0.1+0.2
					// gives 0.30000000000000004, times 1E7 rounds to 3000000, which divided by 1E7
					// is 0.3.
					if (value1 != null && value2 != null && value1 instanceof Long && value2 instanceof Long) {
						final long i1 = Converter.toLong(value1);
						final long i2 = Converter.toLong(value2);
						long result = 0L;
						switch (id) {
							case 20:
								result = i1 + i2;
								break;
							case 21:
								result = i1 - i2;
								break;
							case 22:
								result = i1 * i2;
								break;
							default:
								break;
						}
						value = Long.valueOf(result);
						break;
					}
					final double r1 = Converter.toDouble(value1);
					final double r2 = Converter.toDouble(value2);
					double result = 0.0;
					switch (id) {
						case 20:
							result = r1 + r2;
							break;
						case 21:
							result = r1 - r2;
							break;
						case 22:
							result = r1 * r2;
							break;
						default:
							break;
					}
					value = Double.valueOf(roundHalfAway(result * 1E07) / 1E07);
					break;
				}
				case 23: { // div
					final double r1 = readDouble(in, execute, active);
					final double r2 = readDouble(in, execute, active);
					// Division always yields a Double rounded to seven decimals, for example 1/3
					// gives 0.3333333. A zero divisor throws a checked Exception.
					if (r2 == 0.0) {
						throw new Exception("Division by zero (" + r1 + " / " + r2 + ")");
					}
					value = null;
					try {
						value = Double.valueOf(roundHalfAway(r1 / r2 * 1E07) / 1E07);
					} catch (final Exception ex) {
					}
					break;
				}
				case 24: // intDiv
				case 25: { // mod
					final long r1 = readLongValue(in, execute, active);
					final long r2 = readLongValue(in, execute, active);
					// Both operands are longs and Java truncates toward zero. For example, -7 \ 2
					// is -3 and -7 % 2 is -1. A zero divisor throws.
					if (r2 == 0L) {
						throw new Exception("Division by zero (" + r1 + (id == 24 ? " \\ " : " % ") + r2 + ")");
					}
					long result = 0L;
					switch (id) {
						case 24:
							result = r1 / r2;
							break;
						case 25:
							result = r1 % r2;
							break;
						default:
							break;
					}
					value = Long.valueOf(result);
					break;
				}
				case 26: { // and
					if (readBoolean(in, execute, active)) {
						value = Boolean.valueOf(readBoolean(in, execute, active));
						break;
					}
					// The second operand still has to be consumed. Reading it with active false
					// means any function call inside it is parsed but not invoked, because
					// executeArrayCall only calls when modifying is true.
					readBoolean(in, execute, false); // skip 2nd arg
					value = Boolean.FALSE;
					break;
				}
				case 27: { // or
					final boolean a = readBoolean(in, execute, active);
					if (a) {
						readBoolean(in, execute, false); // skip 2nd arg
						value = Boolean.TRUE;
						break;
					}
					final boolean b = readBoolean(in, execute, active);
					// Reached only when a is false, so the result is simply b.
					value = Boolean.valueOf(a || b);
					break;
				}
				case 28: // equal
				case 29: { // not equal
					final Object a = ValueNode.unwrap(readExpression(in, true, execute, active));
					final Object b = ValueNode.unwrap(readExpression(in, true, execute, active));
					value = Boolean.valueOf(valuesEqual(a, b) == (id == 28));
					break;
				}
				case 30: // minus
					// Always yields a Double, even for a Long operand.
					value = Double.valueOf(-readDouble(in, execute, active));
					break;
				case 31: // not
					value = Boolean.valueOf(!readBoolean(in, execute, active));
					break;
				case 32: // numBigger
				case 33: // numLesser
				case 34: // numBiggerOrEqual
				case 35: { // numLesserOrEqual
					final double d1 = readDouble(in, execute, active);
					final double d2 = readDouble(in, execute, active);
					boolean result = false;
					switch (id) {
						case 32:
							result = d1 > d2;
							break;
						case 33:
							result = d1 < d2;
							break;
						case 34:
							result = d1 >= d2;
							break;
						case 35:
							result = d1 <= d2;
							break;
						default:
							break;
					}
					value = Boolean.valueOf(result);
					break;
				}
				case 53: // shiftLeft
				case 54: // signedShiftRight
				case 55: // shiftRight
				case 56: // xor
				case 57: // or
				case 58: { // and
					final long r1 = readLongValue(in, execute, active);
					final long r2 = readLongValue(in, execute, active);
					long result;
					switch (id) {
						case 53:
							// The shift distance is cast to int, and Java uses only its low six
							// bits for a long shift. For example, 1 << 3 is 8, while -8 >> 1 is -4
							// and -8 >>> 1 is a large positive value.
							result = r1 << (int) r2;
							break;
						case 54:
							result = r1 >> (int) r2;
							break;
						case 55:
							result = r1 >>> (int) r2;
							break;
						case 56:
							result = r1 ^ r2;
							break;
						case 57:
							result = r1 | r2;
							break;
						case 58:
							result = r1 & r2;
							break;
						default:
							result = 0L;
							break;
					}
					value = null;
					try {
						value = Long.valueOf(result);
					} catch (final Exception ex) {
					}
					break;
				}
				case 107: // recalc: the following expression is dereferenced
					// The varint operand is skipped, and the loop reads the next expression with
					// dereferencing forced on.
					Serializer.readVarInt(in);
					dereference = true;
					continue;
				case 109: {
					final String text = readString(in, execute, active);
					final String separator = readString(in, execute, active);
					final String format = readString(in, execute, active);
					value = null;
					try {
						value = combineDoubles(text, separator, format);
					} catch (final Exception ex) {
					}
					break;
				}
				case 112:
					value = getSecureByte();
					break;
				case 122:
					value = Boolean.valueOf(readMoveletCall(in, execute, active));
					break;
				case 124:
					value = loadTable(readLongValue(in, execute, active), false);
					break;
				case 125:
					value = loadObject(readLongValue(in, execute, active), readString(in, execute, active));
					break;
				case 126:
					value = sliceBytes(readBytes(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							readBoolean(in, execute, active));
					break;
				case 127:
					value = transformBytes(readBytes(in, execute, active), readBoolean(in, execute, active));
					break;
				case 129:
					value = buildLargeRecordTable(readLongValue(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							readStringOrNull(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active));
					break;
				case 130:
					value = Long.valueOf(checksumWide(readLongValue(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							readStringOrNull(in, execute, active), readStringOrNull(in, execute, active), readStringOrNull(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active),
							(int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active), (int) readLongValue(in, execute, active)));
					break;
				case 131:
					value = Boolean.valueOf(compareRange(readLongValue(in, execute, active), (int) readLongValue(in, execute, active), readLongValue(in, execute, active)));
					break;
				case 132:
					value = getAllValues();
					break;
				case 133:
					value = getSettings();
					break;
				case 144: // toUpper
					value = readString(in, execute, active).toUpperCase();
					break;
				case 145: // toLower
					value = readString(in, execute, active).toLowerCase();
					break;
				case 146: // matches
					value = Boolean.valueOf(readString(in, execute, active).matches(readString(in, execute, active)));
					break;
				case 147: { // type
					final Object item = ValueNode.unwrap(readExpression(in, true, execute, active));
					// The type name is read before the null check so its bytes are always
					// consumed. A null item therefore yields false even for an unknown type name.
					// "number" matches only Long and "decimal" only Double.
					final String type = readString(in, execute, active).toLowerCase();
					if (item == null) {
						value = Boolean.FALSE;
						break;
					}
					if (type.equals("binary")) {
						value = Boolean.valueOf(item instanceof byte[]);
					} else if (type.equals("string")) {
						value = Boolean.valueOf(item instanceof String);
					} else if (type.equals("array")) {
						value = Boolean.valueOf(item instanceof Hashtable);
					} else if (type.equals("boolean")) {
						value = Boolean.valueOf(item instanceof Boolean);
					} else if (type.equals("number")) {
						value = Boolean.valueOf(item instanceof Long);
					} else if (type.equals("decimal")) {
						value = Boolean.valueOf(item instanceof Double);
					} else if (type.equals("numeric")) {
						value = Boolean.valueOf((item instanceof Long) || (item instanceof Double));
					} else {
						throw new IllegalArgumentException("Illegal data type '" + type + "'");
					}
					break;
				}
				case 148:
					value = getRegion();
					break;
				case 149:
					value = ObjectCodec.serialize(ValueNode.unwrap(readExpression(in, true, execute, active)));
					break;
				case 150:
					value = ObjectCodec.deserialize(readString(in, execute, active));
					break;
				case 152:
					value = Boolean.valueOf(hasEntry(readLongValue(in, execute, active), readString(in, execute, active)));
					break;
				case 164:
					value = Byte.valueOf(readByte());
					break;
				case 165:
					value = Byte.valueOf(readSecondByte());
					break;
				case 166:
					value = Byte.valueOf(readThirdByte());
					break;
				case 167:
					value = getPlatformName();
					break;
				case 169:
					value = getByteName((byte) readLongValue(in, execute, active));
					break;
				case 170:
					value = getLocale();
					break;
				case 171:
					value = getVersion();
					break;
				case 172:
					value = getModel();
					break;
				case 173:
					value = parseDate(readString(in, execute, active), readBoolean(in, execute, active));
					break;
				case 174:
					value = loadTable(readLongValue(in, execute, active), readBoolean(in, execute, active));
					break;
				case 178:
					value = lookupIndex((short) readLongValue(in, execute, active), readTable(in, execute, active));
					break;
				case 179: { // dex operations
					final short operation = (short) readLongValue(in, execute, active);
					// The table operand is read for every operation, even operations 2 and 3,
					// which ignore it.
					final Hashtable table = readTable(in, execute, active);
					switch (operation) {
						case 0:
							value = transformTable(table);
							break;
						case 1:
							value = filterTable(table);
							break;
						case 2:
							value = getAllTables();
							break;
						case 3:
							value = getAllSlots();
							break;
						case 4:
							value = copyTable(table);
							break;
						default:
							throw new IllegalArgumentException("Invalid dex operation - " + operation);
					}
					break;
				}
				case 184:
					value = getBatteryLevel();
					break;
				case 185:
					value = getNetworkType();
					break;
				case 216:
					value = UrlSafeBase64.encode(readBytes(in, execute, active));
					break;
				case 217:
					value = UrlSafeBase64.decode(readBytes(in, execute, active));
					break;
				case 218:
				case 219:
					// Opcode 219 reads an optional name, while opcode 218 passes null.
					value = getObjectByName((short) readLongValue(in, execute, active), id == 219 ? readStringOrNull(in, execute, active) : null);
					break;
				case 221:
					value = getDeviceId();
					break;
				case 223:
					value = getSystemInfo();
					break;
				default:
					// The message includes the stream position, which helps locate the bad byte.
					throw new IllegalArgumentException("Invalid Opcode: " + id + " " + in.getPosition());
			}
			return value;
		}
	}

	private static Double combineDoubles(final String preText, final String afterText, final String decimalFormat) {
		return NumberUtils.parseDecimal(preText, afterText, decimalFormat);
	}

	public static Hashtable collectPaths(final Hashtable arg, final String name) {
		// The start is a single path equal to name. For each key of arg, whose value must be a
		// table (or a ClassCastException follows), every occurrence of that key text in every
		// current path is replaced by each sub-key of the table. Example: name "x-y" and arg
		// {x:{1,2}, y:{a}} give {"1-y","2-y"}, then {"1-a","2-a"}. An empty sub-table empties the
		// result.
		final Enumeration keys = arg.keys();
		Hashtable tree = new Hashtable();
		tree.put(name, name);
		while (keys.hasMoreElements()) {
			final String key = keys.nextElement().toString();
			tree = joinPaths(tree, (Hashtable) arg.get(key), key);
		}
		return tree;
	}

	private static Hashtable joinPaths(final Hashtable tree, final Hashtable arg, final String name) {
		final Hashtable next = new Hashtable();
		final Enumeration keys = arg.keys();
		while (keys.hasMoreElements()) {
			final String key = keys.nextElement().toString();
			final Enumeration nkeys = tree.keys();
			while (nkeys.hasMoreElements()) {
				// Sub-table keys, not values, are substituted. Paths that come out the same
				// collapse into one entry because they are stored as Hashtable keys.
				final String nkey = StringUtils2.replaceAllOccurrences(nkeys.nextElement().toString(), name, key);
				next.put(nkey, nkey);
			}
		}
		return next;
	}

	private static Long unpackLong(final byte[] array, final int bytes, final boolean signed, final boolean bigEndian) {
		// When bigEndian is true, byte i lands at bit offset 8*i, so index 0 is least significant.
		// When false, index 0 is most significant. For example, {0x01,0x02} gives 513 with
		// bigEndian true and 258 with it false.
		if (array.length != bytes) {
			return null;
		}
		long output = 0;
		for (int i = 0; i < bytes; i++) {
			final int pos = bigEndian ? i : (bytes - 1 - i);
			long next = array[i] & 0xff;
			if (i == 0 && signed && bytes < 8) {
				if ((0xa0 & next) != 0) {
					next |= 0xFFFFFFFFFFFFFF00L;
				}
			}
			output |= next << (pos << 3);
		}
		return Long.valueOf(output);
	}

	private static byte[] packLong(final long value, final int bytes, final boolean bigEndian) {
		// The reverse of unpackLong with the same flag meaning: byte i takes the bits at offset
		// 8*pos, and bits beyond the width are dropped. For example, 258 packed into 2 bytes is
		// {0x02,0x01} with bigEndian true and {0x01,0x02} with it false.
		final byte[] out = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			final int pos = bigEndian ? i : (bytes - 1 - i);
			final long bufP = ((value >> (pos << 3)) & 0xff);
			out[i] = (byte) bufP;
		}
		return out;
	}

	private Object executeArrayCall(final SliceDataInputStream in, final boolean execute, final boolean modifying) throws Exception {
		Object result = null;
		// Layout: a parameter count byte, the function expression, then one expression per
		// argument. If the function is not a byte array, the arguments are still read, without
		// dereferencing, to keep the stream aligned, and the result is null.
		final int paramCount = Serializer.readByte(in);
		final Object func = ValueNode.unwrap(readExpression(in, true, execute, modifying));
		if (!(func instanceof byte[])) {
			for (int i = 0; i < paramCount; i++) {
				readExpression(in, false, execute, modifying);
			}
		} else {
			final byte[] fn = (byte[]) func;
			final byte[] flags = new byte[BitUnpacker.bytesForBits(paramCount)];
			// The bytes after the function's first byte hold one bit per parameter. This matches
			// callFunction, which reads the count byte and then the same bit bytes. Each bit is
			// passed as that argument's dereference flag, deciding whether it goes in as a plain
			// value or as a node reference.
			System.arraycopy(fn, 1, flags, 0, flags.length);
			final BitUnpacker unpacker = new BitUnpacker(flags, (byte) paramCount);
			final Object[] args = new Object[paramCount];
			for (int i = 0; i < paramCount; i++) {
				// Arguments are always evaluated with execute true, whatever the caller's mode.
				args[i] = readExpression(in, unpacker.bits[i], true, modifying);
			}
			// With modifying false, as in a skipped branch of and/or, no call is made. Under
			// runWithCache a unique entry is recorded instead.
			if (modifying) {
				result = callFunction(fn, args);
			} else {
				if (cache != null) {
					final Object key = new Object();
					cache.put(key, key);
				}
			}
		}
		return result;
	}

	public final Object callFunction(final byte[] b, final Object[] args) throws Exception {
		Object answer = null;
		final int x = args.length;
		// Function layout: parameter count byte, flag bytes, a varint, then the body. Fewer than
		// two bytes yields null, and a count that differs from the number of arguments throws.
		final SliceDataInputStream ww = new SliceDataInputStream(new PositionalByteStream(b));
		if (ww.available() <= 1) {
			return null;
		}
		final int p = Serializer.readUnsignedByte(ww);
		if (x == p) {
			final byte[] bits = new byte[BitUnpacker.bytesForBits(x)];
			for (int i = 0; i < bits.length; i++) {
				bits[i] = Serializer.readByte(ww);
			}
			final int size = Serializer.readVarInt(ww);
			// Arguments go into slots 1 to n of the new frame, and a node argument is given its
			// slot number as its code first. popFrame in the finally block removes the frame even
			// when the body throws.
			pushFrame();
			try {
				for (int i = 0; i < x; i++) {
					final Object entryArg = args[i];
					final short id2 = (short) (i + 1);
					if ((entryArg != null) && entryArg instanceof ValueNode) {
						final ValueNode node = (ValueNode) entryArg;
						node.code = id2;
						setVariable(id2, node);
					} else {
						setVariable(id2, entryArg);
					}
				}
				// The body runs with execute true only when the stored varint equals
				// getStackDepth() after the push. Otherwise local-slot and cipher opcodes in it
				// throw. The answer is the returned value, or null when the body ends, breaks or
				// continues.
				final TypedValue2 res = runBlock(ww, size == getStackDepth());
				answer = res.value;
			} finally {
				popFrame();
			}
		} else {
			throw new IllegalArgumentException("Cannot call function: Illegal number of parameters: " + x + "!=" + p);
		}
		return answer;
	}

	private static boolean readFlag(final DataInput in) throws Exception {
		// Path and map readers use this byte as their "another item follows" marker. Only 0 and 1
		// are valid, and any other value throws.
		final byte flag = Serializer.readByte(in);
		switch (flag) {
			case 0:
				return false;
			case 1:
				return true;
			default:
				throw new IllegalArgumentException("END or PARA: " + flag);
		}
	}

	private Hashtable mergeTables(final Hashtable table1, final Hashtable table2, final short cmd) {
		// The result is a new table that leaves both inputs unchanged. Mode -6 keeps table1's
		// value for a shared key. Modes -3, -2 and -1 join shared keys by text concatenation,
		// product or sum, storing the numbers as text. For example, 2 and 3 under -1 give "5.0".
		// Keys found in only one table are copied as they are.
		final Hashtable result = new Hashtable();
		Enumeration keys = table1.keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			if (cmd == -6 || !table2.containsKey(key)) {
				result.put(key, table1.get(key));
				continue;
			}
			final Object o1 = table1.get(key);
			final Object o2 = table2.get(key);
			switch (cmd) {
				case -3:
					result.put(key, Converter.toText(o1).concat(Converter.toText(o2)));
					break;
				case -2: {
					final double d1 = Converter.toDouble(o1);
					final double d2 = Converter.toDouble(o2);
					result.put(key, String.valueOf(d2 * d1));
					break;
				}
				case -1: {
					final double d1 = Converter.toDouble(o1);
					final double d2 = Converter.toDouble(o2);
					result.put(key, String.valueOf(d2 + d1));
					break;
				}
				default:
					if (strictMerge) {
						throw new IllegalArgumentException("Trying to merge arrays but encountered an unknown merge mode: " + cmd);
					}
					break;
			}
		}
		keys = table2.keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			if (!result.containsKey(key)) {
				result.put(key, table2.get(key));
			}
		}
		return result;
	}

	private byte[] randomSeedBytes() {
		final byte[] seed;
		if (deterministic) {
			// In non-deterministic mode the four seed bytes come from SecureRandom. encryptWithKey
			// puts the seed in front of its output so that decryptWithKey can recover it.
			seed = new byte[4];
		} else {
			seed = new byte[4];
			new SecureRandom().nextBytes(seed);
		}
		return seed;
	}

	private static boolean valuesEqual(final Object obj1, final Object obj2) {
		// The type checks run in this order, and the first type found in either operand decides
		// the conversion. For example, Long 2 against Double 2.0 takes the Double branch and is
		// equal. A Hashtable never compares equal to anything, and two nulls are equal.
		boolean equal = true;
		if ((obj1 == null) || (obj2 == null)) {
			if (obj1 != obj2) {
				equal = false;
			}
		} else if ((obj1 instanceof Hashtable) || (obj2 instanceof Hashtable)) {
			// tables are only equal to null
			equal = false;
		} else if ((obj1 instanceof Double) || (obj2 instanceof Double)) {
			if (Converter.toDouble(obj1) != Converter.toDouble(obj2)) {
				equal = false;
			}
		} else if ((obj1 instanceof Long) || (obj2 instanceof Long)) {
			if (Converter.toLong(obj1) != Converter.toLong(obj2)) {
				equal = false;
			}
		} else if ((obj1 instanceof Boolean) || (obj2 instanceof Boolean)) {
			if (Converter.isTrue(obj1) != Converter.isTrue(obj2)) {
				equal = false;
			}
		} else if ((obj1 instanceof byte[]) || (obj2 instanceof byte[])) {
			equal = DataUtils.contentEquals(Converter.toBytes(obj1), Converter.toBytes(obj2));
		} else if ((obj1 instanceof String) || (obj2 instanceof String)) {
			equal = Converter.toText(obj1).equals(Converter.toText(obj2));
		} else {
			equal = obj1.equals(obj2);
		}
		return equal;
	}

	public static String substringBefore(String str, final String delim, long index) {
		// Returns the field with 0-based number index between delim separators. For example,
		// ("a,b,c", ",", 1) gives "b", index 2 gives "c", and index 3 gives null because the
		// separators run out before the count does.
		int pos;
		while ((pos = str.indexOf(delim)) >= 0) {
			if (index == 0) {
				return str.substring(0, pos);
			} else {
				str = str.substring(pos + delim.length());
				index--;
			}
		}
		if (index != 0) {
			return null;
		}
		return str;
	}

	public static Hashtable splitToTable(final String value, final String splitStr) {
		// Keys are "0", "1", and so on, in order. For example, "a,,b" gives {0:"a", 1:"", 2:"b"},
		// "a," gives {0:"a", 1:""}, and text with no separator gives {0: text}.
		final Hashtable table = new Hashtable();
		splitInto(value, splitStr, table);
		return table;
	}

	private static void splitInto(String value, final String splitStr, final Hashtable tbl) {
		int next = value.indexOf(splitStr);
		if (next == -1) {
			// Each new key is the current table size as text, which gives consecutive indexes as
			// pieces are added.
			tbl.put(Long.toString(tbl.size()), value);
		} else {
			String key;
			while (next >= 0) {
				key = value.substring(0, next);
				tbl.put(Long.toString(tbl.size()), key);
				value = value.substring(next + splitStr.length());
				next = value.indexOf(splitStr);
				if (next == -1) {
					tbl.put(Long.toString(tbl.size()), value);
				}
			}
		}
	}

	public static String tableToString(final Hashtable table, final String start, final String assignKey, final String assignSep, final String assignItem, final String wrap) {
		// Keys are sorted ascending. Each entry is written as wrapped key, assignKey, then the
		// value, where a nested table is rendered recursively with the same arguments, including
		// start and assignItem. assignSep goes only between entries. For example, {a:"x", b:"y"}
		// with "{", ":", ",", "}" and wrap "\"" gives {"a":"x","b":"y"}.
		final StringBuffer sb = new StringBuffer();
		if (start != null) {
			sb.append(start);
		}
		final String[] keyList = DataUtils.sortedKeys(table, true, null, null);
		for (int i = 0, len = keyList.length; i < len; i++) {
			final String key = keyList[i];
			final Object value = table.get(key);
			sb.append(wrapWith(key, wrap));
			if (assignKey != null) {
				sb.append(assignKey);
			}
			if (value instanceof Hashtable) {
				sb.append(tableToString((Hashtable) value, start, assignKey, assignSep, assignItem, wrap));
			} else {
				sb.append(wrapWith(Converter.toText(value), wrap));
			}
			if ((assignSep != null) && (i < (len - 1))) {
				sb.append(assignSep);
			}
		}
		if (assignItem != null) {
			sb.append(assignItem);
		}
		return sb.toString();
	}

	private static Hashtable parseMovArray(final String value, final String openRec, final String endRec, final String split, final String quoteIn, final String quoteOut) {
		// Scans value for the earliest of the five delimiters and resumes just after each match.
		// ParseState tracks the current position code. Opening a record pushes the current table
		// onto tableStack, and closing one pops the parent and stores the finished table under the
		// pending name from stringStack. The result is whichever table is current at the end.
		Operation result = ObjectCodec.findEarliestDelimiter(0, value, new String[]{openRec, endRec, split, quoteIn, quoteOut});
		boolean proceed = result.index != -1;
		final ParseState context = new ParseState(openRec, endRec, split, quoteIn, quoteOut);
		while (proceed) {
			if (context.hasValue) {
				if (result.column.equals(context.prefix)) {
					context.index = 8;
					if (context.params != null) {
						context.tableStack.push(context.params);
					}
					context.params = new Hashtable();

				} else if (result.column.equals(context.close)) {
					if (context.index == 2) {
						context.popString();
					}
					context.index = 1;
					final String tmp = context.popString();
					final Hashtable tmpTable = context.params;
					if ((tmp != null) && (context.params != null)) {
						context.params = context.popTable();
						if (context.params == null) {
							throw new NullPointerException("Current mov array is null Token: " + result.toString());
						}
						context.params.put(tmp, tmpTable);
					}

				} else if (result.column.equals(context.value)) {
					if (context.index == 8) {
						context.index = 4;
					} else if (context.index == 4) {
						context.index = 5;
						context.stringStack.push(result.value);
					} else if (context.index == 2) {
						context.index = 6;
						context.currentKey = "";
					} else if (context.index == 6) {
						// A value piece ending in a backslash keeps accumulating into currentKey
						// with the delimiter appended. An escaped delimiter therefore becomes part
						// of the value instead of ending it.
						if (result.value.endsWith("\\")) {
							context.currentKey = context.currentKey + result.value + result.column;
						} else {
							context.index = 7;
							final String tmp = context.popString();
							if (tmp != null) {
								context.params.put(tmp, context.currentKey + result.value);
							}
						}
					}

				} else if (result.column.equals(context.suffix)) {
					if (context.index == 6) {
						context.currentKey = context.currentKey + result.value + result.column;
					} else {
						context.index = 2;
					}
				} else if (result.column.equals(context.open)) {
					if (context.index == 2) {
						context.popString();
					}
					if (context.index == 6) {
						context.currentKey = context.currentKey + result.value + result.column;
					} else {
						context.index = 8;
					}
				}

			} else if (result.column.equals(context.prefix)) {
				context.index = 8;
				if (context.params != null) {
					context.tableStack.push(context.params);
				}
				context.params = new Hashtable();
			} else if (result.column.equals(context.close)) {
				if (context.index == 2) {
					final String tmp = context.popString();
					if (tmp != null) {
						context.params.put(tmp, result.value);
					}
				}
				final String tmp2 = context.popString();
				final Hashtable tmpTable2 = context.params;
				if ((tmp2 != null) && (context.params != null) && (tmpTable2 != null)) {
					context.params = context.popTable();
					context.params.put(tmp2, tmpTable2);
				}
				context.index = 1;
			} else if (result.column.equals(context.suffix)) {
				context.index = 2;
				context.stringStack.push(result.value);
			} else if (result.column.equals(context.open)) {
				if (context.index == 2) {
					final String tmp3 = context.popString();
					if (tmp3 != null) {
						context.params.put(tmp3, result.value);
					}
				}
				context.index = 8;
			}
			// The search restarts after the matched delimiter. When no delimiter remains, index is
			// -1 and the scan ends.
			result = ObjectCodec.findEarliestDelimiter(result.index + result.column.length(), value, new String[]{openRec, endRec, split, quoteIn, quoteOut});
			proceed = result.index != -1;
		}
		return context.params;
	}

	private static String wrapWith(final String value, final String quote) {
		return quote + value + quote;
	}

	private static long roundHalfAway(final double value) {
		// Rounds halves away from zero, since the long cast truncates toward zero. For example,
		// 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2.
		long c = 0;
		if (value > 0) {
			c = (long) (value + 0.5);
		} else if (value < 0) {
			c = (long) (value - 0.5);
		} else {
			c = (long) value;
		}
		return c;
	}

	private static Object selectPath(final Object arg, final Hashtable path, int pos) {
		// The path is a table keyed "0", "1", and so on. A present key at position pos steps into
		// that child. An absent key acts as a wildcard, applying the rest of the path from pos+1
		// to every child and dropping null results. For example, {a:{x:1}, b:{x:2}} with path
		// {"1":"x"} gives {a:1, b:2}. A non-table value is returned as soon as it is reached.
		Object result = arg;
		while (result instanceof Hashtable) {
			final Hashtable tmp = Converter.toTable(result);
			final String key = Converter.toTextOrNull(path.get(Integer.toString(pos)));
			if (key != null) {
				result = tmp.get(key);
				pos++;
			} else {
				final Hashtable tree = new Hashtable();
				Object item;
				for (final Enumeration en = tmp.keys(); en.hasMoreElements(); ) {
					final Object pKey = en.nextElement();
					item = selectPath(tmp.get(pKey), path, pos + 1);
					if (item != null) {
						tree.put(pKey, item);
					}
				}
				result = tree;
				break;
			}
		}
		return result;
	}

	private static String encryptWithKey(final String plain, final byte[] seed, final CipherMode cipher) {
		// The output is Base64(seed) + "#" + Base64(cipher applied to the UTF-8 text with the
		// seed), so the seed travels with the ciphertext.
		final String str = StringUtils2.bytesToUtf8(Base64.encode(cipher.apply(StringUtils2.utf8Bytes(plain), seed)));
		return StringUtils2.bytesToUtf8(Base64.encode(seed)) + "#" + str;
	}

	private static String decryptWithKey(final String encrypted, final CipherMode cipher) {
		// The text is split at the "#". When either half is null, the result is an empty string
		// and no decryption is tried.
		final String seed_str = StringUtils2.substringBefore(encrypted, "#");
		final String data_str = StringUtils2.substringAfter(encrypted, "#");
		String plain;
		if ((seed_str != null) && (data_str != null)) {
			final byte[] seed = Base64.decode(seed_str);
			plain = StringUtils2.bytesToUtf8(cipher.apply(Base64.decode(data_str), seed));
		} else {
			plain = "";
		}
		return plain;
	}

	public final void runWithCache(final byte[] code, final int p) throws Exception {
		// The cache is live for exactly one condition evaluation, so every recording point in
		// readExpression and executeArrayCall sees it. restoreCache then gets the collected
		// entries together with p.
		cache = new Hashtable();
		readBoolean(new SliceDataInputStream(new PositionalByteStream(code)), true, true);
		restoreCache(cache, p);
		cache = null;
	}

	private static Long parseDate(final String dateStr, final boolean utc) {
		final Long value;
		// Blank input gives null. The flag passed to DateUtils2 starts false when a "+" follows
		// the first character and true otherwise, with a "Z" taking priority over "+". The method
		// then parses as date and time if a "T" is present, as a date if at least two "-" appear,
		// and otherwise as a time.
		if (!StringUtils2.isBlank(dateStr)) {
			final String z = dateStr;
			boolean inset;
			if (z.indexOf("Z") > 0) {
				inset = true;
			} else if (z.indexOf("+") > 0) {
				inset = false;
			} else {
				inset = true;
			}
			if (z.indexOf("T") > 0) { // ISO 8601 date and time
				final Date date = DateUtils2.parseDateTime(dateStr, (z.lastIndexOf("-".charAt(0)) <= 10) ? inset : false);
				value = Long.valueOf(date.getTime());
			} else if (z.indexOf("-") > 0 && z.indexOf("-", z.indexOf("-") + 1) > 0) { // ISO 8601 date only
				// A last "-" at index 10 or later is taken as an offset after the date, and the
				// flag is turned off.
				if (z.lastIndexOf("-".charAt(0)) >= 10) {
					inset = false;
				}
				final Date date;
				if (!utc || inset) {
					date = DateUtils2.parseDate(z, inset);
				} else {
					// For a UTC request with the flag off, midnight is inserted before the offset
					// sign. For example, "2020-01-01+02:00" becomes
					// "2020-01-01T00:00:00.000+02:00" and is parsed as date and time.
					int pos = z.lastIndexOf("+".charAt(0));
					String str;
					if (pos > 0) {
						str = z.substring(0, pos) + "T00:00:00.000" + z.substring(pos);
					} else {
						pos = z.lastIndexOf("-".charAt(0));
						str = z.substring(0, pos) + "T00:00:00.000" + z.substring(pos);
					}
					date = DateUtils2.parseDateTime(str, inset);
				}
				value = Long.valueOf(date.getTime());
			} else { // time only
				final Date date = DateUtils2.parseTime(dateStr, (z.lastIndexOf("-".charAt(0)) <= 1) ? inset : false);
				value = Long.valueOf(date.getTime());
			}
		} else {
			value = null;
		}
		return value;
	}

	private boolean readMoveletCall(final SliceDataInputStream in, final boolean execute, final boolean modifying) throws Exception {
		// Reads four strings, three procedure nodes whose values readProcedureValue has already
		// made tables, and a parameter table. The procedure is looked up by
		// PricingProcedure.key(procedureType, procedureName, procedureVersion), and docId only
		// names the new DocumentData. An unregistered key throws, and a null registry yields
		// false.
		final String docId = readStringOrNull(in, execute, modifying);
		final String procedureType = readStringOrNull(in, execute, modifying);
		final String procedureName = readStringOrNull(in, execute, modifying);
		final String procedureVersion = readStringOrNull(in, execute, modifying);

		final ValueNode positions = readProcedureValue(in, execute, modifying);
		final ValueNode relations = readProcedureValue(in, execute, modifying);
		final ValueNode config = readProcedureValue(in, execute, modifying);
		final Hashtable parameters = readTable(in, execute, modifying);

		final Hashtable pos = (Hashtable) positions.getValue();
		final Hashtable rel = (Hashtable) relations.getValue();
		final Hashtable cfg = (Hashtable) config.getValue();
		final boolean result;
		if (procedures != null) {
			final EvalContext context = procedures;
			final String key = PricingProcedure.key(procedureType, procedureName, procedureVersion);
			final PricingProcedure procedure = (PricingProcedure) context.registry.get(key);
			if (procedure == null) {
				throw new IllegalStateException("Requested procedure not initialized");
			}
			// Each call builds a new DocumentData and stores it on the shared context, replacing
			// the one from the previous call.
			context.document = new DocumentData(docId);
			context.document.setTables(pos, rel, cfg);
			result = procedure.execute(context.document, parameters);
		} else {
			result = false;
		}
		// The nodes are resolved in both branches, but only after the procedure returns. If the
		// procedure throws, they are not resolved.
		positions.resolve(this, execute);
		relations.resolve(this, execute);
		config.resolve(this, execute);
		return result;
	}

	/**
	 * Opcode 41.
	 */
	public abstract void endSession();

	public abstract String readCipherName();

	public abstract int getNumberOfTrials();

	public abstract int getMaxTrials();

	public abstract void onEnd();

	/**
	 * Supplies opcode -121. Unlike opcode -120, this is left to the subclass.
	 */
	public abstract boolean randomBoolean();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract boolean isOnline();

	public abstract long getUptime();

	public abstract long getElapsedTime();

	public abstract void clearState();

	/**
	 * The fallback used by opcodes -124 and -117 when the script passes a blank encoding. A blank
	 * result here leads to the platform default charset.
	 */
	public abstract String defaultEncoding();

	public abstract String getDeviceId();

	public abstract Hashtable getSystemInfo();

	/**
	 * Opcodes 164, 165 and 166 box the results of this method and the two below as Byte values.
	 */
	public abstract byte readByte();

	public abstract byte readSecondByte();

	public abstract byte readThirdByte();

	public abstract String getPlatformName();

	public abstract String getLocale();

	public abstract String getVersion();

	public abstract String getModel();

	public abstract Short getBatteryLevel();

	/**
	 * Supplies opcode -105. The arguments are read in this order from the stream, with the last
	 * three as ints cast from longs.
	 */
	public abstract long checksum(long checkStartPos, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8);

	public abstract long checksumWide(long checkStartPos, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8,
			int p9, int p10, int p11, int p12, int p13, int p14);

	public abstract Integer lookupIndex(short counter, Hashtable table);

	/**
	 * Supplies opcode 125. Opcode -106 uses the four-argument form below.
	 */
	public abstract Object loadObject(long sig, String opt);

	public abstract Object loadObjectWithMaps(long sig, String opt, Hashtable funcs, Hashtable params);

	public abstract Object getObjectByName(short counter, String opt);

	/**
	 * Used by opcode -85 directly and by opcode -84 for a text comparison, where a null result
	 * makes -84 yield false.
	 */
	public abstract String formatByte(byte value);

	public abstract String getStringByKey(short counter);

	public abstract Hashtable buildRecordTable(long check, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8,
			int p9, int p10, int p11, int p12);

	public abstract Hashtable buildLargeRecordTable(long check, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8,
			int p9, int p10, int p11, int p12, int p13, int p14, int p15, int p16, int p17, int p18);

	/**
	 * Opcode 124 always passes false as opt, while opcode 174 reads the flag.
	 */
	public abstract Hashtable loadTable(long sig, boolean opt);

	public abstract Hashtable transformTable(Hashtable table);

	/**
	 * Opcode -51 passes an empty table as select, while -52 reads one.
	 */
	public abstract short lookupShort(String name, String dispName, Hashtable select);

	/**
	 * Called by execute only after the whole program block has returned normally.
	 */
	public abstract void finish();

	public abstract void assignBytes(byte p1, byte p2);

	public abstract void setCounter(int counter);

	public abstract void setCounterByte(int key, byte value);

	public abstract void setIntPair(int first, int second);

	public abstract void setLong(long value);

	public abstract void setTableFlags(long sig, Hashtable table, boolean flag1, boolean flag2, boolean flag3);

	public abstract void setBytes(long key, byte[] data);

	public abstract void setText(String text);

	public abstract void setTextByte(String key, byte type);

	/**
	 * Called with a null exception by opcode 50, and with the encoding exception by opcodes -124
	 * and -117 before they fall back.
	 */
	public abstract void logError(String text, Exception e);

	public abstract void setObject(String key, Object value);

	public abstract void setPathValue(String key, Object value, String mode);

	public abstract void setIndexedValue(String name, Object value, short id);

	public abstract void assignString(String name, String value);

	public abstract void writeText(String key, String selection, String value) throws IOException;

	public abstract void writeTable(String key, Hashtable table) throws IOException;

	public abstract void setShortValue(String name, short value);

	/**
	 * Receives the names and unique keys recorded while runWithCache evaluated its condition,
	 * together with that call's count argument.
	 */
	public abstract void restoreCache(Hashtable table, int count);

	public abstract void setByteSlot(short slot, byte value);

	/**
	 * Loop opcodes write each key here before every pass, the catch handler writes the exception
	 * message, and callFunction fills slots 1 to n of a new frame. The value may be a ValueNode.
	 */
	public abstract void setVariable(short slot, Object value);

	public abstract void setByteAt(short slot, String key, byte value);

	public abstract void setTwoBytesAt(short slot, String key, byte value, byte value2);

	public abstract void setFourBytesAt(short slot, String key, byte b1, byte b2, byte b3, byte b4);

	public abstract void setBoxedBytesAt(short slot, String key, Byte b1, Byte b2, Byte b3, Byte b4);

	public abstract void setObjectAt(short slot, String key, Object value);

	public abstract void setStringAt(short slot, String key, String value);

	public abstract void setStringByte(short slot, String name, String key, byte type);

	public abstract void setStringTriple(short slot, String name, String s1, String s2);

	public abstract void setStringQuad(short slot, String name, String s1, String s2, String s3);

	public abstract void setStringFive(short slot, String name, String s1, String s2, String s3, String s4);

	public abstract void setTableAt(short slot, String key, Hashtable table);

	public abstract void setFlagAt(short slot, String key, boolean flag);

	public abstract void setBytesAt(short slot, String key, byte[] bytes);

	public abstract void setTables(short slot, Hashtable t1, Hashtable t2, Hashtable t3, Hashtable t4, Hashtable t5, Hashtable t6);

	public abstract void setBytesSlot(short slot, byte[] data);

	public abstract void setFlag(boolean flag);

	public abstract boolean compareRange(long sig, int check, long value);

	public abstract byte[] buildBytes(String p1, String p2, String p3, double d1, double d2, String p4);

	/**
	 * Opcode -92 passes -1 as size, while opcode -7 reads the size from the stream.
	 */
	public abstract byte[] getBytesAt(short slot, int size);

	public abstract byte[] sliceBytes(byte[] data, int from, int to, boolean flag);

	public abstract byte[] transformBytes(byte[] data, boolean flag);

	public abstract byte[] mixBytes(byte[] first, byte[] second, int l1, int l2, String mode);

	public abstract String getNetworkType();

	public abstract void pushSession();

	public abstract void popSession();

	public abstract String getStringSlot(short slot);

	public abstract String getStringWithKey(short slot, String key);

	public abstract Hashtable filterTable(Hashtable table);

	public abstract void restoreState();

	public abstract void pushByte(byte value);

	public abstract void setByteRange(byte a, byte b);

	public abstract void setCount(long value);

	public abstract void clearText(String text);

	public abstract void setObjectEntry(String key, Object value);

	public abstract void setStringEntry(String key, String value);

	/**
	 * Called by notifyLocal with the unwrapped value of a local node after a write through it.
	 */
	public abstract void setSlotObject(short slot, Object value);

	public abstract void setByteValueAt(short slot, String key, byte value);

	public abstract void setByteRangeAt(short slot, String key, byte valueA, byte valueB);

	public abstract void setStringValueAt(short slot, String groupName, String key);

	public abstract void setBytesValue(short slot, byte[] content);

	public abstract void setAutoMode(boolean autoMode);

	public abstract boolean hasEntry(long key, String value);

	public abstract String getStringFromSlot(short slot, String key);

	public abstract Hashtable getTableAt(long sig, String value);

	public abstract Hashtable copyTable(Hashtable table);

	public abstract void reset();

	public abstract void pushIndex(byte index);

	public abstract void setByteCopy(byte a, byte b);

	public abstract void setName(String value);

	/**
	 * Used by opcode 100 when no mode is given and by notifyGlobal. A following clearKey on the
	 * same name comes from the callers, not from here.
	 */
	public abstract void putValue(String key, Object value);

	public abstract void putString(String key, String value);

	public abstract void setByteValueCopy(short slot, String key, byte value);

	public abstract void setStringCopy(short slot, String key, String value);

	public abstract void setTrace(boolean enabled);

	public abstract byte[] getRawBytes(short slot);

	/**
	 * Supplies opcode -111, which passes the field first and the name second.
	 */
	public abstract ValueNode lookupNode(String field, String name);

	public abstract Hashtable getAllTables();

	public abstract void setByteMirror(byte a, byte b);

	public abstract void setLongString(long key, String value);

	public abstract void setMarker(String value);

	public abstract void setTable(Hashtable table);

	public abstract void setByteCell(short slot, String key, byte value);

	public abstract void setStringCell(short slot, String key, String value);

	public abstract void setBooleanFlag(boolean flag);

	public abstract byte[] encodeByte(byte value);

	public abstract byte[] getBytesByKey(short slot);

	public abstract byte[] getBytesByName(short slot, String key);

	public abstract String combineStrings(String first, String second);

	public abstract Hashtable getAllSlots();

	public abstract void setByteTemp(byte value);

	public abstract void setByteTemps(byte a, byte b);

	public abstract void setTemp(String value);

	public abstract void removeSlot(short slot);

	public abstract void setByteTempAt(short slot, String key, byte value);

	public abstract void setStringTempAt(short slot, String key, String value);

	public abstract byte[] getBytesAtKey(short slot, String key);

	public abstract Object getValueFor(String name);

	public abstract String getRegion();

	public abstract void setByteFlag(byte value);

	public abstract void releaseSlot(short slot);

	public abstract void setSlotRef(short slot, String key);

	public abstract void setByteRef(short slot, String key, byte value);

	public abstract void setStringRef(short slot, String key, String value);

	public abstract byte[] compressBytes(byte[] data);

	/**
	 * Opcode 12 reads through the returned node, and statement opcode 2 writes through it.
	 */
	public abstract ValueNode getFieldNode(short slot);

	public abstract Object getLocalValue(String name);

	public abstract Hashtable getSettings();

	public abstract void setByteGlobal(byte value);

	public abstract void setStringGlobal(String key, String value);

	public abstract void setSlotString(short slot, String value);

	public abstract void setGlobalByte(short slot, String key, byte value);

	public abstract void setGlobalString(short slot, String key, String value);

	/**
	 * Reached only while executing. Both the read and the write paths for opcode 14 throw before
	 * calling this when execute is false.
	 */
	public abstract ValueNode getLocalNode(short slot);

	public abstract Hashtable getAllValues();

	public abstract Hashtable getTableValue(String name);

	public abstract void setLocalByte(byte value);

	public abstract void setLocalString(short slot, String value);

	public abstract void setLocalStrings(short slot, String key, String value);

	/**
	 * Used by opcodes -45 and -44. The same object must decrypt what it encrypted, because the
	 * seed is the only other input.
	 */
	public abstract CipherMode getCipher();

	/**
	 * May return null, in which case opcodes -108 and -107 yield null.
	 */
	public abstract ImageLimits getImageLimits(short slot);

	public abstract void setImageByte(byte value);

	public abstract void setImageText(String text);

	public abstract void setImageString(short slot, String value);

	public abstract void setImageStrings(short slot, String key, String value);

	/**
	 * Compared with the function's stored varint after pushFrame. Only an equal value lets the
	 * body run with execute true.
	 */
	public abstract int getStackDepth();

	/**
	 * Used for reads by opcodes -110 and 13 and for writes by statement opcode 2.
	 */
	public abstract ValueNode getNamedNode(String name);

	public abstract String getByteName(byte value);

	public abstract void clearSlot(short slot);

	public abstract void setSlotText(short slot, String text);

	public abstract Object getLocals();

	public abstract Hashtable getTableByName(String name);

	public abstract void setNamedSlot(short slot, String name);

	public abstract boolean isDefined(short slot);

	public abstract int getSlotCount(short slot);

	public abstract Object getStack();

	public abstract String getStringAt(short slot, String key);

	public abstract Hashtable getTableByKey(String key);

	public abstract Object getPending();

	public abstract String getStringAtKey(short slot, String key);

	public abstract boolean isEmptyString(String text);

	public abstract Object getCurrent();

	public abstract void setOutput(String value);

	public abstract void setOutputAt(short slot, String value);

	public abstract Object getDefault();

	/**
	 * Opcode -112 widens the result to a Long.
	 */
	public abstract short getHashOf(String text);

	public abstract Object getNext();

	public abstract void setAlert(String text);

	public abstract void clearStack();

	/**
	 * Called after a named write from statement opcode 2 and after opcode 100.
	 */
	public abstract void clearKey(String key);

	/**
	 * callFunction pairs this with popFrame, calling popFrame in a finally block so the frames
	 * stay balanced when a body throws.
	 */
	public abstract void pushFrame();

	public abstract void pushString(String text);

	public abstract void popFrame();

	public abstract void processString(String text);

	public abstract void performanceCollect();

	public abstract void setLabel(String text);

	public abstract void clearGlobals();

	public abstract void processLabel(String label);

	public abstract void resetCounters();

	public abstract void storeText(String text);

	/**
	 * Opcode -109 boxes this as a Long. Unlike opcode -30, it does not depend on the deterministic
	 * flag.
	 */
	public abstract long getTime();

	public abstract void setSource(String source);

	public abstract void refresh();

	public abstract void setDocument(String documentId);

	/**
	 * Opcode -116 takes the long value and -115 the int value of the returned object.
	 */
	public abstract ImageLimits getTimeSource();

	/**
	 * Opcode 112 returns the Byte as it is.
	 */
	public abstract Byte getSecureByte();
}
