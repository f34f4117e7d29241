/*
 * Mutable holder for sync counts, a start time and a target.
 */
package com.bridelin.zenlaro.client.sync;

public final class SyncRecord {
	public int sentCount;
	
	public int receivedCount;
	
	public long startedAt;
	
	public SyncTarget target;
}
