package com.bridelin.zenlaro.client.event;

/**
 * Receiver of process events.
 */
public interface EventHandler {
	
	/**
	 * Accepts an event.
	 * 
	 * @param trackId the track ID
	 * @param eventId the event ID
	 * @param data the context data
	 * 
	 * @return an int value indicating success or failure
	 */
	public abstract int perform(int trackId, int eventId, Data data);

	
	/**
	 * Handles a timeout event.
	 * 
	 * @param trackId the track ID
	 * @param eventId the event ID
	 */
	public abstract void performTimeout(int trackId, int eventId);

	
	/**
	 * Sends an event after the given delay.
	 *
	 * @param trackID the track ID
	 * @param eventID the event ID
	 * @param data the context data
	 * @param delay the delay in ms
	 */
	public abstract void scheduleEvent(int trackID, int eventID, Data data, int delay);


	/**
	 * Adds an evtSrcId .
	 *
	 * @param evtSrcId the source ID
	 */
	public abstract void addEventSource(long evtSrcId);
	
	
	/**
	 * Returns the track ID of this {@link EventHandler}.
	 * 
	 * @return the ID
	 */
	public abstract int getTrackId();


	/**
	 * Handles an event.
	 *
	 * @param trackId the track ID
	 * @param evtId the event ID
	 * @param data the context data
	 */
	public abstract void dispatch(int trackId, int evtId, Data data);
	
	
	/**
	 * Removes an evtSrcId .
	 *
	 * @param evtSrcId the source ID
	 */
	public abstract void removeEventSource(long evtSrcId);


	/**
	 * Is event handling in progress?
	 */
	public abstract boolean isPerforming();

}
