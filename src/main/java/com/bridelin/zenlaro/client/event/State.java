package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

/**
 * The API for a FSM state, driven by an {@link EventController}.
  */
public interface State {
	
	/**
	 * Called when the state is entered.
	 *  
	 * @return the next state, either a new one or the current
	 * 	or null
	 */
    public State prepare() throws Exception;
	
	
	/**
	 * Dispatches an event to be handled by this {@link State} object.
	 * Called by {@link EventController}.
	 *
	 * @param evtId 	the event ID
	 * @param data 		the optional context data that is passed to the state
	 * @return 			the next state, either a new one or the current one
	 * @throws Exception the optional errors
	 */
	public State handleEvent(int evtId, Data data) throws Exception;
	
	
	/**
	 * Returns the action ID requested by {@link EventController} when the
	 * state has been entered; 0 for none.
	 *
	 * @return the action ID
	 */
	public int getEventId();

	
	/**
	 * Returns an array of timeout values or null. The smallest non-null
	 * value is scheduled as timeout event of its index.
	 *	
	 * @return the array
	 */
	public Integer[] getTimeouts();
	
	
	/**
	 * Returns a boolean that indicates if the state accepts events with
	 * any track ID.
	 * 
	 * @return true if any track ID is accepted, false otherwise
	 */
	public boolean acceptsAnyTrack();
	
	/**
	 * Returns true if the registered event sources shall be reset
	 * when this state is entered, otherwise false. 
	 *
	 * @return true or false
	 */
	public boolean resetsQueues();

	/**
	 * Read on entering the state: true opens the busy indicator, false closes it, null leaves it
	 * as it is.
	 */
	public Boolean getBusy();

	/**
	 * Read before every handleEvent and applied with the same true, false and null rule as
	 * getBusy.
	 */
	public Boolean getBlocking();

	/**
	 * Sent along with getEventId to the dispatcher's addRequest, only when that ID is not 0.
	 */
	public Element getAction();
	
	/**
	 * Shown only when the state returns itself and isStable is true; null instead clears the
	 * performing flag.
	 */
	public ScreenProvider getTransition();

	/**
	 * Returns whether the state keeps its timers and transition screen when
	 * it is returned again as next state.
	 *
	 * @return true if stable
	 */
	public boolean isStable();
	
}
