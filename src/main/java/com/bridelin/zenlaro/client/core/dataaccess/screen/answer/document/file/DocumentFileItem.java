package com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.file;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.DocumentLinkItem;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.data.DocumentInfo;

/**
 * Document item that adds a fourth type check. Constraint 43 differs from 40, 41 and 42, so it
 * never overlaps the base checks.
 */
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
      return getAnswerConstraint(0) == 43;
   }
}
