/*
 * Exposes a file-document item through DocumentInfo. Each accessor forwards to the inherited
 * readers of the first answer, or to the screen's shared styles. Visibility and activation both
 * follow hasReference, pinning follows the local-file kind, and several style getters reuse the
 * same colours and paints.
 */
package com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.file;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.DocumentLinkItem;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.data.DocumentInfo;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.view.Paint2;

public final class DocumentFileItem extends DocumentLinkItem implements DocumentInfo
{
   public DocumentFileItem(final int index, final boolean questionType, final ManagerFactory mgr, final Clock clock, final CycleState question, final Question childCount, final DataaccessManager screen,
                               final Listener screenSettings)
   {
      super(index, questionType, mgr, clock, question, childCount, screen, screenSettings);
   }

   @Override
   public final boolean isVideoReference()
   {
      // Adds a fourth kind test on the first answer's constraint, beside the three in
      // DocumentLinkItem.
      return getAnswerConstraint(0) == 43;
   }

   /** The document's answer: its id, label and hint, and whether it is selected (the document was taken). */
   public final int getDocumentId()
   {
      // Uses the no-argument getAnswerId, while label, hint and checked state read answer 0 by
      // index.
      return getAnswerId();
   }

   public final String getLabel()
   {
      return getAnswerLabel(0);
   }

   public final String getHint()
   {
      return getAnswerHint(0);
   }

   public final boolean isChecked()
   {
      return isAnswerSelected(0);
   }

   /**
    * Uses hasSelectedAnswer rather than the index-0 test of isChecked, so the two results can
    * differ.
    */
   public final boolean isSigned()
   {
      return hasSelectedAnswer();
   }

   /** The document is there to be shown once the screen has its reference. */
   public final boolean isActivated()
   {
      return hasReference();
   }

   public final boolean isVisibleFlag()
   {
      // Uses the same test as isActivated, so a visible document is also activated.
      return hasReference();
   }

   public final boolean isPinned()
   {
      return isLocalFile();
   }

   public final ServerEndpoint getEndpoint()
   {
      return getProxySettings();
   }

   /** The styles of the screen's messages, link and download dialog, and the dialog's cancel text. */
   public final Color2 getColor()
   {
      // getColor and getLinkStyle both return the title style, so the messages and the link share
      // one style.
      return getTitleStyle();
   }

   public final Color2 getMessageStyle()
   {
      return getMinSize();
   }

   public final Color2 getLinkStyle()
   {
      return getTitleStyle();
   }

   public final Color2 getDialogStyle()
   {
      // The dialog takes the line colour, and its theme takes the fill paint.
      return getLineColor();
   }

   public final Paint2 getDialogTheme()
   {
      return getFillPaint();
   }

   public final String getCancelLinkText()
   {
      return getBackButtonText();
   }
}
