/*
 * Provides the shared logic behind forward, back and cancel steps. applyCycleStates walks the
 * shown screens in order. For each screen it works out the next question, opens a parameter
 * subcycle where the question is paged, and builds that screen's replies into the cycle's reply
 * cache. It then works out the resulting cycle and previous question and commits the working
 * cycle. It leaves questionNum, prevQNum, currentCycle and hasPendingReply in fields, which
 * subclasses read after the call to build their next state. The two offset counters start from the
 * session's counts and rise by one per processed screen.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.prepared.PreparedReplySet;
import com.bridelin.zenlaro.client.prepared.ReplyCache;
import com.bridelin.zenlaro.client.prepared.ReplyMask;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.screen.data.QuestionState;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.ReplyItem;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public abstract class MoveletTransitionBase extends MoveletState
{
  /**
   * Field initializers run after the superclass constructor, so these four fields copy stateData
   * as it stands when the transition is created. Later changes to stateData do not reach them.
   */
  protected short              syncOffsetA = stateData.qCountAbs;
  protected short              syncOffsetB = stateData.qCountNorm;
  protected short              prevQNum    = stateData.previousQuestionNum;
  protected final CycleState   initialCycle = stateData.cycleState;

  /**
   * Set by applyCycleStates only once a screen is processed, and null before then.
   */
  protected CycleState         currentCycle = null;                           // current question's cycle

  protected boolean            hasPendingReply = false;
  protected short              questionNum = 0;

  protected final ScreenData[] cycleStates;
  /**
   * The shown subclasses pass 0 for forward, 1 for back and 2 for cancel. Only 0 counts as forward
   * here; any other value takes the non-forward path.
   */
  protected final byte         transitionType;

  public MoveletTransitionBase(com.bridelin.zenlaro.client.prepared.MoveletState moveletData, final ScreenData[] cycleStates, final byte transitionType)
  {
    super(moveletData);

    this.cycleStates    = cycleStates;
    this.transitionType = transitionType;
  }

  /**
   * Builds one PidSet from a screen's pending replies and stores it in the cycle's reply cache
   * under its question number. Exceptions are rethrown as ZenlaroException 603 carrying the cycle.
   */
  private void buildReplies(CycleState currentCycle, short newQNum, short prevQNum, short syncOffsetAbs, short syncOffsetInQueue, Question question, PreparedReplySet pendingReplies)
  {
    try
    {
      Date         now           = config.nextDate();

      short      qNum          = question.questionNumber;
      Vector       replies       = new Vector();
      // The context is the upload data, then the question's salt, then syncOffsetAbs as two
      // big-endian bytes. For example, 300 contributes 0x01 and 0x2C.
      byte[]       context       = DataUtils.concat(dataAccessManager.getUploadData(), question.getSalt(), new byte[] { (byte) (syncOffsetAbs >> 8), (byte) (syncOffsetAbs >> 0) });

      // collect replies from screens.
      for(Enumeration en = pendingReplies.repliesByKey.elements(); en.hasMoreElements();)
      {
        PreparedReply reply  = (PreparedReply)en.nextElement();

        Answer        answer = question.findAnswerByNumber(reply.answerId);
        // A reply whose answer id is not among the question's answers is dropped. It is only noted
        // when a display is present.
        if(answer != null)
        {
          // create ReplyItems from collected Answers and texts.
          String replyText;

          // answers of type 7 get an empty reply text
          if(reply instanceof PreparedAnswer && ((PreparedAnswer)reply).answerType == 7)
          {
            replyText = "";
          } else {
            replyText = StringUtils2.applyReplacements(pendingReplies.initialTable, StringUtils2.toStringOrEmpty((Object)reply.replyText));
          }

          String replyKey = reply.getClientKey();
          byte[] replyData = null;

          // Binary data travels only with replies marked used; the others carry null.
          if(reply.isUsed())
          {
            replyData = reply.getData();
          }

          replies.addElement(new ReplyItem(answer, replyKey, replyText, replyData,
                                           dataAccessManager.replySetContext, context));
        } else
        if(display != null)
        {
          new StringBuilder("PreparedReply for unknown Answer: ").append(reply);
        }
      }

      byte[][] paramValues = currentCycle.paramValues;

      final ReplyItem[] items = new ReplyItem[replies.size()];
      replies.copyInto(items);

      final PidSet replySet = new PidSet(syncOffsetInQueue, syncOffsetAbs, qNum, prevQNum,
                                         newQNum, now, paramValues, items, errorLogger.getCipher());

      final short _qNum = replySet.version;

      // A cycle with a cache handle must match the question's page usage and parameter values.
      // Note that the Error thrown on a mask mismatch is not an Exception, so it escapes the catch
      // below unwrapped instead of becoming code 603.
      if(currentCycle.cacheHandle != null)
      {
        // check parametervalues and parammask
        new StringBuilder("addReplies(questionID=").append(_qNum).append(", replyContainer=").append(replySet).append(") ").append(currentCycle.toString());

        final Question q = currentCycle.moveletDef.getQuestion(_qNum);
        if(currentCycle.paramMask != q.getPageUsage())
        {
          throw new Error("Parammask of Reply is not matching CycleState: _paramMask=" + currentCycle.paramMask + ", question=" + q + ", _paramValues=" + StringUtils2.arrayToString(currentCycle.paramValues));
        }
        if (!replySet.matchesPids(-1L, currentCycle.paramValues))
        {
          throw new IllegalArgumentException("Parametervalues not matching: _paramValues=" + currentCycle.paramValues + ", replyContainer=" + replySet);
        }
      }
      // make sure the appropriate reply is cached
      currentCycle.replyState.cacheReply(currentCycle.replyState.fetchReply(_qNum, currentCycle.paramValues, true));

      // store the new reply in the reply cache
      final ReplyCache cache   = currentCycle.replyState;
      final Short      replyId = new Short(replySet.version);

      cache.checkDuplicates(replySet);

      if(currentCycle.cacheHandle != null)
      {
        final PidSet existing = (PidSet)cache.repliesById.get(replyId);
        // Replacing an entry is allowed only when the existing reply for this id is in the deleted
        // set. Without a cache handle, put simply overwrites it.
        if(existing != null && !cache.deletedReplies.contains(existing))
        {
          throw new IllegalStateException("ReplyQuestion already exists: " + replySet + " / delContains=" + cache.deletedReplies.contains(existing) + " / _deletedReplies=" + cache.deletedReplies + " / _replies=" + cache.repliesById);
        }
      }

      cache.repliesById.put(replyId, replySet);
    }
    catch (Exception e)
    {
      // wrap the error, adding the cycleState
      throw new ZenlaroException((short) 603, currentCycle, e);
    }
  }

  /**
   * Processes the screens in array order and may stop early. Back and cancel return at the first
   * screen whose question has a page mask, before building its replies, although earlier screens'
   * replies are already stored. Any step stops with a break once a non-forward step lands in a
   * cycle other than the initial one. Forward passes each target through checkWritable, and that
   * result becomes questionNum.
   */
  protected final void applyCycleStates()
  {
    final boolean forward = transitionType == 0;

    for(int i = 0, cnt = cycleStates.length; i < cnt; i++)
    {
      final ScreenData           screenData    = cycleStates[i];
      final Answer               answer        = screenData.getCurrentAnswer();
      final Question             question      = screenData.question;
      final MoveletMELRunner       sessionEvents = screenData.sessionEvents;

      // calculate nextQuestionId
      final short qNextNum = answer.getNextQuestionNo(); // next destination from last answer

      switch(transitionType)
      {
        case 0:
        {
          questionNum = sessionEvents.checkWritable(qNextNum);
        } break;

        default:
        {
          questionNum = qNextNum;
          if (question.getPageMask() != 0L)
          {
            return;
          }
        }
      }

      CycleState cycleState = initialCycle;
      PreparedReplySet pendingReplies = screenData.getReplyBundle();

      // check for new subcycle
      final long paramMask = question.getPageMask();

      // A page mask opens a subcycle keyed by a parameter. Source 0 uses the answer id, 1 the
      // current time, 3 an evaluated expression and 4 the first reply text. Any other source keeps
      // the empty string.
      if (paramMask != 0L)
      {
        // create new subcycle
        String pageParam = "";

        final byte paramSource = question.getPageType();
        switch (paramSource)
        {
          case 0:
          {
            pageParam = String.valueOf(answer.getAnswerId());
          }
          break;

          // current timestamp
          case 1:
          {
            pageParam = Long.toString(System.currentTimeMillis());
          }
          break;

          case 3:
          {
            pageParam = sessionEvents.runParamExpression();
          }
          break;

          case 4:
          {
            pageParam = pendingReplies.getFirstText();
          }
          break;
        }

        final short   initQ  = stateData.previousQuestionNum;
        final short   initCount = stateData.qCountNorm;
        final byte[]  rawParamValue;

        // A parameter from a non-zero source is encoded through the reply-set context, using the
        // upload data with the byte 112 appended. An answer id is only UTF-8 encoded.
        if (paramSource != 0)
        {
          final DataaccessManager dbr = dataAccessManager;

          rawParamValue = dbr.replySetContext.applyString(pageParam, DataUtils.appendByte(dbr.uploadData, (byte) 112));
        }
        else
        {
          rawParamValue = StringUtils2.utf8Bytes(pageParam);
        }

        final short paramQ     = question.questionNumber;
        if (cycleState.debug && cycleState.workingCopy != null)
        {
          throw new IllegalStateException("A workingcopy already exists: " + cycleState.workingCopy);
        }
        // Check, if the currentCycle already has a valid child cycle with our rawParamValue:
        cycleState.workingCopy = cycleState.pushCycle(paramQ, initQ, initCount, paramMask, cycleState.paramValuesWith(paramMask, rawParamValue));
        cycleState = cycleState.workingCopy;
      }

      // Back and cancel already returned at any paged question, so only forward can reach this
      // point with a subcycle.
      if (enabled && !forward && cycleState != initialCycle)
      {
        throw new IllegalStateException(); // We never did a pushup, so we should never get a pushcycle here
      }

      if(forward)
      {
        screenData.state.state = QuestionState.MEL_ON_LEAVE_OK_PERSIST;

        sessionEvents.runMelOnLeaveOkPersist();
      }

      // add reply
      screenData.state.state = QuestionState.FINALIZE;

      // The offsets used are the values before incrementing. For example, with a starting
      // qCountAbs of 5, the first screen gets 5 and the second gets 6. prevQNum here is the one
      // left by the previous screen, or the session's value for the first screen.
      buildReplies(cycleState, questionNum, prevQNum, syncOffsetA, syncOffsetB, question, screenData.getReplyBundle());
      syncOffsetA++;
      syncOffsetB++; // count up queues

      // get new cycle
      if (questionNum >= 0)
      {
        // Questionnumber >= 0: New Question
        // -> Calculate new, reference Cycle (parent cycle of parmCycle)
        final Question overflowQuestion = dataAccessManager.loadQuestion(new Short(questionNum));

        // The target cycle is found in two steps: first the cycle for the next question's page
        // usage, then, from there, the cycle for its unmasked usage.
        final CycleState parmCycle = cycleState.findCycleForMask(overflowQuestion.getPageUsage());
        currentCycle = parmCycle.findCycleForMask(overflowQuestion.getUnmaskedPageUsage());

        final short initQ = question.questionNumber;

        // If it has a parent-reference along the pageUsage
        // -> New prevQNum relative to parmCycle
        // else: Relative to initialCycle
        if (currentCycle.getDepth() < initialCycle.getDepth())
        {
          prevQNum = parmCycle.prevQNum;
        }
        else
        {
          prevQNum = initQ;
        }

        // Has a reply to be done?
        if (initialCycle != currentCycle)
        {
          hasPendingReply = false;
        }
        else
        {
          // cycles match. HasPendingReply depends on reaching the original pageQuestion again:
          if (question.getPageDefault() >= 0)
          {
            hasPendingReply = questionNum != initQ;
          }
          else
          {
            hasPendingReply = true;
          }
        }
      }
      else
      {
        // Questionnumber < 0: Process movelet end Events (_qNextNum is movelet end code)
        // Use parent cycle for the end-event handling:
        currentCycle = cycleState.findCycleForMask(0L);
        prevQNum = question.questionNumber;
        hasPendingReply = false;
      }
      // The working cycle is committed on every forward step, and on other steps only while they
      // remain in the initial cycle. Leaving the initial cycle on a back or cancel step stops the
      // loop.
      if (forward || currentCycle == initialCycle)
      {
        // persist the working cycle
        currentCycle.commitWorkingCycle();

        // A reply mask is added only when checkWritable kept the answer's target and the answer
        // has an action. Each new mask wraps the one already pending.
        if((qNextNum == questionNum) && forward && (answer.getAction() > 0))
        {
          final byte action = answer.getAction();
          final int  min    = answer.getMinValue();
          final int  max    = answer.getMaxValue();

          if(action > 0)
          {
            stateData.pendingReply = new ReplyMask(stateData.pendingReply, action, min, max);
          }
        }
      } else {
        break;
      }
    }
  }

  @Override
  public String toString()
  {
    return("ControllerStateMoveletTransitionForwardResume");
  }

  @Override
  public final Boolean getBusy()
  {
    return Boolean.TRUE;
  }

  @Override
  public final Boolean getBlocking()
  {
    return null;
  }
}
