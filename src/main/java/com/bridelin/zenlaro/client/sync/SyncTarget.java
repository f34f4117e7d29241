/*
 * Empty interface; SyncRecord holds a reference to one as its target.
 */
package com.bridelin.zenlaro.client.sync;

public interface SyncTarget {
	
}
