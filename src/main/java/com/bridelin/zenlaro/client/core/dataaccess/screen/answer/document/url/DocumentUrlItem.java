/*
 * Presents a URL or file document item to the document screen, and serves as a file-name source.
 * Most accessors forward to DocumentLinkItem's first-answer readers and shared styles.
 * getDocumentReference goes through getReference, so a local document arrives already resolved, or
 * as null. Search activity replaces the base's constant false with a check of the client clock and
 * the question.
 */
package com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.url;

import com.bridelin.zenlaro.client.model.form.screen.DocumentScreenModel;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.DocumentLinkItem;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.ui.form.data.FileNameProvider;

public final class DocumentUrlItem extends DocumentLinkItem implements FileNameProvider, DocumentScreenModel
{
   public DocumentUrlItem(final int index, final boolean questionType, final ManagerFactory mgr, final Clock clock, final CycleState question, final Question childCount, final DataaccessManager screen, final Listener screenSettings)
   {
      super(index, questionType, mgr, clock, question, childCount, screen, screenSettings);
   }

   @Override
   public final String getFileName()
   {
      // The file name is the raw text at position 1 of the first prepared answer.
      return super.answers.getRawText(1, super.answers.getAnswerAt(0));
   }

   /** The document screen's settings, read from the first answer and the screen's styles. */
   public final boolean hasDocument()
   {
      return hasReference();
   }

   public final String getDocumentReference()
   {
      // Can be null after a failed local-path rewrite even while hasDocument is true, so callers
      // need to check both.
      return getReference();
   }

   public final String getDocumentPassword()
   {
      // The password comes from the first answer's hint.
      return getAnswerHint(0);
   }

   public final boolean isLocalFileReference()
   {
      return isLocalFile();
   }

   /** A document kept under the client's root (see getReference). */
   public final boolean isAttachmentReference()
   {
      return isLocalDocument();
   }

   public final boolean isSearchActive()
   {
      return hasPendingSelection();
   }

   /** The toolbar holds the search, so it shows where search is offered. */
   public final boolean isToolbarEnabled()
   {
      // Property 0 must hold a Boolean: a null throws a NullPointerException on unboxing, and any
      // other type throws a ClassCastException.
      return ((Boolean) getProperty(0)).booleanValue();
   }

   public final Color2 getTextStyle()
   {
      return getTitleStyle();
   }

   public final Color2 getLinkStyle()
   {
      return getTitleStyle();
   }

   public final String getLinkText()
   {
      return getAnswerText(0);
   }

   public final Color2 getDialogStyle()
   {
      return getLineColor();
   }

   public final Paint2 getButtonStyle()
   {
      return getFillPaint();
   }

   @Override
   public final boolean hasPendingSelection()
   {
      // Both conditions must hold, so a non-persistent clock turns search off whatever the
      // question reports.
      return super.clientContext.clock.persistent && super.question.isSeaActive();
   }
}
