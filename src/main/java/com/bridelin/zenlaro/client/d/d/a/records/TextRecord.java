/*
 * Final subclass that only forwards a name to its parent constructor.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.NamedVersion;

public final class TextRecord extends NamedVersion {

	/** initialize bean */
	public TextRecord(String name) {
		super(name);
	}
}
