/*
 * Single-method contract answering a boolean for an int; many record views here extend it.
 */
package com.bridelin.zenlaro.client.data.view;

public interface BoolReader
{
	boolean isEnabled(final int i);
}
