package com.bridelin.zenlaro.client.core.dataaccess.answer.selection.single;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.error.check.AnswerTypes;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.ui.screen.data.SelectableAnswerSet;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.movelet.screen.model.SingleSelectModel;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SingleChoiceAnswerSet extends AnswerSelection implements SelectableAnswerSet, SingleSelectModel
{ 
  /**
   * Key of the answer last selected through a code 10 reply; a later non-checkable reply clears
   * that answer. It is reset to null when that answer is removed, so a removed key is never looked
   * up again.
   */
  private String lastAnswerKey;

  public SingleChoiceAnswerSet(int n, boolean bl, ManagerFactory oManagerFactory, Clock oClock, CycleState oCycleState, Question oQuestion, DataaccessManager oDataaccessManager, Listener oAnswerSetObserver)
  {
    super(n, bl, oManagerFactory, oClock, oCycleState, oQuestion, oDataaccessManager, oAnswerSetObserver);
  }

  @Override
  protected final void initialize()
  {}

  @Override
  protected final void applyAnswers(Answer[] oAnswerArray)
  {
    super.addAnswers(oAnswerArray);
  }

  @Override
  public final void applyReplyDefinition(PreparedReply oPreparedReply)
  {
    // Read once up front; the removal and deselect calls below take its negation.
    boolean bl2 = this.state.isLeaving();
    boolean bl3;
    if (oPreparedReply != null)
    {
      // A null reply text counts as empty, so only non-blank text counts as a given reply.
      bl3 = !StringUtils2.isBlank(StringUtils2.toStringOrEmpty(oPreparedReply.replyText));
      String key = oPreparedReply.getKey();
      PreparedAnswer oPreparedAnswer = this.answers.findByKey(key);
      byte c = oPreparedAnswer.answerCode;

      if (bl3)
      {
        // Marks a change only while tracking, and only when the answer goes from no reply text to
        // some.
        if (!oPreparedAnswer.hasReplyText())
          if (this.state.isNotifying())
            super.changeFlags.addSelectedKey(key);

        AnswerTypes.recordAnswer(oPreparedReply, oPreparedAnswer.answerText, this.questionType, oPreparedAnswer.answerCode, this.state.isLeaving());
        oPreparedAnswer.copyReplyFrom(oPreparedReply);

        // A code 10 reply becomes the only selection: every other answer is deselected and this
        // key is remembered.
        if (c == 10)
        {
          super.deselectOthers(oPreparedAnswer, bl2 ? false : true);
          this.lastAnswerKey = key;
          return;
        }
        else if (!AnswerTypes.isCheckable(c) && this.lastAnswerKey != null)
        {
          // a non-checkable reply clears the previously selected answer
          PreparedAnswer oPreparedAnswer2 = this.answers.findByKey(this.lastAnswerKey);
          super.updateAnswerRemoval(oPreparedAnswer2, bl2 ? false : true);
          return;
        }
        // Other checkable replies are recorded and copied but leave the rest of the selection
        // alone.
        return;
      }      
      // A blank reply first removes this answer's selection, then still copies the reply onto it.
      super.updateAnswerRemoval(oPreparedAnswer, bl2 ? false : true);
      oPreparedAnswer.copyReplyFrom(oPreparedReply);
    }
  }

  @Override
  public final boolean isMultiple()
  {
    return false;
  }

  @Override
  public final void removeAnswer(short s, String sReplyText) throws Exception
  {
    // Built the same way as reply keys so it can be compared with lastAnswerKey, which may be
    // null.
    String sKey = PreparedReply.buildKey(s, sReplyText);

    if (StringUtils2.equalsNullSafe(sKey, this.lastAnswerKey))
    {
      this.lastAnswerKey = null;
    }

    super.removeAnswer2(s, sReplyText);
  }

  @Override
  public final void refreshScreen()
  {
    super.refreshAllAnswers(false);
  }

  @Override
  public final void prepareScreen()
  {}

  @Override
  protected final PreparedReply createAnswer(Answer oAnswer)
  {
    return super.wrapAnswer(oAnswer);
  }

  @Override
  public final void applyAnswer(PreparedAnswer oPreparedAnswer, PreparedReply oPreparedReply)
  {
    super.applyAnswerData(oPreparedAnswer, oPreparedReply);
  }

  @Override
  public final PreparedAnswer[][] groupAnswersByType(Enumeration oAnswerEnum)
  {
    return ScreenData.groupAnswersByType(oAnswerEnum, (short[]) null);
  }

  @Override
  public final boolean hasPendingSelection()
  {
    return super.isBelowLimit();
  }

  @Override
  public final boolean isNavigable()
  {
    return true;
  }

  @Override
  public final PreparedAnswer getCurrentSelection()
  {
    return super.getSelectedAnswer();
  }

  @Override
  public final PreparedReply[] getAnswerArray()
  {
    Vector vectorAnswers = new Vector();

    for (PreparedAnswer oPreparedAnswer : this.answers.getAll())
    {
      byte c = oPreparedAnswer.answerCode;
      
      // Checkable answers count only when checked, the others only when they carry reply text.
      if (AnswerTypes.isCheckable(c) && oPreparedAnswer.checked)
      {
        vectorAnswers.addElement(oPreparedAnswer);
      }
      else if (!AnswerTypes.isCheckable(c) && oPreparedAnswer.hasReplyText())
      {
        vectorAnswers.addElement(oPreparedAnswer);
      }
    }
    return PreparedReply.toArray(vectorAnswers);
  }

  @Override
  public final boolean isSingleAnswer()
  {
    return true;
  }

  @Override
  public final boolean hasAnswers()
  {
    return false;
  }

  @Override
  public final boolean hasDefaultAnswer()
  {
    return true;
  }

  /**
   * Builds a table keyed like its source: the reply definitions when bUseReplies is set, otherwise
   * the prepared answers. Of the other three flags the first true one wins: client key, then boxed
   * answer id, then reply text. With all three false the table stays empty. Entries with blank
   * reply text are skipped, and so are null client keys.
   */
  private Hashtable collectValues(boolean bUseReplies, boolean bUseClientKey, boolean bUseAnswerId, boolean bUseText)
  {
    Hashtable hashtable = new Hashtable();

    if (bUseReplies)
    {
      Hashtable replies = this.getReplyBundle().repliesByKey;
      Enumeration replyEnum = replies.keys();

      while (replyEnum.hasMoreElements())
      {
        Object oKey = replyEnum.nextElement();
        PreparedReply oPreparedReply = (PreparedReply)replies.get(oKey);

        if (!StringUtils2.isBlank(StringUtils2.toStringOrEmpty(oPreparedReply.replyText)))
        {
          if (bUseClientKey)
          {
            String sClientKey = oPreparedReply.getClientKey();

            if (sClientKey != null)
            {
              hashtable.put(oKey, sClientKey);
            }
          }
          else if (bUseAnswerId)
          {
            hashtable.put(oKey, oPreparedReply.getBoxedAnswerId());
          }
          else if (bUseText)
          {
            String sReplyText = StringUtils2.toStringOrEmpty(oPreparedReply.replyText);
            hashtable.put(oKey, sReplyText);
          }
        }
      }
    }
    else
    {
      Hashtable oPreparedAnswers = this.answers.answersByKey;
      Enumeration answersEnum = oPreparedAnswers.keys();

      while (answersEnum.hasMoreElements())
      {
        Object oKey = answersEnum.nextElement();
        PreparedAnswer oPreparedAnswer = (PreparedAnswer)oPreparedAnswers.get(oKey);

        // Answers with code 9 are left out here only; the reply branch has no such filter.
        if (oPreparedAnswer.answerCode != 9 && !StringUtils2.isBlank(StringUtils2.toStringOrEmpty(oPreparedAnswer.replyText)))
        {
          if (bUseClientKey)
          {
            String sClientKey = oPreparedAnswer.clientKey;

            if (sClientKey != null)
            {
              hashtable.put(oKey, sClientKey);
            }
          }
          else if (bUseAnswerId)
          {
            hashtable.put(oKey, oPreparedAnswer.getBoxedAnswerId());
          }
          else if (bUseText)
          {
            String sReplyText = StringUtils2.toStringOrEmpty(oPreparedAnswer.replyText);
            hashtable.put(oKey, sReplyText);
          }
        }
      }
    }
    return hashtable;
  }

  /**
   * These getters pair one of three value kinds (client key, answer id, reply text) with either
   * the answers or the reply definitions.
   */
  @Override
  public final Object getSelectedText()
  {
    return collectValues(false, true, false, false);
  }

  @Override
  public final Object getFirstValueObject()
  {
    return collectValues(true, true, false, false);
  }

  @Override
  public final Object getSelectedValue()
  {
    return collectValues(false, false, true, false);
  }

  @Override
  public final Object getFirstValue()
  {
    return collectValues(true, false, true, false);
  }

  @Override
  public final Object getCurrentValue()
  {
    return collectValues(false, false, false, true);
  }

  @Override
  public final Object getReplyPayload()
  {
    return collectValues(true, false, false, true);
  }

  // The rows as the single choice list binds them (an image answer code is a spacer row)

  /** The kind of event a selection of the row sends: the answer's flags. */
  public final byte getAnswerAction(int index)
  {
    return getAnswerFlags(index);
  }
}
