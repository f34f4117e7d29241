/*
 * Joins six callback interfaces into one type with no methods of its own; it is the set PageCache
 * and PageWriter extend with PositionListener added.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.DataListener;
import com.bridelin.zenlaro.client.callbacks.IndexListener;
import com.bridelin.zenlaro.client.callbacks.PositionListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;
import com.bridelin.zenlaro.client.callbacks.SelectionListener;

public interface PageHolder extends IndexListener, Resettable, PositionListener, RefreshListener, SelectionListener, DataListener
{
}
