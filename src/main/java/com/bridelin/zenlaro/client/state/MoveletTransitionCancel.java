/*
 * Ends a movelet by cancelling. When screens are given, it applies them through the base logic as
 * a non-forward step, and it saves the replies and the reply set if the movelet is updatable and
 * the session's cycle is the root. It then refreshes the movelet's list entry when prefetching
 * applies and closes data access. It returns the given cancel state in every case, even when
 * screens are null. Failures become ZenlaroException 602.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.error.ZenlaroException;

public final class MoveletTransitionCancel extends MoveletTransitionBase
{
  private final State cancelState;

  public MoveletTransitionCancel(com.bridelin.zenlaro.client.prepared.MoveletState moveletDataAccessManager, final ScreenData[] cycleStates, final State cancelState)
  {
    super(moveletDataAccessManager, cycleStates, (byte) 2);

    this.cancelState = cancelState;
  }

  @Override
  public final State prepare()
  {
    try
    {
      if(cycleStates != null)
      {
        // Run pending screens
        applyCycleStates();

        // The result of persistReplies is not checked. The reply set is written from the session's
        // current question data either way.
        if(stateData.updateMovelet && stateData.cycleState.isRoot())
        {
          // Save data
          initialCycle.persistReplies();

          dataAccessManager.updateReplySet(stateData.questionNum, stateData.qCountNorm,
                                           stateData.qCountAbs, stateData.previousQuestionNum, false);
        }

        final ListManager listManager = session.listManager;
        final Integer listIndex = new Integer(stateData.moveletData.muid);

        // The list item is rebuilt only for a prefetched movelet that the list context can provide
        // a cipher for.
        if(listManager.prefetchEnabled && listManager.movelets.contains(listIndex))
        {
          final Movelet movelet = (Movelet)listManager.movelets.get(listIndex);

          if(listManager.context.cipherFor(movelet) != null)
          {
            listManager.toListItem(listIndex, true);
          }
        }

        dataAccessManager.close();
      }

      return cancelState;
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 602, this, e);
    }
  }
}
