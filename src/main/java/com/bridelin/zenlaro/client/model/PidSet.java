/*
 * Holds 64 pid slots, a count of reply entries, those entries' hashes, and an encrypted payload
 * that carries the rest of the entry state. The cipher constructor collects the entries' hashes
 * and calls encodeState, which encrypts the from and to ids, qcta, date and entries into payload.
 * decodeState later decrypts payload and rebuilds the entries, putting back the hashes that are
 * kept outside it. writeTo serialises pids, hashes and payload. getParameterValues and toPidString
 * turn the pid slots into two text forms, and the parse methods read them back. matchesPidArrays
 * compares pid slots under a 64-bit mask that has one bit per slot.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class PidSet {
	/**
	 * Fixed at 64 slots, one per bit of the long mask in matchesPidArrays. A null slot means there
	 * is no pid at that index, and every loop here walks all 64.
	 */
	public final byte[][] pids = new byte[64][];
	
	public short version, group;
	protected short fromId, toId;
	public int pidCount = 0;
	public byte[][] entryHashes;
	/**
	 * Null means valid; any non-null value marks the set as invalidated (see isValid and
	 * getInvalidation).
	 */
	public Long invalidation = null;
	public byte[] payload;
	protected short qcta;
	protected Date date;
	/**
	 * Set only by the cipher constructor or decodeState; the other constructors leave it null.
	 */
	protected ReplyItem[] pidEntries = null;


	public PidSet() {
	}
	
	/**
	 * Shallow copy: the pid slots, entryHashes and payload share the source's arrays. With erase
	 * set, the invalidation is dropped so the copy reads as valid. fromId, toId, qcta, date and
	 * pidEntries are not copied, so decodeState must run on the copy before their getters return
	 * values.
	 */
	public PidSet(PidSet pidSet, boolean erase) {
		this.version = pidSet.version;
		this.group = pidSet.group;
		System.arraycopy(pidSet.pids, 0, this.pids, 0, pidSet.pids.length);
		this.pidCount = pidSet.pidCount;
		this.entryHashes = pidSet.entryHashes;
		if (erase) {
			this.invalidation = null;
		} else {
			this.invalidation = pidSet.invalidation;
		}
		this.payload = pidSet.payload;
	}
	public PidSet(short group, short qcta, short version, short fromId, short toId, Date date,
			byte[][] pids, ReplyItem[] pidEntries, Cipher cipher) throws IOException {
		this.version = version;
		this.group = group;
		// pids may be shorter than 64, leaving later slots null; a longer array throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(pids, 0, this.pids, 0, pids.length);
		this.pidCount = pidEntries.length;
		// The hashes stay in the clear beside the encrypted payload, and decodeState puts them
		// back into the rebuilt entries.
		this.entryHashes = new byte[pidCount][];
		for (int i = 0; i < pidCount; i++) {
			this.entryHashes[i] = pidEntries[i].getAnswerData();
		}

		this.fromId = fromId;
		this.toId = toId;
		this.qcta = qcta;
		this.date = date;
		this.pidEntries = pidEntries;
		
		// Must run last, because it reads every field set above.
		encodeState(cipher);
	}
	
	public PidSet(short version, short group, byte[][] pids, int pidCount,
			byte[][] entryHashes, Long invalidation, byte[] payload) {
		this.version = version;
		this.group = group;
		System.arraycopy(pids, 0, this.pids, 0, pids.length);
		this.pidCount = pidCount;
		this.entryHashes = entryHashes;
		this.invalidation = invalidation;
		this.payload = payload;
	}
	
	/**
	 * Layout is from id, to id, qcta, date, then pidCount entries. decodeState reads in the same
	 * order, so the two must change together.
	 */
	private void encodeState(Cipher cipher)
		throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
		DataOutputStream dos = new DataOutputStream(baos);
		Serializer.writeVarShort(fromId, dos);
		Serializer.writeVarShort(toId, dos);
		Serializer.writeVarShort(qcta, dos);
		Serializer.writeDate(date, dos);
		for (int i = 0; i < pidCount; i++) {
			pidEntries[i].writeTo(dos);
		}
		payload = cipher.encrypt(baos.toByteArray());
	}
	
	public PidSet(PidSet pidSet) {
		this(pidSet, false);
	}
	
	public final void decodeState(Cipher cipher) throws ZenlaroException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(cipher.decrypt(payload));
			DataInputStream dis = new DataInputStream(bais);
			
			fromId = Serializer.readVarShort(dis);
			toId = Serializer.readVarShort(dis);
			qcta = Serializer.readVarShort(dis);
			date = Serializer.readDate(dis);
			// Sized by pidCount as it stands, so pidCount must match the number of entries that
			// were encrypted. A short plaintext makes a read fail, and that failure is wrapped
			// below.
			pidEntries = new ReplyItem[pidCount];
			for (int i = 0; i < pidCount; i++) {
				ReplyItem replyItem = new ReplyItem();
				replyItem.readFrom(dis);
				replyItem.setAnswerData(entryHashes[i]);
				pidEntries[i] = replyItem;
			}
		} catch (Exception e) {
			// Any failure, from decryption or parsing, is wrapped with code 15. Fields read before
			// the failure keep their new values.
			throw new ZenlaroException((short) 15, cipher, e, (byte) 3);
		}
	}
	
	public final short getFromId() {
		return fromId;
	}

	public final short getToId() {
		return toId;
	}

	public final short getQcta() {
		return qcta;
	}
	
	public final Date getDate() {
		return date;
	}
	
	public final ReplyItem[] getPidEntries() {
		return pidEntries;
	}
	

	public final boolean isValid() {
		return (invalidation == null);
	}

	public final long getInvalidation() {
		// A valid set reports 0 here; use isValid to tell it apart from an invalidation stored as
		// 0.
		return (invalidation == null) ? 0 : invalidation.longValue();
	}
	
	/**
	 * The set pids as text, one "index:hex;" entry each; a stored reply question is keyed by it.
	 */
	public final String getParameterValues() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 64; i++) {
			if (pids[i] != null) {
				sb.append(i).append(':').append(StringUtils2.bytesToHex(pids[i])).append(';');
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the pids back from the text of getParameterValues; null gives no pids.
	 */
	public static byte[][] parseParameterValues(String values) {
		byte[][] result = new byte[64][];
		if (values != null) {
			String[] entries = values.split(";");
			for (int i = 0; i < entries.length; i++) {
				int colon = entries[i].indexOf(':');
				if (colon > 0) {
					// The index is decimal and must be below 64; for example, "3:0a;" fills slot 3
					// with hexToBytes("0a"). Entries with no colon after at least one character
					// are skipped.
					result[Integer.parseInt(entries[i].substring(0, colon))] = StringUtils2.hexToBytes(entries[i].substring(colon + 1));
				}
			}
		}
		return result;
	}

	/**
	 * The entry hashes as length-prefixed blocks, in the form SegmentListRecord reads them.
	 */
	public final byte[] getData() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		for (int i = 0; i < pidCount; i++) {
			Serializer.writeBytes(entryHashes[i], dos);
		}
		return baos.toByteArray();
	}

	public final boolean matchesPids(long states, byte[][] list) {
		return matchesPidArrays(states, list, pids);
	}
		
	/**
	 * Slots whose mask bit is clear are ignored. For example, mask 5 (bits 0 and 2) returns false
	 * only if slot 0 or slot 2 differs. Both arrays need at least 64 slots.
	 */
	public static boolean matchesPidArrays(long pidMask, byte[][] pids1, byte[][] pids2) {
		for (int i = 0; i < 64; i++) {
			if (!DataUtils.contentEquals(pids1[i], pids2[i])) {
				if ((pidMask & (1L << i)) != 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	public final int writeTo(DataOutput dos)
		throws IOException {
		int iLen = 0, iCount;
		byte[] paData;
		Serializer.writeVarShort(version, dos);
		Serializer.writeVarShort(group, dos);
		Serializer.writeVarInt(pidCount, dos);
		// The returned size is 80 plus the byte lengths of every pid, every hash and the payload,
		// summed as they are written.
		iLen += 80;
		for (int i = 0; i < 64; i++) {
			paData = pids[i];
			// Each of the 64 slots is written as its index byte followed by its bytes, null slots
			// included. The index 64 written after the loop ends the list.
			Serializer.writeByte((byte) i, dos);
			Serializer.writeBytes(paData, dos);
			iCount = DataUtils.byteLength(paData);
			iLen += iCount;
		}
		Serializer.writeByte((byte) 64, dos);
		for (int i = 0; i < pidCount; i++) {
			paData = entryHashes[i];
			Serializer.writeBytes(paData, dos);
			iCount = DataUtils.byteLength(paData);
			iLen += iCount;
		}
		Serializer.writeBytes(payload, dos);
		// payload must be non-null, since its length is read for the result.
		return iLen + payload.length;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(version);
		sb.append(fromId);
		sb.append(toId);
		sb.append(group);
		sb.append("; QCTA=").append(qcta);
		sb.append("; INVAL=").append(invalidation);
		if (pids != null) {
			for (int i = 0; i < 64; i++) {
				if (pids[i] != null) {
					sb.append("; PID").append(i).append('=').append(StringUtils2.bytesToHex(pids[i]));
				}
			}
		}
		return sb.append(']').toString();
	}
	
	public final String toPidString() {
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<64; i++)
			if (pids[i] != null) {
				sb.append(StringUtils2.longToHex(i)).append("K").append(StringUtils2.bytesToHex(pids[i])).append("V");
			}
		
		return sb.toString();
	}
	
	
	// each entry: hex index, 'K', hex pid, 'V'
	public static byte[][] parsePids(String pidString) {
		// Input must be a run of complete entries. For example, "1fK0aV" sets slot 0x1f = 31 to
		// hexToBytes("0a"). A missing K or V, or an index of 64 or more, throws.
		byte[][] pids = new byte[64][];
			
		pidString = pidString.trim();
		
		while (pidString.length() > 0) {
			int pos = pidString.indexOf('K');
			int end = pidString.indexOf('V');
			String index = pidString.substring(0, pos);
			String pid = pidString.substring(pos+1, end);
			
			pids[(int) Long.parseLong(index, 16)] = StringUtils2.hexToBytes(pid);
			
			pidString = pidString.substring(end+1);
		}
		
		return pids;
	}
}
