/*
 * Joins three callback interfaces under one type name and adds no methods of its own.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.ActivityListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;

public interface PageCursor extends Resettable, RefreshListener, ActivityListener
{
}
