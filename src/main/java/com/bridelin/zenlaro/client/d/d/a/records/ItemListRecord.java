/*
 * Turns a packed byte array into an array of key blocks and packs them back. The decoding
 * constructor reads answerCount length-prefixed byte arrays from entryHashes with
 * Serializer.readBytes and wraps each one in a ByteContainer. encodeEntries writes each block's
 * data with Serializer.writeBytes in the same order, so its output can feed the constructor again.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.serial.Serializer;
import com.bridelin.util.ByteContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemListRecord extends Question {

	/** initialize bean */
	public ItemListRecord() {
	}
	
	/** initialize bean */
	public ItemListRecord(final Question question) {
		super(question);
	}
	
	/** decodes the serialized key blocks */
	public ItemListRecord(short questionNumber, int pidCount, byte[] entryHashes, byte[] data) throws IOException {
		
		this.questionNumber = questionNumber;
		this.answerCount = pidCount;
		
		// The count comes from pidCount, not from the buffer: the loop reads exactly that many
		// blocks and ignores any bytes left after them.
		this.keyBlocks = new ByteContainer[this.answerCount];
		final ByteArrayInputStream bin = new ByteArrayInputStream(entryHashes);
		final DataInputStream in = new DataInputStream(bin);
		for (int i = 0; i < this.answerCount; i++) {
			this.keyBlocks[i] = new ByteContainer(Serializer.readBytes(in));
		}
		
		this.encryptedBlock = data;
	}
	
	/**
	 * encodes the key blocks
	 * @return encoded list
	 */
	public final byte[] encodeEntries() throws IOException {
		
		final ByteArrayOutputStream bo = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bo);
		
		for (int i = 0; i < this.keyBlocks.length; i++) {
			Serializer.writeBytes(this.keyBlocks[i].data, out);
		}
		
		// The result holds only the blocks, with no leading count, so whoever decodes it must
		// supply answerCount separately.
		return bo.toByteArray();
	}
}
