/*
 * Joins four callback interfaces, identical to PageEntry's set, so one class can satisfy both
 * types with the same methods.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.IndexListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;
import com.bridelin.zenlaro.client.callbacks.SelectionListener;

public interface PageStore extends IndexListener, Resettable, RefreshListener, SelectionListener
{
}
