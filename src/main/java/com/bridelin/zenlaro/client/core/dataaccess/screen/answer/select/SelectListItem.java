/*
 * Backs a select list with the question's prepared answers and forwards most lifecycle hooks to
 * the base helpers. Unlike the other items, it applies reply definitions through
 * updateCurrentAnswer and lets setAnswerSettings decide whether an answer result is accepted. It
 * builds its reply array by filtering the answers held by key. The width hint grows linearly with
 * the answer count.
 */
package com.bridelin.zenlaro.client.core.dataaccess.screen.answer.select;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.answer.selection.AppointmentView;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.ui.form.data.SelectableItems;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Vector;

public final class SelectListItem extends AppointmentView implements SelectableItems
{
   public SelectListItem(final int index, final boolean answerConstraints, final ManagerFactory parent, final Clock modelObject, final CycleState screen, final Question mgr, final DataaccessManager dataaccess,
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
   protected final void initialize()
   {
      // NOP
   }

   @Override
   public final void refreshScreen()
   {
      this.refreshAllAnswers(true);
   }

   @Override
   public final void prepareScreen()
   {
      // NOP
   }

   @Override
   public final void applyReplyDefinition(PreparedReply answer)
   {
      // Calls updateCurrentAnswer rather than the updateAnswer used by the other items in this
      // document.
      this.updateCurrentAnswer(answer);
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
   public final boolean hasItems()
   {
      return getAnswerCount() > 0;
   }

   @Override
   public final boolean acceptsAnswer(final AnswerResult event, final PreparedAnswer answer)
   {
      // The answer argument is never read; only the event decides.
      boolean setAnswerSettings = setAnswerSettings(event);
      return setAnswerSettings;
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
      // Collects each answer held by key that has non-blank reply text, is selected or is checked;
      // unselected answers with blank text are left out of the replies.
      Vector temp = new Vector();
      Enumeration elements = answers.answersByKey.elements();
      PreparedAnswer elementAt = null;
      while (elements.hasMoreElements())
      {
         elementAt = (PreparedAnswer) elements.nextElement();
         //only keep the ones with a value or a selection
         if (!StringUtils2.isBlank(StringUtils2.toStringOrEmpty(elementAt.replyText)) || elementAt.selected || elementAt.checked)
         {
            temp.addElement(elementAt);
         }
      }
      //none kept: fall back to the first answer with a blank text
      if (temp.size() == 0 && answers.answersByKey.size() > 0)
      {
         // The fallback sets replyText to "" on the first sorted answer itself, with no copy made
         // here. For example, three blank, unselected answers give a one-element array holding
         // that first answer. An empty answer table gives an empty array.
         PreparedReply first = answers.getSorted()[0];
         first.replyText = "";
         temp.addElement(first);
      }
      return PreparedAnswer.toArray(temp);
   }

   @Override
   public final Object getCurrentValue()
   {
      // Returns the text of all answers, while DocumentLinkItem returns only the selected answer's
      // text.
      return this.getAllAnswerText();
   }

   @Override
   public final boolean isSingleAnswer()
   {
      return false;
   }

   @Override
   public final boolean hasPendingSelection()
   {
      return false;
   }

   @Override
   public final int getWidthHint()
   {
      // Each answer adds 1023: three answers give a hint of 3069, and no answers give 0.
      return getAnswerCount() * 1023;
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
}
