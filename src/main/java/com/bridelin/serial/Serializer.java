/*
 * Converts primitives, strings, arrays, Hashtable/Vector trees and encrypted value trees to bytes
 * and back. Each write method has a read method that must be called in the same order on the same
 * stream, because only type tags, null flags and length prefixes are stored. The xxxToBytes and
 * bytesToXxx helpers run these methods over in-memory streams and turn IOException into
 * RuntimeException. Integers, lengths and counts share one signed 7-bit variable-length form. The
 * mapped methods send every key and leaf through KeyMapper and CipherMode, passing along a 2-byte
 * vector that is advanced after each encryption.
 */
package com.bridelin.serial;

import com.bridelin.crypto.mapping.KeyMapper;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.util.DataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Serializer {
	/**
	 * Returned for a null or absent value by several methods; it is one shared instance, so
	 * callers must not write into it.
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];
	/**
	 * One shared generator supplies the random 2-byte starting vector of every mapped write.
	 */
	private static final SecureRandom IV_RANDOM = new SecureRandom();

	public static void writeUnsignedByte(int value, DataOutput output) throws IOException {
		// Only the low 8 bits are written, so 256 writes 0x00 and -1 writes 0xFF.
		output.writeByte(value & 0xFF);
	}

	public static int readByteValue(DataInput input) throws IOException {
		// Masking maps the signed byte to 0..255, so 0xFF reads as 255 rather than -1.
		return input.readByte() & 0xFF;
	}

	/**
	 * Writes a signed 16 bit value as a variable-length integer.
	 */
	public static void writeVarShort(short value, DataOutput output) throws IOException {
		// The short widens to int with its sign kept, so -1 still takes one byte; readVarShort
		// truncates the result back to 16 bits.
		writeVarInt(value, output);
	}

	public static short readVarShort(DataInput input) throws IOException {
		return (short) readVarInt(input);
	}

	/**
	 * Writes a signed 32 bit value as a variable-length integer, 7 bits per byte,
	 * with bit 0x40 of the last byte carrying the sign.
	 */
	public static void writeVarInt(int value, DataOutput output) throws IOException {
		boolean last;
		do {
			byte b = (byte) (value & 0x7F);

			// value1 keeps bit 6 of the current group and everything above it, and the group is
			// last only when all of that is zeros or all ones, so bit 0x40 of the final byte
			// equals the sign. Example: 63 is the single byte 0x3F, 64 gives value1 = 1 and
			// becomes C0 00, and -1 ends at once as 0x7F.
			int value1 = value >> 6;
			last = value1 == 0 || value1 == -1;
			// The extra 1-bit shift completes a 7-bit arithmetic shift, so negative values settle
			// at -1 and the loop always ends.
			value = value1 >> 1;

			if (!last) {
				// A set high bit means another byte follows.
				b |= (byte) 0x80;
			}

			output.writeByte(b);
		} while (!last);
	}

	public static int readVarInt(DataInput input) throws IOException {
		int shift = 0;
		int result = 0;
		while (true) {
			byte b = input.readByte();
			// Groups arrive least significant first, and shift counts bytes read so far. Example:
			// C0 00 gives 0x40 and then 0, which is 64.
			result |= (b & 0x7F) << (shift * 7);
			if ((b & 0x80) == 0) {
				// sign-extend negative values
				if (shift < 4 && (b & 0x40) != 0) {
					shift++;
					// Sets every bit above the last group to one. A single 0x7F gives 0x7F |
					// 0xFFFFFF80 = -1. The fifth byte (shift 4) already reaches past bit 31, so no
					// extension is done there.
					result |= 0xFFFFFFFF << (shift * 7);
				}
				break;
			}
			shift++;
		}
		return result;
	}

	public static void writeNullableInt(Integer value, DataOutput output) throws IOException {
		if (value == null) {
			// true means null and nothing follows; false is followed by a varint.
			output.writeBoolean(true);
		} else {
			output.writeBoolean(false);
			writeVarInt(value.intValue(), output);
		}
	}

	public static Integer readNullableInt(DataInput input) throws IOException {
		if (input.readBoolean())
			return null;
		else
			return new Integer(readVarInt(input));
	}

	/**
	 * Writes a signed 64 bit value as a variable-length integer, 7 bits per byte,
	 * with bit 0x40 of the last byte carrying the sign.
	 */
	public static void writeVarLong(long value, DataOutput output) throws IOException {
		boolean last;
		do {
			byte b = (byte) (value & 0x7F);

			// Uses the same group and sign test as writeVarInt, on 64 bits, so one value takes at
			// most 10 bytes.
			long value1 = value >> 6;
			last = value1 == 0 || value1 == -1;
			value = value1 >> 1;

			if (!last) {
				b |= (byte) 0x80;
			}

			output.writeByte(b);
		} while (!last);
	}

	public static long readVarLong(DataInput input) throws IOException {
		int shift = 0;
		long result = 0;
		while (true) {
			byte b = input.readByte();
			result |= (long) (b & 0x7F) << (shift * 7);
			if ((b & 0x80) == 0) {
				// sign-extend negative values
				if (shift < 9 && (b & 0x40) != 0) {
					shift++;
					result |= 0xFFFFFFFFFFFFFFFFL << (shift * 7);
				}
				break;
			}
			shift++;
		}
		return result;
	}

	public static void writeNullableLong(Long value, DataOutput output) throws IOException {
		if (value == null) {
			output.writeBoolean(true);
		} else {
			output.writeBoolean(false);
			// Unlike writeNullableInt, the value is a fixed 8-byte big-endian long, not a varint,
			// and readNullableLong reads it the same way.
			output.writeLong(value.longValue());
		}
	}

	public static Long readNullableLong(DataInput input) throws IOException {
		if (input.readBoolean())
			return null;
		else
			return new Long(input.readLong());
	}

	public static double readDouble(DataInput input) throws IOException {
		return input.readDouble();
	}

	public static void writeByte(byte value, DataOutput output) throws IOException {
		output.writeByte(value);
	}

	public static byte readByte(DataInput input) throws IOException {
		return input.readByte();
	}

	public static int readUnsignedByte(DataInput input) throws IOException {
		return input.readUnsignedByte();
	}

	public static void writeNullableByte(Byte value, DataOutput output) throws IOException {
		// Moves the byte into 1..256 so that 0 can mean null. For example, -128 is written as 1, 0
		// as 129, and 127 as 256, which takes two varint bytes.
		writeVarInt((value != null ? (value.shortValue() + 1 + 128) : 0), output);
	}

	public static Byte readNullableByte(DataInput input) throws IOException {
		Byte value;
		int val = readVarInt(input);
		if (val > 0) {
			// Any positive value counts as present, and subtracting 129 undoes the write offset,
			// so 129 gives 0. Values above 256 wrap in the byte cast.
			value = (byte) (val - 128 - 1);
		} else
			value = null;
		return value;
	}

	public static void writeBytes(byte[] value, DataOutput output) throws IOException {
		if (value != null) {
			// A varint length comes first, then the raw bytes. Null is length -1 (the single byte
			// 0x7F), while an empty array is length 0 (0x00).
			writeVarInt(value.length, output);
			output.write(value);
		} else {
			writeVarInt(-1, output);
		}
	}

	public static byte[] readBytes(DataInput input) throws IOException {
		byte[] value;
		int len = readVarInt(input);
		// Any negative length reads as null.
		if (len < 0) {
			value = null;
		} else {
			try {
				// Lengths above 256 MiB are rejected before allocating. That exception, an
				// allocation failure or an EOFException is rethrown as an IOException naming the
				// length.
				if (len > 256 * 1024 * 1024)
					throw new IllegalArgumentException();
				value = new byte[len];
				input.readFully(value);
			} catch (Throwable ex) {
				throw new IOException("Error reading " + len + "b", ex);
			}
		}
		return value;
	}

	public static byte[] readBytesOrEmpty(DataInput input) throws IOException {
		byte[] val = readBytes(input);
		return val == null ? EMPTY_BYTES : val;
	}

	public static byte[] readBytesInto(DataInput input, byte[] into, int len) throws IOException {
		try {
			// The given buffer is reused only when it exists and its length is exactly len, so
			// callers must use the returned array.
			if (into == null || into.length != len)
				into = new byte[len];
			input.readFully(into);
		} catch (Throwable ex) {
			throw new IOException("Error reading " + len + "b", ex);
		}
		return into;
	}

	public static void writeBool(boolean value, DataOutput output) throws IOException {
		output.writeBoolean(value);
	}

	public static boolean readBool(DataInput input) throws IOException {
		return input.readBoolean();
	}

	public static void writeDate(Date value, DataOutput output) throws IOException {
		if (value == null) {
			output.writeBoolean(true);
		} else {
			output.writeBoolean(false);
			output.writeLong(value.getTime());
		}
	}

	public static Date readDate(DataInput input) throws IOException {
		if (input.readBoolean())
			return null;
		else
			return new Date(input.readLong());
	}

	public static void writeString(String value, DataOutput output) throws IOException {
		// Strings travel as UTF-8 bytes through writeBytes, so null has length -1 and "" has
		// length 0.
		writeBytes(value == null ? null : value.getBytes("UTF-8"), output);
	}

	public static String readNullableString(DataInput input) throws IOException {
		byte[] bytes = readBytes(input);
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	public static String readString(DataInput input) throws IOException {
		String result = readNullableString(input);
		// Null becomes "", so this method cannot tell a null string from an empty one; use
		// readNullableString for that.
		return result == null ? "" : result;
	}

	public static void writeVector(Vector vectorOfIntegers, DataOutput output) throws IOException {
		// A null vector writes the same count 0 as an empty one. Elements must be Integer, and
		// anything else throws ClassCastException.
		int length = (vectorOfIntegers != null) ? vectorOfIntegers.size() : 0;
		// Counts above 65535 are refused while writing, although readIntArray accepts up to
		// 1048576.
		if (length > 65535)
			throw new IllegalArgumentException();
		writeVarInt(length, output);
		for (int i = 0; i < length; i++) {
			writeVarInt(((Integer) vectorOfIntegers.elementAt(i)).intValue(), output);
		}
	}

	public static void writeIntArray(int[] arrayOfIntegers, DataOutput output) throws IOException {
		int length = (arrayOfIntegers != null) ? arrayOfIntegers.length : 0;
		if (length > 65535)
			throw new IllegalArgumentException();
		writeVarInt(length, output);
		for (int i = 0; i < length; i++) {
			writeVarInt(arrayOfIntegers[i], output);
		}
	}

	private static int[] readIntArray(DataInput input) throws IOException {
		int[] value;
		int len = readVarInt(input);
		// A negative count reads as null, but writeIntArray never writes one, so a null array
		// written there reads back as an empty array.
		if (len < 0) {
			value = null;
		} else {
			try {
				// Any failure inside the element loop, including running out of input, is rethrown
				// as an IOException.
				if (len > 1048576)
					throw new IllegalArgumentException();
				value = new int[len];
				for (int i = 0; i < len; i++) {
					value[i] = readVarInt(input);
				}
			} catch (Throwable ex) {
				throw new IOException("Error reading " + len + "b", ex);
			}
		}
		return value;
	}

	public static byte[] vectorToBytes(Vector vector) {
		try {
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			writeVector(vector, new DataOutputStream(boas));
			return boas.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] intArrayToBytes(int[] arrayOfIntegers) {
		try {
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			writeIntArray(arrayOfIntegers, new DataOutputStream(boas));
			return boas.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static int[] bytesToIntArray(byte[] data) {
		try {
			ByteArrayInputStream bias = new ByteArrayInputStream(data);
			return readIntArray(new DataInputStream(bias));
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	/**
	 * Only readObject calls this, for tag 8. It follows readIntArray's count rules, but each
	 * element is a varlong.
	 */
	private static long[] readLongArray(DataInput input) throws IOException {
		long[] value;
		int len = readVarInt(input);
		if (len < 0) {
			value = null;
		} else {
			try {
				if (len > 1048576)
					throw new IllegalArgumentException();
				value = new long[len];
				for (int i = 0; i < len; i++) {
					value[i] = readVarLong(input);
				}
			} catch (Exception ex) {
				throw new IOException("Error reading " + len + "b", ex);
			}
		}
		return value;
	}

	public static void writeLongMap(Hashtable stateDimensionsSyncs, DataOutput output) throws IOException {
		// A null table writes count 0 and no entries. Otherwise keys must be Integer and values
		// Long, or a ClassCastException is thrown.
		int length = (stateDimensionsSyncs != null) ? stateDimensionsSyncs.size() : 0;
		if (length > 65535)
			throw new IllegalArgumentException();
		writeVarInt(length, output);
		if (stateDimensionsSyncs != null) {
			Enumeration keys = stateDimensionsSyncs.keys();
			for (int i = 0; i < length; i++) {
				// The enumeration is read exactly size() times, so the count written matches the
				// number of entries.
				Integer key = (Integer) keys.nextElement();
				Long value = (Long) stateDimensionsSyncs.get(key);
				writeVarInt(key.intValue(), output);
				writeVarLong(value.longValue(), output);
			}
		}
	}

	private static Hashtable readLongMap(DataInput input) throws IOException {
		// The count is not capped here, and a zero or negative count gives an empty table.
		int len = readVarInt(input);
		try {
			Hashtable result = new Hashtable();
			for (int i = 0; i < len; i++) {
				int key = readVarInt(input);
				long value = readVarLong(input);

				// Entries come back as Integer keys and Long values, matching what writeLongMap
				// requires.
				result.put(new Integer(key), new Long(value));
			}
			return result;
		} catch (Exception ex) {
			throw new IOException("Error reading " + len + "b", ex);
		}
	}

	public static byte[] longMapToBytes(Hashtable sync) {
		try {
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			writeLongMap(sync, new DataOutputStream(boas));
			return boas.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static Hashtable bytesToLongMap(byte[] data) {
		try {
			ByteArrayInputStream bias = new ByteArrayInputStream(data);
			return readLongMap(new DataInputStream(bias));
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] longToBytes(long aLong) {
		// Big-endian, most significant byte first: 1L becomes seven zero bytes followed by 0x01.
		return new byte[] { (byte) (aLong >>> 56), (byte) (aLong >>> 48), (byte) (aLong >>> 40), (byte) (aLong >>> 32), (byte) (aLong >>> 24),
				(byte) (aLong >>> 16), (byte) (aLong >>> 8), (byte) (aLong >>> 0), };
	}

	public static long bytesToLong(byte[] bytes) {
		// Reads only the first eight bytes, reversing longToBytes. A shorter array throws
		// ArrayIndexOutOfBoundsException.
		return (((long) (bytes[0] & 255) << 56) | ((long) (bytes[1] & 255) << 48) | ((long) (bytes[2] & 255) << 40) | ((long) (bytes[3] & 255) << 32)
				| ((long) (bytes[4] & 255) << 24) | ((long) (bytes[5] & 255) << 16) | ((long) (bytes[6] & 255) << 8) | ((long) (bytes[7] & 255) << 0));
	}

	public static byte[] intToBytes(int anInt) {
		// Each byte cast keeps the low 8 bits, so using >> instead of >>> makes no difference
		// here.
		return new byte[] { (byte) (anInt >> 24), (byte) (anInt >> 16), (byte) (anInt >> 8), (byte) (anInt >> 0) };
	}

	public static int bytesToInt(byte[] bytes) {
		return bytesToIntAt(bytes, 0);
	}

	public static int bytesToIntAt(byte[] bytes, int offset) {
		// The 255 masks stop each byte's sign from spreading into the higher bits; 00 00 00 FF
		// gives 255.
		return (((bytes[offset + 0] & 255) << 24) | ((bytes[offset + 1] & 255) << 16) | ((bytes[offset + 2] & 255) << 8) | ((bytes[offset + 3] & 255) << 0));

	}

	public static short bytesToShort(byte[] bytes) {
		// The short cast makes FF FF read as -1, not 65535.
		return (short) (((short) (bytes[0] & 255) << 8) | ((short) (bytes[1] & 255) << 0));
	}

	public static byte[] nullableLongToBytes(Long aLong) {
		try {
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			// Produces 1 byte for null and 9 bytes otherwise.
			writeNullableLong(aLong, new DataOutputStream(boas));
			return boas.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static Long bytesToNullableLong(byte[] data) {
		try {
			ByteArrayInputStream bias = new ByteArrayInputStream(data);
			return readNullableLong(new DataInputStream(bias));
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] boolToBytes(boolean b) {
		try {
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			new DataOutputStream(boas).writeBoolean(b);
			return boas.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static boolean bytesToBool(byte[] data) {
		try {
			ByteArrayInputStream bias = new ByteArrayInputStream(data);
			return new DataInputStream(bias).readBoolean();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] stringToBytes(String s) {
		try {
			if (s == null)
				return EMPTY_BYTES;
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			writeString(s, new DataOutputStream(boas));
			return boas.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static String bytesToString(byte[] data) {
		try {
			if (DataUtils.isEmpty(data)) {
				return null;
			} else {
				ByteArrayInputStream bias = new ByteArrayInputStream(data);
				return readNullableString(new DataInputStream(bias));
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	private static void writeObject(Object object, DataOutput output) throws IOException {
		// Each node starts with a one-byte tag. Keys are stored through toString and read back as
		// Strings, so the key types are not kept.
		if (object instanceof Hashtable) {
			Hashtable table = (Hashtable) object;
			output.writeByte(1);
			writeVarInt(table.size(), output);
			Enumeration keys = table.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = table.get(key);
				writeString(key.toString(), output);
				writeObject(value, output);
			}
		} else if (object instanceof Vector) {
			Vector vector = (Vector) object;
			output.writeByte(6);
			writeVarInt(vector.size(), output);
			// Elements are written in index order, and readObject appends them back in that order.
			for (int i = 0; i < vector.size(); i++) {
				writeObject(vector.elementAt(i), output);
			}
		} else if (object instanceof Boolean) {
			Boolean b = (Boolean) object;
			output.writeByte(5);
			output.writeBoolean(b.booleanValue());
		} else if (object instanceof Long) {
			Long value = (Long) object;
			output.writeByte(2);
			writeVarLong(value.longValue(), output);
		} else if (object instanceof Integer) {
			Integer i = (Integer) object;
			output.writeByte(10);
			writeVarInt(i.intValue(), output);
		} else if (object instanceof Short) {
			Short i = (Short) object;
			// Short and Byte share Integer's tag 10, so they read back as Integer.
			output.writeByte(10);
			writeVarInt(i.intValue(), output);
		} else if (object instanceof Byte) {
			Byte i = (Byte) object;
			output.writeByte(10);
			writeVarInt(i.intValue(), output);
		} else if (object instanceof Double) {
			Double value = (Double) object;
			output.writeByte(3);
			output.writeDouble(value.doubleValue());
		} else if (object instanceof Float) {
			Float value = (Float) object;
			// A Float is widened and tagged like a Double, so it reads back as Double.
			output.writeByte(3);
			output.writeDouble(value.doubleValue());
		} else if (object instanceof byte[]) {
			byte[] value = (byte[]) object;
			output.writeByte(4);
			writeBytes(value, output);
		} else if (object instanceof long[]) {
			{
				output.writeByte(8);
				long[] arrayOfIntegers = (long[]) object;
				int length = (arrayOfIntegers != null) ? arrayOfIntegers.length : 0;
				// The writer caps long arrays at 65535 elements, while readLongArray accepts up to
				// 1048576.
				if (length > 65535)
					throw new IllegalArgumentException();
				writeVarInt(length, output);
				for (int i = 0; i < length; i++) {
					writeVarLong(arrayOfIntegers[i], output);
				}
			}
		} else if (object == NULL_MARKER) {
			output.writeByte(11);
		} else {
			output.writeByte(0);
			// Any other type, such as Character, is stored as its toString under tag 0 and reads
			// back as a String.
			writeString(object.toString(), output);
		}
	}

	// Written as node type 11 in place of a value
	public static final Object NULL_MARKER = new Object();

	private static Object readObject(DataInput input) throws IOException {
		Object object;
		// readByte is signed, so a byte above 0x7F becomes a negative tag and ends in the default
		// branch, as does tag 7, which this reader has no case for.
		int htype = input.readByte();
		switch (htype) {
		case 0: {
			object = readNullableString(input);
		}
		break;
		case 1: {
			int count = readVarInt(input);
			// The initial capacity comes straight from the stream, and Hashtable rejects a
			// negative count with IllegalArgumentException, which is not wrapped as an
			// IOException.
			Hashtable table = new Hashtable(count);
			for (int j = 0; j < count; j++) {
				table.put(Serializer.readNullableString(input), readObject(input));
			}
			object = table;
		}
		break;
		case 2: {
			object = new Long(readVarLong(input));
		}
		break;
		case 3: {
			double value = input.readDouble();
			object = new Double(value);
		}
		break;
		case 4: {
			byte[] value = readBytes(input);
			object = value;
		}
		break;
		case 5: {
			object = new Boolean(input.readBoolean());
		}
		break;
		case 6: {
			int count = readVarInt(input);
			Vector vector = new Vector(count);
			for (int j = 0; j < count; j++) {
				vector.addElement(readObject(input));
			}
			object = vector;
		}
		break;
		case 8: {
			object = readLongArray(input);
		}
		break;
		case 10: {
			object = new Integer(readVarInt(input));
		}
		break;
		// case 11: null marker
		case 11:
			// Returns the shared instance, so writing the result again hits writeObject's identity
			// test.
			object=NULL_MARKER;
			break;
		default:
			throw new IllegalStateException();
		}

		return object;
	}

	public static byte[] objectToBytes(Object o) {
		try {
			// Top-level null writes no tag at all. bytesToObject maps the empty result back to
			// null.
			if (o == null)
				return EMPTY_BYTES;
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			writeObject(o, new DataOutputStream(boas));
			return boas.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static Object bytesToObject(byte[] data) {
		try {
			if (DataUtils.isEmpty(data)) {
				return null;
			} else {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				return readObject(new DataInputStream(bais));
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	private static void writeMappedObject(Object object, DataOutput output, CipherMode mode, KeyMapper mapper, byte[] key) throws IOException {
		// The 2 random bytes are the starting vector, and the whole tree walk in writeMappedValue
		// changes them in place.
		byte[] ivector = new byte[2];
		IV_RANDOM.nextBytes(ivector);

		writeMappedValue(object, output, mode, mapper, key, ivector);
	}

	private static Object readMappedObject(DataInput dataInput, CipherMode mode, KeyMapper mapper, byte[] secret) throws IOException {
		Object object;
		// Mirrors writeMappedValue's tags 1, 4, 6, 7 and 11. Only the stored bytes and the secret
		// reach decrypt, since this class stores no vector of its own.
		int htype = dataInput.readByte();
		switch (htype) {
		case 1: {
			int count = readVarInt(dataInput);
			Hashtable table = new Hashtable(count);
			for (int j = 0; j < count; j++) {
				// The key is read and decoded before its value, in the same order the writer used.
				// Keys and tag-7 leaves come back as whatever mapper.decode returns, so numbers
				// and booleans lose their original types.
				table.put(mapper.decode(mode.decrypt(readBytes(dataInput), secret)), readMappedObject(dataInput, mode, mapper, secret));
			}
			object = table;
		}
		break;
		case 4: {
			object = mode.decrypt(readBytes(dataInput), secret);
		}
		break;
		case 6: {
			int count = readVarInt(dataInput);
			Vector vector = new Vector(count);
			for (int j = 0; j < count; j++) {
				vector.addElement(readMappedObject(dataInput, mode, mapper, secret));
			}
			object = vector;
		}
		break;
		case 7: {
			object = mapper.decode(mode.decrypt(readBytes(dataInput), secret));
		}
		break;
		//case 11: used for null marker
		case 11:
			object=NULL_MARKER;
			break;
		default:
			throw new IllegalStateException();
		}

		return object;
	}

	private static void writeMappedValue(Object object, DataOutput output, CipherMode mode, KeyMapper mapper, byte[] secret, byte[] ivector) throws IOException {
		// ivector is shared by every recursive call and advanced with DataUtils.increment after
		// each encryption, so each key and leaf gets the next vector value in walk order. Table
		// and vector headers are written without encryption.
		if (object instanceof Hashtable) {
			Hashtable table = (Hashtable) object;
			output.writeByte(1);
			writeVarInt(table.size(), output);
			Enumeration keys = table.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = table.get(key);
				// The key goes through toString, then mapper.encode, then encrypt, and is written
				// with a length prefix before its value is walked.
				writeBytes(mode.encrypt(mapper.encode(key.toString()), secret, ivector), output);
				DataUtils.increment(ivector);
				writeMappedValue(value, output, mode, mapper, secret, ivector);
			}
		} else if (object instanceof Vector) {
			Vector vector = (Vector) object;
			output.writeByte(6);
			writeVarInt(vector.size(), output);
			for (int i = 0; i < vector.size(); i++) {
				writeMappedValue(vector.elementAt(i), output, mode, mapper, secret, ivector);
			}
		} else if (object instanceof byte[]) {
			// Raw byte arrays are encrypted directly, skipping the mapper.
			byte[] encrypted = mode.encrypt((byte[]) object, secret, ivector);
			output.writeByte(4);
			writeBytes(encrypted, output);
			DataUtils.increment(ivector);
		} else if (object == NULL_MARKER) {
			output.writeByte(11);
		} else {
			// Every other value, Strings, numbers and booleans included, is encrypted as a mapped
			// string under tag 7. A null element would throw at toString, so NULL_MARKER stands in
			// for it.
			output.writeByte(7);
			writeBytes(mode.encrypt(mapper.encode(object.toString()), secret, ivector), output);
			DataUtils.increment(ivector);
		}
	}

	public static byte[] mappedObjectToBytes(Object o, CipherMode mode, KeyMapper mapper, byte[] key) {
		// A null root gives an empty array, and mappedBytesToObject maps an empty array back to
		// null.
		if (o == null)
			return EMPTY_BYTES;
		else
			try {
				ByteArrayOutputStream boas = new ByteArrayOutputStream();
				writeMappedObject(o, new DataOutputStream(boas), mode, mapper, key);
				return boas.toByteArray();
			} catch (IOException ex) {
				throw new RuntimeException(ex.toString());
			}
	}

	public static Object mappedBytesToObject(byte[] data, CipherMode mode, KeyMapper mapper, byte[] secret) {
		// A DataUtils.isEmpty result returns null without calling mode or mapper, matching the
		// null-root case of mappedObjectToBytes.
		if (DataUtils.isEmpty(data)) {
			return null;
		} else {
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				return readMappedObject(new DataInputStream(bis), mode, mapper, secret);
			} catch (IOException ex) {
				throw new RuntimeException(ex.toString());
			}
		}
	}
}
