/*
 * Bundles five callback interfaces into one type and declares nothing of its own, so an
 * implementer must supply every method they declare.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.DataListener;
import com.bridelin.zenlaro.client.callbacks.IndexListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;
import com.bridelin.zenlaro.client.callbacks.SelectionListener;

public interface PageCache extends IndexListener, Resettable, RefreshListener, SelectionListener, DataListener
{
}
