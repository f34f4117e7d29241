/*
 * Drives a full-text input screen from the question's first prepared answer. The lifecycle
 * overrides forward to the base helpers. The screen-model getters read the key, client key, text,
 * hint and font of answer 0. The field's visibility, editability and length limit come from the
 * answer count and the question.
 */
package com.bridelin.zenlaro.client.core.dataaccess.screen.answer.text;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.form.screen.FullTextScreenModel;

import java.util.Enumeration;

public final class TextInputItem extends AnswerSelection implements FullTextScreenModel
{

   public TextInputItem(final int index, final boolean answerConstraints, final ManagerFactory parent, final Clock modelObject, final CycleState screen, final Question mgr, final DataaccessManager dataaccess,
                           final Listener element)
   {
      super(index, answerConstraints, parent, modelObject, screen, mgr, dataaccess, element);
   }

   @Override
   protected final void applyAnswers(Answer[] answers)
   {
      this.addAnswers(answers);
   }

   @Override
   public final boolean isMultiple()
   {
      return false;
   }

   @Override
   public final void removeAnswer(final short answerConstraints, final String manager) throws Exception
   {
      this.removeAnswer2(answerConstraints, manager);
   }

   @Override
   public final void refreshScreen()
   {
      // Refreshes with true, like the select and document items, and unlike CheckListItem.
      this.refreshAllAnswers(true);
   }

   @Override
   protected final void initialize()
   {
      // NOP
   }

   @Override
   public final void prepareScreen()
   {
      // NOP
   }

   @Override
   public final void applyReplyDefinition(final PreparedReply answer)
   {
      this.updateAnswer(answer);
   }

   @Override
   protected final PreparedReply createAnswer(Answer answer)
   {
      return wrapAnswer(answer);
   }

   @Override
   public final void applyAnswer(PreparedAnswer answer, PreparedReply reply)
   {
      this.applyAnswerData(answer, reply);
   }

   @Override
   public final PreparedAnswer[][] groupAnswersByType(Enumeration answers)
   {
      return ScreenData.groupAnswersByType(answers, null);
   }

   @Override
   public final boolean hasPendingSelection()
   {
      return false;
   }

   @Override
   public final boolean isNavigable()
   {
      return true;
   }

   @Override
   public final PreparedAnswer getCurrentSelection()
   {
      return getFirstAnswer();
   }

   @Override
   public final PreparedReply[] getAnswerArray()
   {
      return getReplyArray();
   }

   @Override
   public final boolean isSingleAnswer()
   {
      return false;
   }

   @Override
   public final boolean hasDefaultAnswer()
   {
      return false;
   }

   @Override
   public final boolean hasAnswers()
   {
      return false;
   }

   /** The text answer is the screen's first answer. */
   public final short getAnswerKey()
   {
      PreparedAnswer answer = getFirstAnswer();
      // With no first answer the key is -1 and the client key is null, so callers should check
      // both before using them.
      return answer != null ? answer.answerId : -1;
   }

   public final String getClientKey()
   {
      PreparedAnswer answer = getFirstAnswer();
      return answer != null ? answer.getClientKey() : null;
   }

   public final String getText()
   {
      // The text and hint read answer 0 by index, while the key and client key go through
      // getFirstAnswer.
      return getAnswerValueText(0);
   }

   public final String getHint()
   {
      return getAnswerHint(0);
   }

   /** The answers are split into their groups before the field reads its text. */
   public final void copyFieldData()
   {
      prepare();
   }

   /** The text answer can be typed into while the screen shows. */
   public final boolean isEditable()
   {
      // Editable exactly when visible, so a question with no answers gives a field that is
      // neither.
      return isInputVisible();
   }

   /** The field shows once the question has its text answer. */
   public final boolean isInputVisible()
   {
      return getAnswerCount() > 0;
   }

   /** Text is taken over when the field loses the focus, not on each change. */
   public final boolean isImmediateSubmission()
   {
      return false;
   }

   /** The question's length limit; without one, the 1023 characters an answer holds. */
   public final int getMaxLength()
   {
      Integer limit = this.question.getLengthLimit();
      // Only a missing limit falls back to 1023; a limit of 0 is returned as 0, not replaced.
      return limit != null ? limit.intValue() : 1023;
   }

   /** The text style and colour of the text answer's value. */
   public final Color2 getFontStyle()
   {
      return getAnswerFont(0);
   }

   public final int getFontColor()
   {
      // Reads argb directly from getAnswerFont(0), so a null font throws a NullPointerException
      // here, while getFontStyle would just return the null.
      return getAnswerFont(0).argb;
   }
}
