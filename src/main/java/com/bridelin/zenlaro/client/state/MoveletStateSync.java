/*
 * Moves from a movelet into a sync run. prepare first picks the successor: the given next state,
 * or the failure state when none was given. For sync types 1 to 4, and 17 to 20, it then clears
 * the movelet's cache and wraps that successor in a ControllerStateMenuStartSync carrying the
 * counts. When the application runs in silent sync mode, types below 0x10 are first raised by
 * 0x10, so the plain types 1 to 4 map onto 17 to 20.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.event.State;

/**
 * Class MoveletStateSync
 *
 * This state is used to switch from the movelet application state to the
 * sync application state.
 */
public final class MoveletStateSync extends MoveletState
{
  private final byte           syncType;
  private final State     nextState;
  private final int syncLimit;
  private final int syncCount;

  public MoveletStateSync(final com.bridelin.zenlaro.client.prepared.MoveletState moveletData,
                    final byte syncType, final State nextState,
                    final int syncCount, final int syncLimit)
  {
    super(moveletData);
    this.syncType  = syncType;
    this.nextState = nextState;
    this.syncCount = syncCount;
    this.syncLimit = syncLimit;
  }

  @Override
  public final State prepare()
  {
    State state = nextState;

    if(state == null)
    {
      state = getFailureState();
    }

    byte syncType = this.syncType;

    // Example: type 2 in silent mode becomes 0x12 = 18 and is still wrapped. A type of 0x15 is not
    // below 0x10, stays 21 and matches no case, so the plain successor is returned unchanged.
    if(appManager.silentSync && syncType < 0x10)
    {
      syncType += 0x10;
    }

    switch(syncType)
    {
    case 1:
    case 2:
    case 3:
    case 4:
    case 17:
    case 18:
    case 19:
    case 20:
      {
        stateData.moveletData.getMovelet().clearCache();
        stateData.moveletData.getMovelet().getTitleBytes();

        state = new ControllerStateMenuStartSync(session, state, syncType,
                                               null, syncCount, syncLimit);
      }
      break;
    }

    return state;
  }

  @Override
  public final String toString()
  {
    return "MoveletStateSync=[_syncType=" + syncType + "; _nextState=" + nextState + "]";
  }

  @Override
  public final Boolean getBusy()
  {
    return null;
  }

  @Override
  public final Boolean getBlocking()
  {
    return null;
  }

  @Override
  public final boolean resetsQueues()
  {
    return true;
  }
}
