package com.bridelin.zenlaro.client.data.access;

/**
 * The maintenance requests a question's MEL made (MoveletMELRunner); each call only sets its flag.
 */
public final class PendingActions {
	public boolean backupRequested;
	public boolean restoreRequested;
	public boolean clearCacheRequested;
	public boolean clearDataRequested;
	public boolean shutdownRequested;
	public boolean restartRequested;
}
