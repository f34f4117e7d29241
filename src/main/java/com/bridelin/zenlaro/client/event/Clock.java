package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.error.AbstractHandler;
import java.util.Date;

/**
 * Clock and configuration flags of an event controller. The parameter
 * {@link Callback} is the scheduler that runs the controller's timer tasks.
 * The optional {@link AbstractHandler} object, if not null, turns on the
 * diagnostic checks.
 */
public final class Clock {
	
	/** The clock mode, always 1. */
	final byte mode;
	
	/** The scheduler that runs timer tasks. */
	public final Callback owner;
	
	
	/** If true, time is taken from {@link #counter} instead of the system clock. */
	public final boolean simulated;
	
	/** Fixed flag, always true. */
	private final boolean strict;
	
	/** Fixed flag, always true. */
	public final boolean enabled;
	
	/** Fixed step width, always 1. */
	public final int step;

	/** Fixed flag, always true. */
	public final boolean ready;
	
	
	/** Fixed flag, always false. */
	public final boolean debug;
	
	/** Fixed flag, always false. */
	public final boolean logging;
	
	/** Fixed flag, always false. */
	public final boolean tracing;
	
	/** Fixed flag, always true. */
	public final boolean persistent;
	
	/** Fixed flag, always true. */
	public final boolean secure;
	
	/** Fixed flag, always false. */
	private final boolean locked;
	
	
	/** Flag passed in by the creator. */
	public final boolean checked;
	
	/** Version byte. */
	public final byte version;
	

	/** Codes checked by {@link #contains(byte)}. */
	private final byte[] codes;
	
	/** Simulated time value. */
	private volatile long counter;

	/** If not null, the handler's {@link AbstractHandler} object. */
	public AbstractHandler config;

	/** Lowest error level whose stack trace is printed. */
	public byte stackTraceLevel;

	
	/**
	 * Construct {@link Clock} with the given parameters.
	 *
	 * @param _settings		the handler's {@link AbstractHandler} object
	 * @param _owner 		the scheduling {@link Callback}
	 * @param _codes 		the codes checked by {@link #contains(byte)}
	 * @param _checked 		the checked flag
	 */
	private Clock(AbstractHandler _settings, Callback _owner, byte[] _codes, boolean _checked) {
		
		// The controller copies config and owner once at construction, so both must be set before
		// a controller is built from this clock.
		config = _settings;
		mode = 1;
		owner = _owner;
		
		// With simulated false, nextDate, tick and currentTime all read
		// System.currentTimeMillis().
		simulated = false;
		strict = true;
		enabled = true;
		step = 1;
		
		ready = true;
		
		debug = false;
		logging = false;
		tracing = false;
		persistent = true;
		secure = true;
		locked = false;
		
		checked = _checked;
		version = 11;
		
		codes = _codes;
		
		if (simulated) {
			counter = 0;
		}
		
	}
	
	
	/**
	 * Construct {@link Clock} with the given parameters.
	 *
	 * @param _settings		the handler's {@link AbstractHandler} object
	 * @param _owner 		the scheduling {@link Callback}
	 * @param _codes 		the codes checked by {@link #contains(byte)}
	 * @param _checked 		the checked flag
	 * @param _reserved 	the stack trace level
	 */
    public Clock(AbstractHandler _settings, Callback _owner, byte[] _codes, boolean _checked, byte _reserved) {
		this(_settings, _owner, _codes, _checked);
		stackTraceLevel = _reserved;
    }

	
	/**
	 * Returns the current time for this clock.
	 * 
	 * @return the current date
	 */
	public final Date nextDate() {
    	
    	// In simulated mode each call returns the counter and then advances it by one, so two
    	// calls give dates 1 ms apart.
    	return simulated ? new Date((counter++)) : new Date();

	}

	
    /**
     * Returns the next value for this clock (and increments it).
     *
     * @return the current clock value
     */
    public final long tick() {
    	
    	// Only the simulated mode advances state here; currentTime reads the same counter without
    	// advancing it.
    	long ret = simulated 
    		? counter++ 
    		: System.currentTimeMillis();
    	
    	return ret;

    }

	
	/** @return the clock mode */
	public final byte getType() {
		return mode;
	}

    /**
	 * Returns the current value for this clock (without incrementing).
	 *
	 * @return the current clock time value
	 */
	public final long currentTime() {
    	
    	return simulated ? counter : System.currentTimeMillis();
    	
	}
	
	
	/**
	 * Checks if the given code is contained in the array of codes
	 * defined for this clock. 
	 * 
	 * @param code		the code to check
	 * @return true		if the code is included, false otherwise
	 */
	public final boolean contains(byte code) {
		
		boolean ret = false;
		
		// codes must not be null; an empty array makes every code return false, and duplicate
		// codes change nothing.
		int size = codes.length;
		
		for (int i = 0; i < size; i++) {
			if (codes[i] == code) {
				ret = true;
				break;
			}
		}
		
		return ret;
		
	}
	
	
}
