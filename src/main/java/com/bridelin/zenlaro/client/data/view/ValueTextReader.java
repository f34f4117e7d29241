/*
 * Maps an int key to a short and to a string; it has no parent interface.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ValueTextReader
{

	short getShortValue(int key);

    String getKeyText(int key);
}
