/*
 * Joins Resettable, RefreshListener and ActivityListener under one name, declaring nothing further
 * of its own.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.ActivityListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;

public interface PageReader extends Resettable, RefreshListener, ActivityListener
{
}
