/*
 * One int returned with no argument; Countable has the same shape under another name.
 */
package com.bridelin.zenlaro.client.data.view;

public interface CountGetter
{
	int getCount();
}
