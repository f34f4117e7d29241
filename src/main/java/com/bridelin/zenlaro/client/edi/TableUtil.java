/*
 * Helper that stores a string in a Hashtable only when StringUtils2.isBlank reports it as not
 * blank.
 */
package com.bridelin.zenlaro.client.edi;

import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

public final class TableUtil {

	public static void putIfPresent(Hashtable table, String key, String value){
		if (!StringUtils2.isBlank(value)) {
			table.put(key, value);
		}
	}
}
