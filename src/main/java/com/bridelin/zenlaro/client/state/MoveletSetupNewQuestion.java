package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.error.ZenlaroException;

/**
 * Applies a computed target: end codes finalize the movelet; otherwise it fixes the counters and
 * cycle, persists replies and continues through the pending MEL trigger.
 */
public final class MoveletSetupNewQuestion extends MoveletState
{
  private final short newQNum;
  private final CycleState    cycleState;
  private final boolean       rollbackAllowed;
  private final boolean       forwardAllowed;
  private final short newPrevQNum;
  private final int questionCount;

  public MoveletSetupNewQuestion(com.bridelin.zenlaro.client.prepared.MoveletState moveletData, final short newQNum, final short newPrevQNum, CycleState cycleState, final boolean rollbackAllowed, final boolean forwardAllowed, final int skipItemState)
  {
		super(moveletData);

		this.newQNum        = newQNum;
		this.cycleState     = cycleState;
		this.rollbackAllowed   = rollbackAllowed;
		this.forwardAllowed = forwardAllowed;
		this.newPrevQNum = newPrevQNum;
		this.questionCount  = skipItemState;

		// Zero is rejected only when a display exists.
		if (display != null)
		{
			if(newQNum == 0)
			{
			  throw new IllegalArgumentException("QNum may not be 0!");
			}
		}
  }

  @Override
  public final State prepare()
  {
    try
    {
      // Counters advance by the question count, at least 1, and the short casts wrap past 32767.
      // E.g. qCountAbs 10 with 3 screens gives 13; 0 screens gives 11.
      short actualNewQCountAbs  = (short)(stateData.qCountAbs  + Math.max(1, questionCount));
      short actualNewQCountNorm = (short)(stateData.qCountNorm + Math.max(1, questionCount));
      short actualNewPrevQNum = newPrevQNum;

      // movelet end codes
      switch(newQNum)
      {
        // -2 also resets the normal count to 0 before the shared end handling.
        case -2:
        {
          actualNewQCountNorm = 0;
        }
        // fall through

        case -1:
        case -3:
        {
          // Only -1 finalizes with the return flag set.
          final boolean returnFlag = newQNum == -1;

          stateData.update2(newQNum, actualNewPrevQNum, actualNewQCountNorm, actualNewQCountAbs, cycleState);

          return new MoveletStateFinalized(stateData, returnFlag);
        }
        //No break, use default for normal operations
      }

      // Other values, including other negatives, continue here; with a display, values of 0 or
      // below throw before the update.
      final CycleState sessionCycleState = stateData.cycleState;

      // Check to see if the cycle is the same as the current one or contains it:
      if(sessionCycleState.getDepth() > cycleState.getDepth() && forwardAllowed)
      {
        actualNewQCountNorm = sessionCycleState.qCount;
        actualNewPrevQNum   = sessionCycleState.prevQNum;
      } else {
        // Standard cycle
        if(sessionCycleState.getDepth() < cycleState.getDepth())
        {
          // deeper cycle: invalidate its replies
          cycleState.invalidateReplies(actualNewQCountNorm);
        } else {
          // sessionCycleState and currentCycleState have the same depth,
          // so search for the current question in this cycle, to continue from there.
          final PidSet replyContainer = cycleState.findReply(newQNum, true);
          // Only an earlier valid reply rewinds qCountNorm and prevQNum to it; one at or after the
          // new count is ignored.
          if(replyContainer != null && replyContainer.isValid() && (actualNewQCountNorm > replyContainer.group))
          {
            // Set the right new QCountNorm.
            replyContainer.decodeState(errorLogger.getCipher());
            actualNewQCountNorm = replyContainer.group;
            actualNewPrevQNum   = replyContainer.getFromId();
          } // Otherwise, take the 'default'

          // With rollback allowed, replies after the resulting count are invalidated.
          if(rollbackAllowed && replyContainer != null)
          {
            // Invalidate following replies, that are possibly cached in a subcycle
            cycleState.invalidateReplies(actualNewQCountNorm);
          }
        }
      }

      if(enabled)
      {
        if(actualNewPrevQNum == 0)
        {
          throw new IllegalStateException("_actualNewPrevQNum is 0 (this=" + getClass() + ")");
        }
        new StringBuilder("_setupNewState(): actualNewQCountAbs=").append(actualNewQCountAbs).append(", actualNewQCountNorm=").append(actualNewQCountNorm)
                                   .append(", desiredNewQCountNorm=").append(actualNewQCountNorm);
      }

      // persist replies and update the reply set
      if(stateData.updateMovelet)
      {
        // updateReplySet runs only when persistReplies returns true.
        if(cycleState.persistReplies())
        {
          dataAccessManager.updateReplySet(this.newQNum, actualNewQCountNorm, actualNewQCountAbs, actualNewPrevQNum, false);
        }
      }

      if (display != null)
      {
        if (this.newQNum <= 0)
        {
          throw new IllegalStateException("_newQuestionNumber=" + this.newQNum);
        }
      }

      // set the session attributes from this new state for the next question.
      stateData.update2(newQNum, actualNewPrevQNum, actualNewQCountNorm, actualNewQCountAbs, cycleState);

      State       nextState;
      final State moveletSource;

      // A pending movelet source takes precedence over a new question state; either way the MEL
      // trigger state runs first.
      if((moveletSource = stateData.moveletSource) != null)
      {
        nextState = moveletSource;
      } else {
        nextState = new ControllerStateMoveletQuestion(stateData, forwardAllowed);
      }

      return(new ControllerStatePendingMelTrigger(stateData, nextState, false, false, false, false));
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 604, stateData, e);
    }
  }


  @Override
  public final String toString()
  {
    return "ControllerStateMoveletTransitionSetupNewQuestionState";
  }

  @Override
  public final Boolean getBusy()
  {
    return Boolean.TRUE;
  }

  @Override
  public final Boolean getBlocking()
  {
    return Boolean.TRUE;
  }
}
