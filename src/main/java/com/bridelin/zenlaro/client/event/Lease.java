package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.sync.SyncRecord;
import java.util.Date;

/**
 * A lease holds a {@link SyncRecord} together with a {@link Date} that sets
 * its expiration date. 
 */
public final class Lease {

	/** The expiration date. */
	protected Date expiry;
	
	/** The held session. */
	protected SyncRecord session;
	
	
	/**
	 * Returns true if the expiration date is set and still in the future.
	 * 
	 * @return true if the lease is valid, false otherwise
	 */
	public final boolean isValid() {
		
		// A null expiry is invalid. An expiry equal to the current millisecond is also invalid,
		// since after() is strict.
		return expiry != null && expiry.after(new Date(System.currentTimeMillis()));
		
	}
	
	/**
	 * Returns the lease's session object.
	 *
	 * @return the session
	 */
	public final SyncRecord getSession() {
		
		return session;
		
	}
	
}
