package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.error.AbstractHandler;

/**
 * Used to send the external event timeout after a delay. If 'running' was
 * set to false before the delay ends, no event is sent.
 */
public final class ExternalEventTimer implements Task {
	
	/** Set to false to prevent the timeout event from happening. */
	volatile boolean running;;

	/** The delay value. */
	private final long delay;
	
	/** The receiving {@link EventHandler}. */
	private final EventHandler handler;

	/** The track ID. */
	private final int trackId;
	
	/** Number of repetitions. */
	private int remaining;

	/** If not null, the handler's {@link AbstractHandler} object. */
	private final AbstractHandler debugConfig;

	/** Holder for a debug trace. */
	private Exception debugTrace;

	/**
	 * Construct timer for single repetition. The argument delay is the time to
	 * sleep before the external event timeout is sent using
	 * {@link EventHandler#perform}.
	 *
	 * @param _trackId the track ID
	 * @param _parent the receiving {@link EventHandler}
	 * @param _delay the delay
	 * @param _settings the optional debug settings
	 */
	public ExternalEventTimer(int _trackId, EventHandler _parent, int _delay, AbstractHandler _settings) {
		
		running = true;
		
		debugConfig = _settings;
		trackId = _trackId;
		handler = _parent;
		delay = _delay;
		// Unlike EventTimer, the delay is slept once in full, so a cancel only takes effect after
		// the sleep ends.
		remaining = 1;
		
		if (debugConfig != null) {
			try {
				throw new Exception("ExternalEventTimer(trackID=" + _trackId + ", handler=" + _parent + ",time=" + delay);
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
			// The controller passes 0 for a newly queued event, so the drain event is sent without
			// waiting.
			if (delay > 0) {
				try {
					while (remaining > 0) { 
						if (running == false) {
							return;
						}
						remaining -= 1;
						Thread.sleep(delay);
					}
				} catch (InterruptedException e) {
					return;
				}
			}
			// running is not cleared here. The controller cancels this timer itself when it
			// handles event 234.
			if (running) {
				// Event 234 makes the controller dispatch one queued external event and reschedule
				// itself while events remain.
				handler.perform(trackId, 234, null);
			}
		} catch (Exception e) {
		}
		
	}

}
