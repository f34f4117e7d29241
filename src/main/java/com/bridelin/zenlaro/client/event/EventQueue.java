package com.bridelin.zenlaro.client.event;

import java.util.Vector;

/**
 * Holds pending external events in a {@link Vector} as {@link ExternalEventData} objects.
 */
public final class EventQueue {

	/**
	 * Holds ExternalEventData in arrival order. The controller takes index 0 first and clears the
	 * queue on every state change.
	 */
	final Vector events;
	
	/**
	 * Constructs a new {@link EventQueue}.
	 */
	public EventQueue() {
		
		events = new Vector();

	}
	
	public final boolean hasEvents() {

		return events.size() > 0;

	}

}
