/*
 * Joins four callback interfaces, the same set PageStore extends, under one type name and declares
 * no methods of its own.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.IndexListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;
import com.bridelin.zenlaro.client.callbacks.SelectionListener;

public interface PageEntry extends IndexListener, Resettable, RefreshListener, SelectionListener
{
}
