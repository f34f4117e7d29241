/*
 * Extends the same three callback interfaces as PageCursor and adds no methods, so the two differ
 * only by name.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.ActivityListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;

public interface PageIndex extends Resettable, RefreshListener, ActivityListener
{
}
