package com.bridelin.zenlaro.client.event;

/**
 * 
 * Data object for external events.
 */
public final class ExternalEventData {

	/** ID of source the external event is related to. */
	public final long sourceId;
	
	/**	ID of event related to data. */
	final int eventId;

	/** The event type. */
	final byte eventType;

	/** JSON encoded event payload data. */
	public final String json;

	
	/**
	 * Constructs a new {@link ExternalEventData} object.
	 *  
	 * @param evtSrcId
	 * @param evtId
	 * @param evtType
	 * @param _json
	 */
	public ExternalEventData(long evtSrcId, int evtId, byte evtType, String _json) {

		// The source must be registered through addEventSource, or perform rejects the event with
		// -2.
		sourceId = evtSrcId;
		eventId = evtId;

		// Type 0 is dispatched at once unless the same source already has an event in flight, type
		// 1 is always dispatched at once, and any other type is queued.
		eventType = evtType;
		json = _json;

	}
	
	/**
	 * Returns a debug string containing the external event data.
	 * 
	 * @return the string
	 */
	@Override
	public final String toString() {

		StringBuffer buffer = new StringBuffer("ExternalEventData");

		buffer.append("[evtSrcID=").append(sourceId);
		buffer.append(", evtID=").append(eventId);
		buffer.append(", evtType=").append(eventType);
		buffer.append(", json=").append(json);

		return buffer.toString();
	}

}
