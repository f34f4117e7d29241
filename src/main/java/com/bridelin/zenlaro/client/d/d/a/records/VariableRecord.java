/*
 * Final subclass that sets name, priority, timestamp and value directly; the no-argument
 * constructor leaves them to the parent.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.StoredVariable;

public final class VariableRecord extends StoredVariable {

	/** initialize bean */
	public VariableRecord() {
	}
	
	/** initialize bean */
	public VariableRecord(String name, short priority, long timestamp, byte[] value) {
		this.name = name;
		this.priority = priority;
		this.timestamp = timestamp;
		this.value = value;
	}
}
