/*
 * Writes an error record's fields to a DataOutput and reads them back in the same order through
 * the Serializer helpers. write and read must stay in lockstep: time, module id, code, message,
 * error class and severity, then every internal trace entry followed by every error trace entry.
 * Both trace arrays are walked by their current lengths and no count is written. The reading
 * object's arrays must therefore already have the sizes the writer used, or the fields after them
 * go out of step.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.serial.Serializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class Header extends ErrorRecord {
	
	private final boolean ready;

	/** initialize bean */
	public Header() {
		this.ready = true;
	}
	
	/** initialize bean */
	public Header(final ErrorRecord error) {
		this.ready = true;
		this.copyFrom(error);
	}
	
	public final void write(DataOutput out) throws IOException {
		Serializer.writeVarLong(time, out);
		Serializer.writeVarInt(moduleId, out);
		Serializer.writeVarShort(code, out);
		Serializer.writeString(message, out);
		Serializer.writeString(errorClass, out);
		Serializer.writeByte(severity, out);
		for (int i = 0, l = internalTrace.length; i < l; i++) {
			Serializer.writeString(internalTrace[i], out);
		}
		for (int i = 0, l = errorTrace.length; i < l; i++) {
			Serializer.writeString(errorTrace[i], out);
		}
	}
	
	public final void read(DataInput in) throws IOException {
		time = Serializer.readVarLong(in);
		moduleId = Serializer.readVarInt(in);
		code = Serializer.readVarShort(in);
		message = Serializer.readNullableString(in);
		errorClass = Serializer.readNullableString(in);
		severity = Serializer.readByte(in);
		for (int i = 0, l = internalTrace.length; i < l; i++) {
			internalTrace[i] = Serializer.readNullableString(in);
		}
		for (int i = 0, l = errorTrace.length; i < l; i++) {
			errorTrace[i] = Serializer.readNullableString(in);
		}
	}
}
