/*
 * Holds the answers of a form whose items are checked against their answer types, and answers the
 * per-row layout queries of ValidatedAnswerView. applyReplyDefinition applies each reply by key,
 * but for answer codes 18, 20 and 21 only when the reply is blank or parses as an int.
 * groupAnswersByType validates each selectable answer through AnswerTypes.validateItem, reports
 * failures to the client error handler, then indexes and expands the answers. The layout getters
 * read per-row settings through answers.getIntValue and getTextValue and replace out-of-range
 * values with a fixed default. Several of them branch on getAnswerConstraint.
 */
package com.bridelin.zenlaro.client.core.dataaccess.answer.selection.validated;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.error.check.AnswerTypes;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.ui.screen.data.ValidatedAnswerView;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.validation.ConstraintValidator;

import java.util.Enumeration;
import java.util.Vector;

public final class ValidatedAnswerSet extends AnswerSelection implements ValidatedAnswerView
{
  public ValidatedAnswerSet(int n, boolean bl, ManagerFactory oManagerFactory, Clock oClock, CycleState oCycleState, Question oQuestion, DataaccessManager oDataaccessManager, Listener oAnswerSetObserver)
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
    boolean bHasReplyText;
    boolean bHasAnswerText;

    if (oPreparedReply != null)
    {
      String sKey = oPreparedReply.getKey();
      PreparedAnswer oPreparedAnswer = this.answers.findByKey(sKey);

      if (oPreparedAnswer != null)
      {
        byte c = oPreparedAnswer.answerCode;

        if (AnswerTypes.isSelectable(c) && this.state.isNotifying())
        {
          bHasAnswerText = !oPreparedAnswer.hasReplyText();
          bHasReplyText = !StringUtils2.isBlank(StringUtils2.toStringOrEmpty(oPreparedReply.replyText));

          // True exactly when the answered state flips: the answer had no reply text and the new
          // reply is non-blank, or it had text and the new reply is blank.
          if ((bHasAnswerText && bHasReplyText) || (!bHasAnswerText && !bHasReplyText))
          {
            super.changeFlags.addSelectedKey(sKey);
          }
        }

        switch (c)
        {
          case 18:
          case 20:
          case 21:
            // numeric answer types: a non-numeric reply is reported instead of applied
            try
            {
              // A blank reply skips the parse and is applied. A non-blank one that
              // Integer.parseInt rejects, such as "12a" or a number beyond int range, jumps to the
              // catch and is not applied.
              String replyText = StringUtils2.toStringOrEmpty(oPreparedReply.replyText);
              
              if (!StringUtils2.isBlank(replyText))
                Integer.parseInt(replyText);
            }
            catch (NumberFormatException oNumberFormatException)
            {
              // The validator decides whether the failure is reported; when it returns null
              // nothing is reported, and either way the break below leaves the reply unapplied.
              String sErrorMessage = ConstraintValidator.validateConstraint(this.questionType, c, oPreparedAnswer.answerText, StringUtils2.toStringOrEmpty(oPreparedReply.replyText), null);

              if (sErrorMessage != null)
              {
                // Same code, level and message form as the report built in groupAnswersByType.
                ZenlaroException oException = new ZenlaroException((short)283, "The answer with answerId=" + (int) oPreparedAnswer.answerId + ", clientKey=" + oPreparedAnswer.clientKey + " does not define a valid item. " + sErrorMessage, (byte)2);
                this.clientContext.errorHandler.onError(oException);
              }
              break;
            }
            super.applyAnswerData(oPreparedAnswer, oPreparedReply);
            break;
          default:
            super.applyAnswerData(oPreparedAnswer, oPreparedReply);
          break;
        }
      }
    }
  }

  @Override
  public final void removeAnswer(short s, String sReplyText) throws Exception
  {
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
  public final boolean isMultiple()
  {
    return false;
  }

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
    // Group 1 holds the selectable answers; only those are validated, indexed and expanded, while
    // groups 0 and 2 are returned as they came.
    PreparedAnswer[][] aoPreparedAnswers = ScreenData.groupAnswersByType(oAnswerEnum, (short[]) null);
    PreparedAnswer[] selectableAnswers = aoPreparedAnswers[1];
    super.applyAnswerForms(selectableAnswers);

    for (int i = 0; i < selectableAnswers.length; i++)
    {
      PreparedAnswer oPreparedAnswer = selectableAnswers[i];
      // An invalid item is reported without stopping the loop or dropping it, so every error is
      // raised and all items still reach indexing.
      String sErrorMessage = AnswerTypes.validateItem(this.questionType, oPreparedAnswer, super.textsByKey);

      if (sErrorMessage != null)
      {
        ZenlaroException oException = new ZenlaroException((short)283, "The answer with answerId=" + (int) oPreparedAnswer.answerId + ", clientKey=" + oPreparedAnswer.clientKey + " does not define a valid item. " + sErrorMessage, (byte)2);
        this.clientContext.errorHandler.onError(oException);
      }
    }
    // Indexed once as given and again after expansion; the expanded array takes the place of group
    // 1 in the result.
    super.indexAnswers(selectableAnswers);
    PreparedAnswer[] oSelectorAnswers = super.expandAnswers(selectableAnswers);
    super.indexAnswers(oSelectorAnswers);
    return new PreparedAnswer[][] { aoPreparedAnswers[0], oSelectorAnswers, aoPreparedAnswers[2] };
  }

  @Override
  public final boolean getSecondaryChildren(byte b)
  {
    PreparedAnswer oPreparedAnswer = super.findAnswer(this.primaryIndex, b);
    // With no answer for the primary index and b the result is true; otherwise it is whether that
    // answer has reply text.
    return oPreparedAnswer != null ? oPreparedAnswer.hasReplyText() : true;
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
  public final byte getAnswerConstraint(int n)
  {
    // An index with no answer yields 0. Codes 15 and 16 are both reported as 8, so callers that
    // branch on 8 treat them alike; any other code passes through.
    PreparedAnswer oPreparedAnswer = this.answers.getAnswerAt(n);

    if (oPreparedAnswer == null)
    {
      return 0;
    }

    byte c = oPreparedAnswer.answerCode;

    switch (c)
    {
      case 15:
      case 16:
        return (byte)8;
    }

    return c;
  }

  @Override
  public final PreparedAnswer getCurrentSelection()
  {
    return super.getFirstAnswer();
  }

  @Override
  public final PreparedReply[] getAnswerArray()
  {
    Vector vectorAnswers = new Vector();
    // Unlike the single-choice set, non-checkable answers are included whether or not they hold
    // reply text; checkable ones still have to be checked.
    Enumeration en = this.answers.answersByKey.elements();

    while (en.hasMoreElements())
    {
      PreparedAnswer oPreparedAnswer = (PreparedAnswer)en.nextElement();
      byte c = oPreparedAnswer.answerCode;

      if (AnswerTypes.isCheckable(c) && oPreparedAnswer.checked)
      {
        vectorAnswers.addElement(oPreparedAnswer);
      }
      else if (!AnswerTypes.isCheckable(c))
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

  @Override
  public final int getRowCount(int n)
  {
    // Setting 1 of the row, with 5 as the third argument; a value outside 1 to 10 also becomes 5,
    // so 0 or 12 gives 5 while 7 stays 7.
    int i = this.answers.getIntValue(1, n, 5);
    return i > 0 && i <= 10 ? i : 5;
  }

  @Override
  public final LabelSpec[] getSubItems(int n)
  {
    // Only constraint 22 has sub-items; any other constraint returns null, not an empty array.
    if (this.getAnswerConstraint(n) != 22)
    {
      return null;
    }

    LabelItem[] ao = this.answers.getAnswerSubitems(n);
    LabelSpec[] aoLabel = new LabelSpec[ao.length];
    // Option 9 and the hint colour are read once and given to every label.
    int i = super.clientContext.customization.options.getInt(9);
    int j = super.clientContext.customization.options.getHintColor();
 
    for (int k = 0; k < ao.length; k++)
    {
      aoLabel[k] = new LabelSpec(ao[k].secondaryKey, i, j);
    }
    return aoLabel;
  }

  @Override
  public final LabelSpec getItem(int n)
  {
    // Only constraint 19 yields a label, built from the row's value text with the same option 9
    // and hint colour that getSubItems uses.
    return getAnswerConstraint(n) != 19 ? null : new LabelSpec(getAnswerValueText(n), super.clientContext.customization.options.getInt(9), super.clientContext.customization.options.getHintColor());
  }

  @Override
  public final byte getAlignment(int n)
  {
    // Setting 4 is narrowed to a byte; 0, 1 and 2 pass through, and anything else, the fallback
    // value included, gives 2.
    byte align = (byte)this.answers.getIntValue(4, n, 2);

    switch (align)
    {
      case 0:
      case 1:
      case 2:
        return align;
    }

    return (byte)2;
  }

  @Override
  public final int getColumnCount(int n)
  {
    // Reads the same setting 1 as getRowCount, but with 1 as the third argument and 1 as the
    // fallback outside 1 to 10.
    int i = this.answers.getIntValue(1, n, 1);
    return i > 0 && i <= 10 ? i : 1;
  }

  @Override
  public final int[] getOrders(int n)
  {
    String str = this.answers.getTextValue(2, n);
    int i = this.getColumnCount(n);
    // One entry per column, each starting at 1.
    int[] an = new int[i];

    for (int j = 0; j < an.length; j++)
    {
      an[j] = 1;
    }
    if (!StringUtils2.isBlank(str))
    {
      // Example with 4 columns and the text "3,x,20": column 0 gets 3, column 1 fails to parse and
      // keeps 1, column 2 lies outside 1 to 18 and keeps 1, and column 3, past the list, copies 3.
      String[] as = StringUtils2.split(str, ",");
      // columns beyond the given list repeat the last valid value
      int k = 1;

      for (int l = 0; l < i; l++)
      {
        if (l >= as.length)
        {
          an[l] = k;
        }
        else
        {
          String s = as[l];

          try
          {
            int n6 = Integer.parseInt(s);

            if (n6 > 0 && n6 <= 18)
            {
              an[l] = n6;
              k = n6;
            }
          }
          catch (NumberFormatException e)
          {
          }
        }
      }
    }
    return an;
  }

  @Override
  public final String[] getOptions(int n)
  {
    byte b = this.getAnswerConstraint(n);
    // Only constraints 23 and 24 carry options; the value text is split into entries on the
    // separator character.
    byte c0 = b == 23 || b == 24 ? (byte)1 : 0;

    if (c0 == 0)
    {
      return null;
    }

    String s0 = this.getAnswerValueText(n);
    String[] as = StringUtils2.split(s0, "¤");
    return as;
  }

  @Override
  public final String getText(int n)
  {
    String s = this.answers.getTextValue(3, n);
    // A blank setting 3 becomes the empty string.
    return StringUtils2.isBlank(s) ? "" : s;
  }

  @Override
  public final boolean isEnabled(int n)
  {
    String s = this.answers.getTextValue(4, n);
    // A row is enabled unless setting 4 reads N in any case; blank or any other text leaves it
    // enabled.
    return StringUtils2.isBlank(s) || !s.toUpperCase().equals("N");
  }

  @Override
  public final boolean isChecked(int n)
  {
    String s = this.answers.getTextValue(5, n);
    // Only Y, in any case, gives true; N, blank or any other text gives false.
    if (StringUtils2.isBlank(s) || (!s.toUpperCase().equals("Y") && !s.toUpperCase().equals("N")))
    {
      return false;
    }
    return s.toUpperCase().equals("Y");
  }
}
