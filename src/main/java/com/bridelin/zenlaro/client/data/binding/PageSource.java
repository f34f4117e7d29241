/*
 * Extends the same three callback interfaces as PageSink and PageCursor without adding any method
 * of its own.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.ActivityListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;

public interface PageSource extends Resettable, RefreshListener, ActivityListener
{
}
