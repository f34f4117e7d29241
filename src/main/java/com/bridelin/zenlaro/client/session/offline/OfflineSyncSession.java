/*
 * Adapts AnswerSelection to a single-selection menu: most overrides forward to inherited helpers,
 * and the rest return fixed values, reporting one answer that is not multiple, with a default and
 * no answers. Removing an answer or changing editability both end by calling selectFirstAvailable.
 * The pending-selection and navigable checks come from the inherited limit and selected-answer
 * checks, and the menu button style comes from getIconButtonStyle.
 */
package com.bridelin.zenlaro.client.session.offline;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.gui.view.data.OfflineSyncHandler;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.form.data.MenuData;

import java.util.Enumeration;

public final class OfflineSyncSession extends AnswerSelection implements OfflineSyncHandler, MenuData {

	public OfflineSyncSession(int uniqId, boolean createImages, ManagerFactory manager, Clock clock, CycleState state, Question question, DataaccessManager dataAccess, Listener listener) {
		super(uniqId, createImages, manager, clock, state, question, dataAccess, listener);
	}


	/**
	 * Nothing needs setting up beyond what the superclass constructor does.
	 */
	@Override protected final void initialize() {}


	@Override protected final void applyAnswers(Answer[] answerArray) {
		this.addAnswers(answerArray);
	}


	@Override public final void applyReplyDefinition(PreparedReply pa) {
		this.setAnswer(pa);
	}


	@Override public final boolean isMultiple() {
		return false;
	}


	@Override public final void removeAnswer(short answerId, String clientKey) throws Exception {
		this.removeAnswer2(answerId, clientKey);
		// Runs after the removal, so the choice is made among the answers that remain.
		this.selectFirstAvailable();
	}


	@Override public final void refreshScreen() {
		this.initAnswers();
	}


	@Override public final void prepareScreen() {}


	@Override protected final PreparedReply createAnswer(Answer answer) {
		return this.wrapAnswer(answer);
	}


	@Override public final void applyAnswer(PreparedAnswer answer, PreparedReply data) {
		this.applyAnswerData(answer, data);
	}


	@Override public final PreparedAnswer[][] groupAnswersByType(Enumeration enumeration) {
		// No second argument is needed for the grouping here, so it gets null.
		return ScreenData.groupAnswersByType(enumeration, null);
	}


	@Override public final void setAnswersEditable(boolean editable) {
		// The editable flag is ignored; the call only selects the first available answer.
		this.selectFirstAvailable();
	}


	@Override public final boolean hasPendingSelection() {
		// A selection counts as pending while the inherited below-limit check holds.
		return this.isBelowLimit();
	}


	@Override public final boolean isNavigable() {
		// Navigation is allowed only once an answer is selected.
		return this.hasSelectedAnswer();
	}


	@Override public final PreparedAnswer getCurrentSelection() {
		return this.getSelectedAnswer();
	}


	@Override public final PreparedReply[] getAnswerArray() {
		return this.getSelectedAnswers();
	}


	@Override public final boolean isSingleAnswer() {
		return true;
	}


	@Override public final boolean hasAnswers() {
		// Reports no answers even though hasDefaultAnswer reports a default.
		return false;
	}


	@Override public final boolean hasDefaultAnswer() {
		return true;
	}

	/** The menu buttons' style: 0 draws the customized bitmaps, any other the answer's colours. */
	@Override public final byte getRecordByte(int index) {
		// The index is ignored, so every record reports the same style.
		return getIconButtonStyle();
	}
}
