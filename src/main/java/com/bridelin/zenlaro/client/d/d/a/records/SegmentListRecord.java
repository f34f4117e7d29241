/*
 * Unpacks pidCount length-prefixed hash arrays from a single byte buffer in its constructor, and
 * encodeSegments packs them back with Serializer.writeBytes in the same order. The constructor
 * also copies the given pids into the inherited pids array and stores the remaining arguments.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.serial.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SegmentListRecord extends PidSet {

	/** initialize bean */
	public SegmentListRecord(final PidSet pidSet) {
		super(pidSet);
	}
	
	/** initialize bean */
	public SegmentListRecord(short version, short tpid, int pidCount, 
			byte[][] pids, byte[] entryHashes, Long validUntil, byte[] data) throws IOException {
		this.version = version;
		this.group = tpid;
		this.pidCount = pidCount;
		
		// Copies into the existing pids array, which must already exist with room for pids.length
		// entries; otherwise System.arraycopy throws.
		System.arraycopy(pids, 0, this.pids, 0, pids.length);
		
		// The array is sized from pidCount, so encodeSegments later writes exactly pidCount
		// entries, and any input bytes after the last one are ignored.
		this.entryHashes = new byte[pidCount][];
		final ByteArrayInputStream bin = new ByteArrayInputStream(entryHashes);
		final DataInputStream in = new DataInputStream(bin);
		for (int i = 0; i < this.pidCount; i++) {
			this.entryHashes[i] = Serializer.readBytes(in);
		}

		this.invalidation = validUntil;
		this.payload = data;
	}

	public final byte[] encodeSegments() throws IOException {
		
		final ByteArrayOutputStream bo = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bo);
		
		for (int i = 0; i < this.entryHashes.length; i++) {
			Serializer.writeBytes(this.entryHashes[i], out);
		}
		
		return bo.toByteArray();
	}
}
