/*
 * Final subclass that fills inherited fields straight from constructor arguments; the no-argument
 * form leaves them as the parent sets them.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.FlaggedMovelet;

public final class FlagRecord extends FlaggedMovelet {

	/** initialize bean */
	public FlagRecord() {
	}
	
	/** initialize bean */
	public FlagRecord(int muid, byte status, boolean active, boolean completed, boolean failed,
			boolean commited, byte[] dataReplySet) {
		this.muid = muid;
		this.status = status;
		// Arguments land in fields by position, not by name: active goes to signed, completed to
		// valid, failed to encrypted and commited to enabled.
		this.signed = active;
		this.valid = completed;
		this.encrypted = failed;
		this.enabled = commited;
		this.encryptedData = dataReplySet;
	}
}
