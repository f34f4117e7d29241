package com.bridelin.zenlaro.client.edi;

import java.util.Hashtable;

/**
 * DexDriver drops this callback after finish() but keeps it after flush().
 */
public interface DriverCallback {
	
	public abstract int getVersion();
	
	public abstract void load(Hashtable dexData);
	
	public abstract Hashtable convertHeader(Hashtable outputData);
	
	public abstract Hashtable convertItems(Hashtable outputData);
	
	public abstract Hashtable convertSummary(Hashtable outputData);

	public abstract Hashtable finish();

	public abstract void flush();
}
