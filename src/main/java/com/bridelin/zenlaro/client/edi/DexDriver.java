package com.bridelin.zenlaro.client.edi;

import java.util.Hashtable;

/**
 * Base class of the DEX drivers; holds the callback of the running session.
 */
public abstract class DexDriver {

	/**
	 * Starts closed; finish and flush need a callback and closed set to false.
	 */
	public boolean closed = true;

	public DriverCallback driver;

	/** retrieve all segments supported by driver */
	public abstract int [] supportedTypes();
	
	/** check for support of segment type */
	public final boolean supports(int segmentType) {
		
	    boolean supportedType = false;
		
	    // Called on every check, so each call rescans the whole list.
	    int[] allowedTypes = supportedTypes();
		for (int i = 0; i < allowedTypes.length; i++) {
			if (allowedTypes[i] == segmentType) {
				supportedType = true;
				break;
			}
		}
		
		return supportedType;
	}
	
	/**
	 * @param driverCode the segment number to get the callback for
	 * @return the driver callback for that segment number
	 */
	public abstract DriverCallback segmentFor(int driverCode);

	/** ends the session and returns the callback's result, or null if it failed */
	public final Hashtable finish(){
		
		// An inactive driver throws rather than returning null.
		if (driver == null || closed) {
			throw new IllegalStateException("Dex driver is not initilized."); 
		}
		
		Hashtable data = null;
		// Any Throwable from the callback is swallowed and leaves data null. The driver is reset
		// either way.
		try {
			data = driver.finish();
		} catch (Throwable t) {}
		
		driver = null;
		closed = true;
		
		return data;
	}
	
	/** test if this driver is being used */
	public final boolean isActive() {
		return (driver != null && !closed);
	}
	
	/** 
	 * Flushes the callback; errors are ignored.
	 * 
	 * @return an empty table
	 */
	public final Hashtable flush(){
	    // Unlike finish, flush keeps the callback and the open state.
	    if (driver == null || closed) {
	        throw new IllegalStateException("Dex driver is not initilized.");
	    }
		// Always returns a new empty table, whatever the callback did.
		Hashtable flushed = new Hashtable();
		try {
			driver.flush();
		} catch (Throwable t) {}
		return flushed;
	}
}
