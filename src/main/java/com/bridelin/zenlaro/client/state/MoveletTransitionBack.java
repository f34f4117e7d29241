/*
 * Performs a back step in a movelet. If asked, prepare runs each screen's leave-back MEL handler,
 * and it applies pending screens when the initial cycle has no working copy. It then decides where
 * to go back to: inside the current cycle, or out to the parent cycle when the current cycle began
 * at the recorded previous question. The chosen cycle and previous-question number are handed to
 * MoveletSetupNewQuestion, with the recorded previous question as the new question. Any failure is
 * wrapped as ZenlaroException 602.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.screen.data.QuestionState;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.error.ZenlaroException;

public final class MoveletTransitionBack extends MoveletTransitionBase
{
	private boolean rollbackFlag;

  public MoveletTransitionBack(com.bridelin.zenlaro.client.prepared.MoveletState moveletData, final ScreenData[] screenStates, boolean rollbackFlag)
  {
    super(moveletData, screenStates, (byte) 1);
    this.rollbackFlag = rollbackFlag;
  }

  @Override
  public final State prepare()
  {
    try
    {
      boolean skipRollbackCurrentQuestion = false;

      if(rollbackFlag)
      {
        // rollback the screens, from the last to the first
        for(int i = cycleStates.length - 1; i >= 0; i--)
        {
          final ScreenData       screenRenderer = cycleStates[i];
          final MoveletMELRunner sessionEvents  = screenRenderer.sessionEvents;

          // Each screen is marked MEL_ON_LEAVE_BACK while its handler runs and BACK_TRANSITION
          // afterwards. If a handler throws, that screen keeps the first state, and screens before
          // it in the array are left unmarked.
          screenRenderer.state.state = QuestionState.MEL_ON_LEAVE_BACK;
          sessionEvents.runMelOnLeaveBack();

          screenRenderer.state.state = QuestionState.BACK_TRANSITION;
        }
      }

      // apply the pending screens only if there is no working copy yet
      if(!(initialCycle.workingCopy != null))
      {
        applyCycleStates();
      }

      final short currentQPrevNum = stateData.previousQuestionNum;

      short newPrevQNum;
      CycleState newCycle;

      // Here the step stays in the initial cycle, taking the previous-question number the cycle
      // derives. The flag set below becomes rollbackAllowed in the setup state, which makes it
      // invalidate later cached replies once it finds the question's reply.
      if(currentQPrevNum == -2 ||
         this.initialCycle.initQNum != currentQPrevNum)
      {
        // Calculate new cycle and prevQNum from the last reply
        newPrevQNum = this.initialCycle.getPrevQNum(currentQPrevNum);
        newCycle    = this.initialCycle;

        skipRollbackCurrentQuestion = true;
      } else {
        // The current cycle starts at this question: return to the parent cycle.
        newPrevQNum        = this.initialCycle.prevQNum;
        if(enabled)
        {
          // Checked only when enabled: both ways of deriving the previous question must agree at a
          // cycle boundary.
          final short justToCompare = this.initialCycle.getPrevQNum(currentQPrevNum);
          if(justToCompare != newPrevQNum)
          {
            throw new IllegalStateException("Invalid prevQNum on back operation: " + justToCompare + " != " + newPrevQNum);
          }
        }
        newCycle           = this.initialCycle.parent; // cycle to return to below

        if(newCycle == null)
        {
          throw new RuntimeException("Invalid cycle cancel: newCycleState=null, _currentQPrevNum=" + currentQPrevNum);
        }

        final CycleState childStateToCancel = this.initialCycle;

        //rollbackWorkingCycle
        if(newCycle.debug)
        {
          if(newCycle.workingCopy != childStateToCancel)
          {
            throw new IllegalArgumentException("given childState must match internal workingstate for rollback: " + childStateToCancel + " == " + newCycle.workingCopy);
          }

          new StringBuilder("rollbackWorkingCycle(").append(newCycle.workingCopy).append(")");
        }
        // Dropping the parent's working copy discards the child cycle, so the following setup step
        // works in the parent.
        newCycle.workingCopy = null;
      }

      // forwardAllowed is true, so the setup state may restore the count and previous question
      // from a deeper session cycle. A count of 1 advances both counters by one.
      return new MoveletSetupNewQuestion(stateData, currentQPrevNum, newPrevQNum, newCycle, skipRollbackCurrentQuestion, true, 1);
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 602, this, e);
    }
  }
}
