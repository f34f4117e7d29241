/*
 * Same three callback bases as PageCursor and PageIndex, with no methods added, so an implementer
 * supplies only inherited ones.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.ActivityListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;

public interface PageLoader extends Resettable, RefreshListener, ActivityListener
{
}
