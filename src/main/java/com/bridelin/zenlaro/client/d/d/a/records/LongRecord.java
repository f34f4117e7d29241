/*
 * Final subclass whose only constructor passes all fourteen arguments unchanged and in order to
 * the parent constructor.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.MasterdataRecord;

public final class LongRecord extends MasterdataRecord {

	/** constructor */
	public LongRecord(long muid, String msn, String msc, String pool, String bo,
			String formRecordId, Long formClientId, Long formServerId, Long dexServerId,
			String system, byte keyIdx, byte[] iv, byte[] hmac, byte[] data) {
		super(muid, msn, msc, pool, bo, formRecordId, formClientId, 
				formServerId, dexServerId, system, keyIdx, iv, hmac, data);
	}
}
