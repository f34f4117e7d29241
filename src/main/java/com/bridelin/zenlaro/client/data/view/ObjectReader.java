/*
 * Untyped Object lookup by int, so callers must cast the result themselves.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ObjectReader
{
	Object getObject(int i);
}
