package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.data.movelet.prepared.MoveletStateData;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.error.ZenlaroException;

public final class MoveletTransitionForward extends MoveletTransitionBase
{
  public MoveletTransitionForward(MoveletStateData moveletData, final ScreenData[] cycleStates)
  {
    super(moveletData, cycleStates, (byte) 0);
  }

  @Override
  public final Listener prepare()
  {
    try
    {
      // Forward needs screens; null fails here and, like every failure in this method, is wrapped
      // as ZenlaroException 602.
      if(cycleStates == null)
      {
        throw new IllegalStateException();
      }

      // Run pending screens
      applyCycleStates();

      // Create nextState
      final int skipItemState = cycleStates.length;
      // The screen count is passed on, so the counters advance by one per applied screen.
      Listener nextState = new MoveletSetupNewQuestion(stateData, questionNum, prevQNum, currentCycle,
                                                            hasPendingReply, false, skipItemState);
      if(display != null)
      {
        new StringBuilder("Forward navigation: nextState=").append(nextState);
      }

      // Data access is released and closed before the sync state is built, and the closed manager
      // is handed to it.
      if(dataAccessManager.paramsChanged)
      {
        // parameters changed: run a sync before the next state
        final int paramMask = dataAccessManager.paramMask;
        final int maxQCount = dataAccessManager.maxQCount;

        dataAccessManager.release();
        dataAccessManager.close();

        nextState = new ControllerStateMenuStartSync(session, nextState, 49, dataAccessManager, paramMask, maxQCount);
      }

      return nextState;
    }
    catch (Exception e)
    {
      // wrap the error, adding this state
      throw new ZenlaroException((short) 602, this, e);
    }
  }
}
