/*
 * Supplies fixed answers for movelet states whose only job is to compute a successor in prepare.
 * They have no event id, action, screen transition or timeouts, and they are never stable. Any
 * other dispatched event yields null, so such a state reacts to nothing while it is current.
 * Subclasses supply prepare and the busy and blocking flags. Queues are reset unless a subclass
 * overrides resetsQueues.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

/**
 * Base class for movelet states that handle no events and show no screen.
 */
public abstract class MoveletState extends ControllerStateBase
{
  protected MoveletState(final com.bridelin.zenlaro.client.prepared.MoveletState moveletData)
  {
    super(moveletData);
  }

  @Override
  public final int getEventId()
  {
    return 0;
  }

  @Override
  public final Element getAction()
  {
    return null;
  }

  @Override
  public final ScreenProvider getTransition()
  {
    return null;
  }

  @Override
  public final boolean isStable()
  {
    return false;
  }

  @Override
  public final Integer[] getTimeouts()
  {
    return null;
  }

  @Override
  public final State dispatchOther(final int aEvent, final Data aData)
  {
    return null;
  }

  @Override
  public boolean resetsQueues()
  {
    return true;
  }
}
