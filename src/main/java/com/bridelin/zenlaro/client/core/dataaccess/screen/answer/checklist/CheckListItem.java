/*
 * Adapts a question's prepared answers to the row-by-row reads of an image list, on top of the
 * shared answer-selection base. The lifecycle overrides forward to base-class helpers (addAnswers,
 * removeAnswer2, refreshAllAnswers, updateAnswer, wrapAnswer, applyAnswerData) and fix the
 * selection flags as constants. The row readers take an index i into the prepared answers. Readers
 * that need layout data look the answer up on the question by the row's answer id, and return 0
 * when no answer matches. markUpdated is the row call that flags a prepared answer as used.
 */
package com.bridelin.zenlaro.client.core.dataaccess.screen.answer.checklist;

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
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.data.ImageScreenData;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ObjectByteReader;

import java.util.Enumeration;

public final class CheckListItem extends AnswerSelection implements ByteAccessor, ObjectByteReader, ImageScreenData
{

   public CheckListItem(final int index, final boolean answerConstraints, final ManagerFactory parent, final Clock modelObject, final CycleState screen, final Question mgr, final DataaccessManager dataaccess,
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
      // Passes false to the shared refresh, while the text, select and document items in this
      // document pass true; what the flag changes is decided in the base class.
      this.refreshAllAnswers(false);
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
      // The null second argument is the same one every item in this document passes to ScreenData.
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
      // Returns true, where DocumentLinkItem, SelectListItem and TextInputItem all return false.
      return true;
   }

   // The rows as the image list reads them: image data, kind, text and its style

   public final int count()
   {
      return getCount();
   }

   public final byte[] getBytes(int i)
   {
      // When getAnswerAt gives null for i, the row's bytes are null instead of the call throwing.
      PreparedAnswer answer = this.answers.getAnswerAt(i);
      return answer != null ? answer.getData() : null;
   }

   public final Object getStoredObject(int i)
   {
      // getStoredObject and getObject return the same answer image, so callers get the same result
      // from either.
      return getAnswerImage(i);
   }

   public final Object getObject(int i)
   {
      return getAnswerImage(i);
   }

   /** The row's kind, its answer code. */
   public final byte getByteValue(int i)
   {
      return getAnswerConstraint(i);
   }

   public final String getRecordText(int i)
   {
      return getAnswerValueText(i);
   }

   public final Color2 getRecordColor(int i)
   {
      return getAnswerLayout(i);
   }

   /** The alignment of the row's text (its label alignment) and of its value. */
   public final byte getNamedByte(int i)
   {
      // Maps the row index to an answer id, then to the question's Answer; an unmatched id gives
      // alignment 0.
      Answer answer = this.question.findAnswerByNumber(getAnswerId(i));
      return answer != null ? answer.getLabelAlignment() : 0;
   }

   public final byte readByteAt(int i)
   {
      Answer answer = this.question.findAnswerByNumber(getAnswerId(i));
      // Same lookup as getNamedByte, reading the value alignment instead; an unmatched id also
      // gives 0.
      return answer != null ? answer.getValueAlignment() : 0;
   }

   /** The row's background colour, 0 for none. */
   public final int readIntAt(int i)
   {
      Answer answer = this.question.findAnswerByNumber(getAnswerId(i));
      // A missing Answer and a missing colour both yield 0, so a colour whose int value is 0 reads
      // the same as no colour.
      return answer != null && answer.getBackgroundColor() != null ? answer.getBackgroundColor().intValue() : 0;
   }

   /** Where the rows' images stand beside their text: the question's layout mode. */
   public final byte getValueByte(int i)
   {
      // Ignores i, so every row reports the same question-wide layout mode.
      return this.question.getLayoutMode();
   }

   /** The row is shown in its current state. */
   public final void markUpdated(int i)
   {
      PreparedAnswer answer = this.answers.getAnswerAt(i);
      // Nothing happens when getAnswerAt gives null for i.
      if (answer != null) answer.markUsed();
   }
}
