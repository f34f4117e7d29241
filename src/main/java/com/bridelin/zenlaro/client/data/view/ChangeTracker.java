/*
 * Single no-argument boolean query, so the answer comes from the implementer's own state.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ChangeTracker
{
	boolean isChanged();
}
