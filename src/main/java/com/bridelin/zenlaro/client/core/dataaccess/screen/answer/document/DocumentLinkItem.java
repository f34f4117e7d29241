/*
 * Shared base for document-reference items: it wires the answer lifecycle to the base helpers,
 * then reads the first answer to learn what kind of reference it holds and what its text is. The
 * kind tests compare the first answer's constraint code with fixed values. getReference rewrites
 * the text only when that code marks a local document. The rewrite strips file-scheme prefixes,
 * roots the path at the key-value store's device id and resolves placeholders through
 * PathResolver. Any exception there turns the reference into null, and for two question types it
 * also sends a ZenlaroException to the client's error handler.
 */
package com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document;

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
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.h.path.PathResolver;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;

public abstract class DocumentLinkItem extends AppointmentView
{
   public DocumentLinkItem(int index, boolean answerConstraints, ManagerFactory parent, Clock modelObject, CycleState screen, Question mgr, DataaccessManager dataaccess, Listener element)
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
   public final void removeAnswer(short answerConstraints, String manager) throws Exception
   {
      this.removeAnswer2(answerConstraints, manager);
   }

   @Override
   public final void refreshScreen()
   {
      this.refreshAllAnswers(true);
   }

   @Override
   public final void initialize()
   {
      // NOP
   }

   @Override
   public final void prepareScreen()
   {
      // NOP
   }

   @Override
   public final void applyReplyDefinition(PreparedReply answer)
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

   public final String getLink()
   {
      // Prefers the text value at position 0,0 of the answers; if that is blank it falls back to
      // the first answer's value text, whatever that holds.
      String answerSet = answers.getTextValue(0, 0);
      if (StringUtils2.isBlank(answerSet))
      {
         answerSet = getAnswerValueText(0);
      }
      return answerSet;
   }

   public final String getReference()
   {
      // Stays -1 unless the catch block picks an error code from the question type; -1 suppresses
      // the error report.
      short elapsedTime = -1;
      String nBeams = getAnswerValueText(0);
      if (isLocalDocument() && !StringUtils2.isBlank(nBeams))
      {
         try
         {
            String local = clientContext.storage.keyValueStore().getDeviceId();
            String aSplit = (String) clientContext.config.placeholders().get("%SANDBOX%");
            String normalized = PathResolver.normalizePath(StringUtils2.replaceAllOccurrences(StringUtils2.replaceAllOccurrences(StringUtils2.replaceAllOccurrences(nBeams, "file://", ""), "file:/", ""), "file:", ""), local);
            // Roots the path without adding a separator: with device id R and "/docs/a.pdf", the
            // result is "R/docs/a.pdf".
            if (!normalized.startsWith(local))
            {
               normalized = local + normalized;
            }
            // The resolver receives the %SANDBOX% placeholder value, the whole placeholder map and
            // the device-id root.
            nBeams = PathResolver.resolvePath(normalized, aSplit, clientContext.config.placeholders(), local);
         }
         catch (Exception e)
         {
            // only these question types have an error code to report
            if (this.questionType == 30)
            {
               elapsedTime = 294;
            }
            else if (this.questionType == 31)
            {
               elapsedTime = 295;
            }
            if (elapsedTime != -1)
            {
               ZenlaroException error = new ZenlaroException(elapsedTime, "Error on parsing the provided external document link (" + nBeams + ") Question: " + this.question, (byte) 2);
               this.clientContext.errorHandler.onError(error);
            }
            // Whether or not an error was reported, the caller gets null instead of the unparsed
            // text.
            nBeams = null;
         }
      }
      return nBeams;
   }

   public final ServerEndpoint getProxySettings()
   {
      return super.clientContext.config.serverEndpoint;
   }

   public final boolean hasReference()
   {
      // Any answer counts, whatever its kind or text.
      return getAnswerCount() > 0;
   }

   public final boolean isLocalDocument()
   {
      // The kind tests read only the first answer's constraint, and getReference uses this one to
      // decide whether to rewrite the path.
      return getAnswerConstraint(0) == 41;
   }

   public final boolean isLocalFile()
   {
      return getAnswerConstraint(0) == 40;
   }

   public final boolean isUrlReference()
   {
      return getAnswerConstraint(0) == 42;
   }

   @Override
   public final boolean acceptsAnswer(AnswerResult event, PreparedAnswer answer)
   {
      // Refuses every answer result, while SelectListItem lets setAnswerSettings decide.
      return false;
   }

   @Override
   public final PreparedAnswer getCurrentSelection()
   {
      return getFirstAnswer();
   }

   @Override
   public final Object getCurrentValue()
   {
      return this.getSelectedAnswerText();
   }

   @Override
   public final PreparedReply[] getAnswerArray()
   {
      return getReplyArray();
   }

   @Override
   public final boolean isNavigable()
   {
      return true;
   }

   @Override
   public final boolean isSingleAnswer()
   {
      return false;
   }

   /**
    * Left non-final so DocumentUrlItem can replace it with its search check.
    */
   @Override
   public boolean hasPendingSelection()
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
}
