/*
 * A single-choice answer list built on AnswerSelection, which does most of the work; most
 * overrides here hand off to its helpers or return fixed answers. When the question type is 17,
 * each row's three margin values come from the answer's own fields, with customization colours as
 * fallbacks. When confirmation is required, grouping expands the middle group of answers and
 * indexes it. An answer can be toggled only when it is already selected and has neither a quota
 * nor a span. The list tiles read their colours through getRecordValues, and getIconButtonStyle
 * decides whether idle tiles are visible.
 */
package com.bridelin.zenlaro.client.metaio.location;

import com.bridelin.zenlaro.client.model.form.data.ListData;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.gui.screen.contract.AnswerFlagHandler;
import com.bridelin.zenlaro.client.gui.screen.contract.AnswerMarginProvider;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.util.numeric.IntResolver;

import java.util.Enumeration;

public final class MetaioLocationScreen extends AnswerSelection implements ExtendedAnswerGroup,
AnswerFlagHandler, AnswerMarginProvider, ListData {
  public MetaioLocationScreen(int screenId, boolean flag, ManagerFactory controller, Clock app, CycleState catalog, Question question, DataaccessManager settings, Listener services) {
    super(screenId, flag, controller, app, catalog, question, settings, services);
  }

  @Override
  public final boolean canToggleAnswer(int index) {
    PreparedAnswer answer = this.answers.getAnswerAt(index);
    // Toggling means deselecting a selected answer. An answer with a quota or a span, or an index
    // with no prepared answer, is never toggleable.
    return this.isAnswerSelected(index) && answer != null && answer.quota == null && answer.span == null;
  }

  @Override
  public final int[] getAnswerMargins(int index) {
    int[] margins = null;
    // Only type 17 builds margins from the answer; every other type keeps what the base class
    // computes.
    if (this.questionType != 17) {
      margins = super.getAnswerMargins(index);
    } else {
      PreparedAnswer answer = this.answers.getAnswerAt(index);
      int i1 = this.clientContext.customization.options.getColor(13);
      int i2 = this.clientContext.customization.options.getColor(41);
      int i3 = this.clientContext.customization.options.getColor(36);
      // Quota wins over span, and span wins over colour 13. For example, with a null quota and a
      // set span, the span is resolved with colour 13 as its fallback; with neither set, colour 13
      // is used as is.
      int i4 = (answer == null || answer.quota == null) ? ((answer == null || answer.span == null) ? i1 : IntResolver.resolve(answer.span, this.question.isScaled(), i1)) : IntResolver.resolve(answer.quota, this.question.isScaled(), i1);
      int i5 = (answer == null) ? i2 : IntResolver.resolve(answer.total, this.question.isScaled(), i2);
      int i6 = (answer == null) ? i3 : IntResolver.resolve(answer.offset, this.question.isScaled(), i3);
      // The order is quota-or-span, then offset, then total; readers of this array depend on that
      // order, not on the order the values were computed in.
      margins = new int[] {
        i4, i6, i5
      };
    }

    return margins;
  }

  @Override
  protected final void initialize() {
  }

  @Override
  protected final void applyAnswers(Answer[] newAnswers) {
    this.addAnswers(newAnswers);
  }

  @Override
  public final void applyReplyDefinition(PreparedReply data) {
    this.setAnswer(data);
  }

  @Override
  public final boolean setAnswerFlag(short code, String key, boolean multiValued) {
    // Returns false when no answer matches both the code and the key, and nothing is changed in
    // that case.
    boolean z2 = false;
    PreparedAnswer answer = this.answers.findByIdAndText(code, key);
    if (answer == null) {
      return z2;
    } else {
      answer.multiValued = multiValued;
      // The answer is refreshed before the change is applied, so the change is applied to an
      // answer that already carries the new multiValued flag.
      this.refreshAnswer(answer);
      this.applyAnswerChange(answer, true);
      return true;
    }
  }

  @Override
  public final boolean isMultiple() {
    return false;
  }

  @Override
  public final void removeAnswer(short code, String key) throws Exception {
    this.removeAnswer2(code, key);
  }

  @Override
  public final void refreshScreen() {
  }

  @Override
  public final void setAnswersEditable(boolean z) {
    // Only disabling editing has an effect. The pending selection is rebuilt from the current
    // selection's answer with false, or cleared when nothing was selected. Enabling leaves it
    // untouched.
    if (!z) {
      if (this.selection == null) {
        this.pendingSelection = null;
      } else {
        this.pendingSelection = new NavigationAnswer(this.selection.answer, false);
      }
    }

  }

  @Override
  public final void prepareScreen() {
    this.refreshSelection();
  }

  @Override
  protected final PreparedReply createAnswer(Answer answer) {
    return this.wrapAnswer(answer);
  }

  @Override
  public final void applyAnswer(PreparedAnswer item, PreparedReply data) {
    this.refreshAnswer(item);
  }

  @Override
  public final PreparedAnswer[][] groupAnswersByType(Enumeration enumeration) {
    PreparedAnswer[][] result = null;
    // The codes 68 and 72 steer how the base class splits the answers into three groups; only the
    // middle group is treated specially below.
    PreparedAnswer[][] groups = this.groupAnswersByType(enumeration, new short[] {
          68, 72
        });
    PreparedAnswer[] middle = groups[1];
    // The middle group is indexed before expansion, and the expanded result is indexed again, so
    // both the source answers and the expanded ones carry indexes. The first and last groups pass
    // through unchanged.
    if (this.requiresConfirm) {
      this.indexAnswers(middle);
      PreparedAnswer[] expanded = this.expandAnswers(middle);
      this.indexAnswers(expanded);
      result = new PreparedAnswer[][] {
        groups[0], expanded, groups[2]
      };
    } else {
      result = new PreparedAnswer[][] {
        groups[0], middle, groups[2]
      };
    }

    return result;
  }

  @Override
  public final boolean hasPendingSelection() {
    // A selection counts as pending while the selection is still below its limit.
    return this.isBelowLimit();
  }

  @Override
  public final boolean isNavigable() {
    return this.hasSelectedAnswer();
  }

  @Override
  public final PreparedAnswer getCurrentSelection() {
    return this.getSelectedAnswer();
  }

  @Override
  public final PreparedReply[] getAnswerArray() {
    return this.getSelectedAnswers();
  }

  @Override
  public final boolean isSingleAnswer() {
    return true;
  }

  @Override
  public final boolean hasAnswers() {
    return true;
  }

  @Override
  public final boolean hasDefaultAnswer() {
    return true;
  }

  // The list tiles (NamedArrayRecord)

  /** A tile of the default style (0, customized bitmaps) shows no colour of its own when idle. */
  @Override
  public final boolean isVisible(int index) {
    // The index is ignored: every tile is visible when the icon button style is 0, and none is
    // otherwise.
    return getIconButtonStyle() == 0;
  }

  /** The tile colours normal, focused and pressed. */
  @Override
  public final int[] getArrayValues(int index) {
    // Each tile's values come straight from the base class's record values for that index.
    return getRecordValues(index);
  }
}
