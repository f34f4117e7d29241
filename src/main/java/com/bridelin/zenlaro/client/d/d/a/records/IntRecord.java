/*
 * Final subclass that either copies another instance through the parent's copy constructor or sets
 * six inherited fields from arguments.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.Movelet;

public final class IntRecord extends Movelet {

	/** initialize bean */
	public IntRecord() {
	}
	
	/** initialize bean */
	public IntRecord(final Movelet movelet) {
		super(movelet);
	}
	
	/** initialize bean */
	public IntRecord(int muid, int repsCount, byte[] pid, byte state, byte[] data, long validUntil) {
		this.muid = muid;
		// Parameters map by position: repsCount becomes messageCount, pid primaryData, state
		// flags, data encryptedData and validUntil stamp.
		this.messageCount = repsCount;
		this.primaryData = pid;
		this.flags = state;
		this.encryptedData = data;
		this.stamp = validUntil;
	}
}
