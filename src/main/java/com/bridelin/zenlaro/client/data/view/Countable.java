/*
 * One int returned with no argument, the same shape as CountGetter's getCount.
 */
package com.bridelin.zenlaro.client.data.view;

public interface Countable
{
	int count();
}
