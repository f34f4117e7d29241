package com.bridelin.zenlaro.client.metaio.plain;

import com.bridelin.zenlaro.client.model.form.data.MessageModel;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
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

/**
 * Screen without selection: hasPendingSelection and hasAnswers always return false, isNavigable
 * always returns true, and the current selection is simply the first answer.
 */
public class MetaioPlainScreen extends AnswerSelection implements MessageModel, ArrayRecordAccessor {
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
    // Redraws every answer; prepareScreen, by contrast, does nothing.
    this.refreshAllAnswers(true);
  }

  @Override
  public final void prepareScreen() {
  }

  @Override
  protected final PreparedReply createAnswer(Answer answer) {
    // MetaioScreen passes the answer value, but this screen builds reply data from the answer text
    // instead.
    return new PreparedReply(answer.getAnswerId(), answer.getClientKey(), answer.getAnswerText(), null);
  }

  @Override
  public final void applyAnswer(PreparedAnswer item, PreparedReply data) {
    this.applyAnswerData(item, data);
  }

  @Override
  public PreparedAnswer[][] groupAnswersByType(Enumeration enumeration) {
    // No type list is passed here, unlike the location screen, which passes types 68 and 72.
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
}
