/*
 * Another empty bundle of the three callback bases shared with PageCursor, PageLoader and
 * PageReader.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.ActivityListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;

public interface PageSink extends Resettable, RefreshListener, ActivityListener
{
}
