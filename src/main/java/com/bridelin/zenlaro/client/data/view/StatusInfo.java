/*
 * Two no-argument boolean queries and one label string, all answered from implementer state.
 */
package com.bridelin.zenlaro.client.data.view;

public interface StatusInfo
{
	boolean isActive();

	boolean isAvailable();

	String getStatusLabel();
}
