/*
 * A screen that only lists answers as rows, with no selection of its own: it reports itself as
 * always navigable, never pending and not single-answer. Each row accessor maps a list position to
 * its prepared answer and then to the question's Answer model through answerAt. It reads text,
 * icon, font, alignment and colours from that model. When no answer exists at a position, each
 * accessor falls back to null, 0, false or a screen-wide style.
 */
package com.bridelin.zenlaro.client.metaio.plain;

import com.bridelin.zenlaro.client.model.form.data.MenuModel;
import com.bridelin.zenlaro.client.model.form.data.MessageModel;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.data.view.ArrayRecordAccessor;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.NumericRecord;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;

import java.util.Enumeration;

public class MetaioPlainScreen extends AnswerSelection implements MessageModel, ArrayRecordAccessor, MenuModel {
  public MetaioPlainScreen(int screenId, boolean flag, ManagerFactory controller, Clock app, CycleState catalog, Question question, DataaccessManager settings, Listener services) {
    super(screenId, flag, controller, app, catalog, question, settings, services);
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
    this.updateAnswer(data);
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
    this.refreshAllAnswers(true);
  }

  @Override
  public final void prepareScreen() {
  }

  @Override
  protected final PreparedReply createAnswer(Answer answer) {
    // The reply carries the answer's id, its client key and its display text, with a null fourth
    // argument.
    return new PreparedReply(answer.getAnswerId(), answer.getClientKey(), answer.getAnswerText(), null);
  }

  @Override
  public final void applyAnswer(PreparedAnswer item, PreparedReply data) {
    this.applyAnswerData(item, data);
  }

  @Override
  public PreparedAnswer[][] groupAnswersByType(Enumeration enumeration) {
    // No type codes are passed, so grouping uses the static default split of the shared screen
    // data.
    return ScreenData.groupAnswersByType(enumeration, (short[]) null);
  }

  @Override
  public final boolean hasPendingSelection() {
    return false;
  }

  @Override
  public final boolean isNavigable() {
    return true;
  }

  @Override
  public final PreparedAnswer getCurrentSelection() {
    // The current selection is simply the first answer, since this screen has no choice to track.
    return this.getFirstAnswer();
  }

  @Override
  public final PreparedReply[] getAnswerArray() {
    return this.getReplyArray();
  }

  @Override
  public final boolean isSingleAnswer() {
    return false;
  }

  @Override
  public final boolean hasAnswers() {
    return false;
  }

  @Override
  public final boolean hasDefaultAnswer() {
    return true;
  }

  // The rows as the message view reads them: text, icon, style, border and spacer of each listed answer

  @Override
  public final byte getByteValue(int index) {
    return getAnswerConstraint(index);
  }

  @Override
  public final String getRecordText(int index) {
    return getText(index);
  }

  /** The answer's icon. */
  @Override
  public final Object getObject(int index) {
    // A row has no icon when it has no answer or the answer names no icon resource; otherwise the
    // icon resource id is narrowed to a short to look up the customized icon.
    Answer answer = answerAt(index);
    return answer != null && answer.getIconResource() != null
        ? this.clientContext.customization.getCustomIcon(answer.getIconResource().shortValue()) : null;
  }

  /** The row's text style (the answer's label font). */
  @Override
  public final Color2 getRecordColor(int index) {
    Answer answer = answerAt(index);
    // The answer's font style and size are combined with the title style's colour; with no answer,
    // the whole title style is used.
    return answer != null ? new Color2(answer.getLabelFontStyle(), answer.getLabelFontSize(), getTitleStyle().argb) : getTitleStyle();
  }

  @Override
  public final byte getNamedByte(int index) {
    Answer answer = answerAt(index);
    // Alignment 0 is the fallback when the position has no answer.
    return answer != null ? answer.getLabelAlignment() : 0;
  }

  /** The row's border: the answer's background colour, if it has one. */
  @Override
  public final boolean isNumberSet(int index) {
    Answer answer = answerAt(index);
    return answer != null && answer.getBackgroundColor() != null;
  }

  @Override
  public final int getNumber(int index) {
    // 0 means "no background colour"; callers should check isNumberSet first to tell that apart
    // from a real colour value of 0.
    return isNumberSet(index) ? answerAt(index).getBackgroundColor().intValue() : 0;
  }

  @Override
  public final byte getNumberByte(int index) {
    Answer answer = answerAt(index);
    return answer != null ? answer.getValueAlignment() : 0;
  }

  /** A spacer row with a background colour is a solid band of it; otherwise its lines take the border colour. */
  @Override
  public final byte readByteAt(int index) {
    // 1 marks a spacer drawn as a solid band of the background colour, 0 one drawn as lines.
    return (byte) (isNumberSet(index) ? 1 : 0);
  }

  @Override
  public final int readIntAt(int index) {
    // With no background colour, the spacer lines take the screen's border colour.
    return isNumberSet(index) ? getNumber(index) : getBorderColor().argb;
  }

  /** A button row can be pressed unless its answer is locked. */
  @Override
  public final boolean isEnabled(int index) {
    PreparedAnswer answer = this.answers.getAnswerAt(index);
    // A position without a prepared answer counts as disabled.
    return answer != null && !answer.locked;
  }

  /** The icon buttons' style: 0 draws the customized bitmaps, any other the answer's colours. */
  @Override
  public final byte getAccessorByte() {
    return getIconButtonStyle();
  }

  /** The button colours normal, focused and pressed; an unset one takes the accent colour. */
  @Override
  public final int[] getAccessorValues(int index) {
    PreparedAnswer answer = this.answers.getAnswerAt(index);
    int accent = getAccentColor().argb;
    // Each of the three colours falls back to the accent on its own. For example, an answer with
    // only buttonColor set yields [buttonColor, accent, accent], and a missing answer yields three
    // accents.
    return new int[] { colorOr(answer != null ? answer.buttonColor : null, accent),
        colorOr(answer != null ? answer.buttonFocusedColor : null, accent),
        colorOr(answer != null ? answer.buttonPressedColor : null, accent) };
  }

  private static int colorOr(Integer color, int fallback) {
    return color != null ? color.intValue() : fallback;
  }

  /**
   * This is a two-step lookup: the prepared answer at the list position gives an answerId, which
   * is then looked up in the question. A position with no prepared answer yields null.
   */
  private Answer answerAt(int index) {
    PreparedAnswer answer = this.answers.getAnswerAt(index);
    return answer != null ? this.question.findAnswerByNumber(answer.answerId) : null;
  }
}
