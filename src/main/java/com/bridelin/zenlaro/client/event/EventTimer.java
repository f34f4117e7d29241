package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.error.AbstractHandler;

/**
 * Delayed event of an {@link EventHandler}. The field running is set to
 * false to cancel the timer; it then does not send an event as it wakes up.
 */
public final class EventTimer implements Task {
	
    /** Set to false to prevent the timeout event from happening. */
	volatile boolean running;
	
	/** The receiving {@link EventHandler}. */
	private final EventHandler handler;

	/** The delay value. */
	private final long delay;
	
	/** Number of repetitions. */
	private int repeats;
	
	/** The track ID. */
	private final int trackId;
	
	/** The event ID. */
	private final int eventId;
	
	/** The associated given context data. */
	private final Data data;
	
	/** If not null, the handler's {@link AbstractHandler} object. */
	private final AbstractHandler debugConfig;

	/** Holder for a debug trace. */
	private Exception debugTrace;

	/**
	 * Construct timer. The argument delay is the time to sleep before the
	 * event trkID/evtID is sent using {@link EventHandler#performTimeout}, or
	 * using {@link EventHandler#dispatch} if data is not null. Delays above
	 * 2000 ms are slept in steps of one second.
	 *
	 * @param _trkId 	the track ID
	 * @param _handler 	the receiving {@link EventHandler}
	 * @param _delay 	the delay
	 * @param _evtId 	the event ID
	 * @param _data 	the context data
	 * @param _settings the optional debug settings
	 */
	public EventTimer(int _trkId, EventHandler _handler, int _delay, int _evtId, Data _data, AbstractHandler _settings) {
		
		running = true;
		
		debugConfig = _settings;
		
		handler = _handler;
		
		// Long delays are cut into one-second sleeps so a cancel takes effect within a second.
		// Example: 5500 ms gives 5 sleeps, 5000 ms in all, and the remainder is dropped; 2000 ms
		// is slept once in full.
		if (_delay > 2000) {
			delay = 1000;
			repeats = _delay / 1000;
		} else {
			delay = _delay;
			repeats = 1;
		}
		trackId = _trkId;
		eventId	= _evtId;
		data = _data;
		// The exception is only built to capture the creating thread's stack, and only when debug
		// settings are present.
		if (debugConfig != null) {
			try {
				throw new Exception("EventTimer(trackID=" + _trkId + ",handler=" + _handler + ",time=" + _delay + ",event=" + _evtId + ",data=" + _data + ",debug=" + _settings + ")");
			} catch (Exception stack) {
				debugTrace = stack;
			}
    	}
	
	}

	
	/**
	 * Sleeps for the delay and sends the event unless canceled.
	 */
	@Override
	public final void run() {
			
		try {
			// A delay of 0 or less sends the event at once, without sleeping.
			if (delay > 0) {
				try {
					while (repeats > 0) { 
						if (running == false) {
							return;
						}
						repeats -= 1;
						Thread.sleep(delay);
					}
				} catch (InterruptedException e) {
					// if interrupted while waiting, return immediately
					return;
				}
			}
			if (running) {
				// Cleared before sending so the timer fires at most once.
				running = false;
				// Without data the event goes through performTimeout, which passes the
				// dispatcher's state as data.
				if (data == null) {
					handler.performTimeout(trackId, eventId); 
				} else  {
					handler.dispatch(trackId, eventId, data);
				}
			}
		} catch (Exception e) {
		}
	}
	
}
