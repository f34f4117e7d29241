/*
 * Declares what a driver session calls: a version query, an init step, three exchange methods that
 * take and return a Hashtable, and finish and flush.
 */
package com.bridelin.zenlaro.client.edi;

import java.util.Hashtable;

public interface DriverCallback {
	
	public abstract int getVersion();
	
	public abstract void init(Hashtable dexData);
	
	public abstract Hashtable sendDex(Hashtable outputData);
	
	public abstract Hashtable receiveDex(Hashtable outputData);
	
	public abstract Hashtable readDex(Hashtable outputData);

	public abstract Hashtable finish();

	public abstract void flush();
}
