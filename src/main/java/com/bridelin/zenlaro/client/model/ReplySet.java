/*
 * Models a reply set: header fields (muid, session id, three statuses, qcta, pos, flag) kept
 * beside an encrypted payload. The payload carries the encryption mode, key, MAC digest, counter,
 * creation date, pm and partition ids, and 64 pid slots. The cipher constructor fills these fields
 * and calls encodePayload, and decodePayload decrypts and restores them in the same order. writeTo
 * sends only muid, session id, pos and payload, so the statuses, qcta and flag are not written.
 * computeMac binds the key to the session id with an HMAC.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.crypto.mode.CipherMode;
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

public class ReplySet implements Encryptable {
	protected final byte[][] pids = new byte[64][];

	protected int muid;
	
	protected int sessionId;
	
	protected short statusA;
	
	protected short statusB;
	
	protected short statusC;
	
	protected short qcta;
	
	protected short pos;
	
	protected byte flag;

	protected byte[] payload;
	protected byte mode;
	protected byte[] key;
	protected byte[] digest;
	protected int counter;
	protected Date createdDate;
	protected int pmId, partitionId;

	
	public ReplySet() {
	}
	
	public ReplySet(int muid, int sessionId, short statusA, short statusB, short statusC, short qcta, short pos, byte flag, byte[] payload) {
		this.muid = muid;
		this.sessionId = sessionId;
		this.statusA = statusA;
		this.statusB = statusB;
		this.statusC = statusC;
		this.qcta = qcta;
		this.pos = pos;
		this.flag = flag;
		this.payload = payload;
	}
	
	public ReplySet(Cipher cipher, int muid, short pos, int sessionId, int counter,
			Date createdDate, int pmId, int partitionId, byte[][] pids, CipherMode cipherMode, byte mode, byte[] encryptionKey)
		throws IOException {
		this.muid = muid;
		this.sessionId = sessionId;
		this.pos = pos;
		this.flag = 0;
		this.statusA = -2;
		this.statusB = -2;
		this.qcta = 0;
		this.statusC = 0;
		
		this.mode = mode;
		// Mode 0 stores an empty key and digest. Any other mode keeps encryptionKey and MACs it
		// using cipherMode.iv as the HMAC key. key must be assigned before computeMac runs,
		// because computeMac hashes it.
		if (this.mode == 0) {
			this.key = new byte[0];
			this.digest = new byte[0];
		} else {
			this.key = encryptionKey;
			this.digest	= computeMac(cipherMode.iv);
		}
		this.counter = counter;

		this.createdDate = createdDate;
		this.pmId = pmId;
		this.partitionId = partitionId;
		// A pids array longer than 64 throws; a shorter one leaves the later slots null.
		System.arraycopy(pids, 0, this.pids, 0, pids.length);
		
		// Runs last so the payload holds every field set above.
		encodePayload(cipher);
	}

	/**
	 * Shallow copy: payload, key, digest, createdDate and the pid byte arrays are shared with the
	 * source.
	 */
	public ReplySet(final ReplySet replySet) {
		this.muid = replySet.muid;
		this.sessionId = replySet.sessionId;
		this.statusA = replySet.statusA;
		this.statusB = replySet.statusB;
		this.qcta = replySet.qcta;
		this.statusC = replySet.statusC;
		this.flag = replySet.flag;
		this.pos = replySet.pos;
		this.payload = replySet.payload;
		this.mode = replySet.mode;
		this.key = replySet.key;
		this.digest = replySet.digest;
		this.counter = replySet.counter;
		this.createdDate = replySet.createdDate;
		this.pmId = replySet.pmId;
		this.partitionId = replySet.partitionId;
		System.arraycopy(replySet.pids, 0, this.pids, 0, replySet.pids.length);
	}

	public final int getMuid() {
		return muid;
	}
	
	public final int getSessionId() {
		return sessionId;
	}

	public final short getStatusA() {
		return statusA;
	}
	
	public final void setStatusA(short statusA) {
		this.statusA = statusA;
	}
	
	public final short getStatusB() {
		return statusB;
	}
	
	public final void setStatusB(short statusB) {
		this.statusB = statusB;
	}
	
	public final short getStatusC() {
		return statusC;
	}
	
	public final void setStatusC(short statusC) {
		this.statusC = statusC;
	}

	public final short getQcta() {
		return qcta;
	}
	
	public final void setQcta(short qcta) {
		this.qcta = qcta;
	}

	public final byte getFlag() {
		return flag;
	}
	
	public final short getPos() {
		return pos;
	}

	public final byte[] getPayload() {
		return payload;
	}

	public final void markFlagged() {
		flag = 1;
	}

	@Override
	public final byte getEncryptionType() {
		return mode;
	}
	
	@Override
	public final byte[] getEncryptionIV() {
		return key;
	}

	@Override
	public final byte[] getEncryptionHMAC() {
		return digest;
	}

	/**
	 * HMAC over key followed by two bytes taken from the session id cast to short; for example,
	 * sessionId 70000 becomes 4464. A null macKey returns null rather than a MAC.
	 */
	@Override
	public final byte[] computeMac(byte[] macKey) {
		if (macKey == null) {
			return null;
		}
		final Mac mac = new DefaultHmac();
		mac.init(macKey);
		mac.update(key);
		
		final byte[] random = new byte[2];
		DataUtils.writeShort((short) sessionId, random);
		mac.update(random);
		return mac.doFinal();
	}
	
	public final void decodePayload(Cipher cipher) throws ZenlaroException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(cipher.decrypt(payload));
			DataInputStream dis = new DataInputStream(bais);
	
			// Reads fields in encodePayload's order, so a change to either method must be mirrored
			// in the other.
			mode = Serializer.readByte(dis);
			key = Serializer.readBytes(dis);
			digest = Serializer.readBytes(dis);
			counter = Serializer.readVarInt(dis);
			createdDate = Serializer.readDate(dis);
			pmId = Serializer.readVarInt(dis);
			partitionId = Serializer.readVarInt(dis);
			for (int i = 0; i < 64; i++) {
				pids[i] = Serializer.readBytes(dis);
			}
		} catch (Exception e) {
			// Any failure is wrapped with code 14. Fields read before the failure keep their new
			// values.
			throw new ZenlaroException((short) 14, cipher, e, (byte) 3);
		}
	}
	
	private void encodePayload(Cipher cipher)
		throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		Serializer.writeByte(mode, dos);
		Serializer.writeBytes(key, dos);
		Serializer.writeBytes(digest, dos);
		Serializer.writeVarInt(counter, dos);
		Serializer.writeDate(createdDate, dos);
		Serializer.writeVarInt(pmId, dos);
		Serializer.writeVarInt(partitionId, dos);
		for (int i = 0; i < 64; i++) {
			Serializer.writeBytes(pids[i], dos);
		}
		payload = cipher.encrypt(baos.toByteArray());
	}

	/**
	 * Returns the payload length only, not the bytes written for the header fields; payload must
	 * be non-null.
	 */
	public final int writeTo(DataOutput dos)
		throws IOException {
		Serializer.writeVarInt(muid, dos);
		Serializer.writeVarInt(sessionId, dos);
		Serializer.writeVarShort(pos, dos);
		Serializer.writeBytes(payload, dos);
		return payload.length;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(256);
		sb.append("replyset=[MUID=").append(muid);
		sb.append("").append(sessionId);
		sb.append("").append(statusA);
		sb.append("").append(statusB);
		sb.append("").append(statusC);
		sb.append("; QCTA=").append(qcta);
		sb.append("; FLAG=").append(flag);
		sb.append("").append(counter);
		sb.append("; CDAT=").append((createdDate != null) ? createdDate.getTime() : 0L);
		sb.append("; PMID=").append(pmId);
		sb.append("").append(partitionId);
		if (pids != null) {
			for (int i = 0; i < 64; i++) {
				if (pids[i] != null) sb.append("; PPID" + i + "=").append(StringUtils2.bytesToHex(pids[i]));
			}
			sb.append(']');
		}
		return sb.toString();
	}
}
