/*
 * Shared constants: a table of version strings and a line terminator.
 */
package com.bridelin.zenlaro.client.edi;

public interface EdiConstants {
	
	String [] versions = new String [] {
			"003030UCS", "003040UCS", 
			"003050UCS", "003070UCS", 
			"004010UCS", "005010UCS", 
			"005020UCS", "006010UCS", 
			"006030UCS", "007030UCS"
	};

	/**
	 * Carriage return plus line feed, the same separator SegmentRegistry splits messages on.
	 */
	String lineTerminator = new String(new byte[]{0x0d, 0x0a});
	
}
