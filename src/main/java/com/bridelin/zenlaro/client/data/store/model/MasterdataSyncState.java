package com.bridelin.zenlaro.client.data.store.model;

/**
 * Sync state of one master data pool group: the revision (old timestamp) and the timestamp of
 * the last download, and whether the server still awaits an acknowledgement.
 */
public final class MasterdataSyncState {
	private final long poolId;
	private final String poolGroup;
	private final long oldTimestamp;
	private final long newTimestamp;
	private final boolean needsAck;

	public MasterdataSyncState(long poolId, String poolGroup, long oldTimestamp, long newTimestamp, boolean needsAck) {
		this.poolId = poolId;
		this.poolGroup = poolGroup;
		this.oldTimestamp = oldTimestamp;
		this.newTimestamp = newTimestamp;
		this.needsAck = needsAck;
	}

	public MasterdataSyncState(MasterdataSyncState state, long oldTimestamp, long newTimestamp, boolean needsAck) {
		this(state.poolId, state.poolGroup, oldTimestamp, newTimestamp, needsAck);
	}

	public long getPoolId() {
		return poolId;
	}

	public String getPoolGroup() {
		return poolGroup;
	}

	public long getOldTimestamp() {
		return oldTimestamp;
	}

	public long getNewTimestamp() {
		return newTimestamp;
	}

	public boolean isNeedsAck() {
		return needsAck;
	}

	/** Request block 66: pool id, pool group and the time of its last download, as reply 58 gave them. */
	public void writeTo(java.io.DataOutput out) throws java.io.IOException {
		com.bridelin.serial.Serializer.writeVarLong(poolId, out);
		com.bridelin.serial.Serializer.writeString(poolGroup, out);
		com.bridelin.serial.Serializer.writeVarLong(newTimestamp, out);
	}
}
