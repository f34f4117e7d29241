/*
 * Single string lookup by int position, extended by ByteRecordView and ValueProvider.
 */
package com.bridelin.zenlaro.client.data.view;

public interface TextReader
{
	String getTextAt(final int position);
}
