/*
 * Final subclass that passes a name and a byte array straight to its parent constructor.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.NamedBlob;

public final class ByteRecord extends NamedBlob {

	/** initialize bean */
	public ByteRecord(String name, byte[] data) {
		super(name, data);
	}
}
