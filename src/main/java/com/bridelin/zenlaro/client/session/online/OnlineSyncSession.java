/*
 * Serves a signature screen from the inherited answer list: the answer with code 73 carries the
 * image data, file name and keys, code 74 asks for the area ratio, and code 68 supplies the
 * signature type data or, when that is empty, a custom icon. Drawing settings come from the client
 * configuration and customization options. Unlike the offline session it allows multiple answers,
 * is always navigable and never has a pending selection. Grouping answers first refreshes them
 * when the change flags show a modification.
 */
package com.bridelin.zenlaro.client.session.online;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.screen.data.QuestionState;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model.form.screen.SignatureScreenModel;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Vector;

public final class OnlineSyncSession extends AnswerSelection implements SignatureScreenModel {

	public OnlineSyncSession(int uniqId, boolean createImages, ManagerFactory manager, Clock clock, CycleState state, Question question, DataaccessManager dataAccess, Listener listener) {
		super(uniqId, createImages, manager, clock, state, question, dataAccess, listener);
	}


	@Override protected final void initialize() {}


	/**
	 * Same result as isMultiValued: false when no code 73 answer exists.
	 */
	public final boolean hasMultiValued() {
		PreparedAnswer answer = this.answers.findByCode((byte) 73);
		return answer != null && answer.multiValued;
	}


	@Override protected final void applyAnswers(Answer[] answerArray) {
		this.addAnswers(answerArray);
	}


	@Override public final void applyReplyDefinition(PreparedReply pa) {
		// The reply goes to updateAnswer unless all clearing conditions hold: it is non-null, the
		// state is a back event or on enter, its text is blank and its data empty. E.g. on a back
		// event a reply with text "" and no data clears the stored answer, while the same reply in
		// another state updates it.
		if (pa == null || !(this.state.state == QuestionState.BACK_EVENT || this.state.isOnEnter()) || !StringUtils2.isBlank(StringUtils2.toStringOrEmpty(pa.replyText)) || !DataUtils.isEmpty(pa.getData())) {
			this.updateAnswer(pa);
		} else {
			// an empty reply clears the stored data answer instead of updating it
			PreparedAnswer answer = this.answers.findByIdAndText(pa.answerId, pa.getClientKey());
			// Only the code 73 answer is cleared; a blank reply for any other answer changes
			// nothing.
			if (answer != null && answer.answerCode == 73) {
				answer.replyText = null;
				answer.setData(null);
			}
		}
	}


	@Override public final boolean isMultiple() {
		return true;
	}


	@Override public final void removeAnswer(short answerId, String clientKey) throws Exception {
		// No reselection follows the removal.
		this.removeAnswer2(answerId, clientKey);
	}


	@Override public final void refreshScreen() {
		this.refreshAllAnswers(true);
	}


	@Override public final void prepareScreen() {}


	@Override protected final PreparedReply createAnswer(Answer answer) {
		return this.wrapAnswer(answer);
	}


	@Override public final void applyAnswer(PreparedAnswer answer, PreparedReply data) {
		this.applyAnswerData(answer, data);
	}


	@Override public final PreparedAnswer[][] groupAnswersByType(Enumeration enumeration) {
		// The answers are refreshed before grouping only when the change flags show a
		// modification.
		if (this.changeFlags.modified) {
			this.refreshAllAnswers(true);
		}
		return ScreenData.groupAnswersByType(enumeration, null);
	}


	@Override public final PreparedReply[] getAnswerArray() {
		Vector vector = new Vector();
		// Code 73 and 74 answers are always returned whether selected or not; any other answer
		// only when selected or checked. E.g. an unselected code 74 answer and an unselected,
		// unchecked code 10 answer yield just the first.
		for (PreparedAnswer answer : this.answers.getAll()) {
			if ((answer.answerCode == 73) || (answer.answerCode == 74)) {
				vector.add(answer);
			} else if (answer.selected || answer.checked) {
				vector.add(answer);
			}
		}
		return PreparedReply.toArray(vector);
	}


	@Override public final byte[] getSignatureType() {
		PreparedAnswer answer = this.answers.findByCode((byte) 68);
		// Null when no code 68 answer exists.
		if (answer == null) {
			return null;
		}
		byte[] data = answer.getData();
		// When the stored data is empty, the answer's icon is drawn instead.
		if (DataUtils.isEmpty(data)) {
			// Without a span there is no icon to look up, so the result is null.
			data = answer.span == null ? null : this.clientContext.customization.getCustomIconData(answer.span.shortValue());
		}
		return data;
	}


	@Override public final String getLabel(int i) {
		return this.getAnswerText(i);
	}


	/**
	 * This and the next three getters require a code 73 answer; without one the lookup result is
	 * null and dereferencing it throws NullPointerException.
	 */
	@Override public final byte[] getSignatureImage() {
		return this.answers.findByCode((byte) 73).getData();
	}


	@Override public final short getImageAnswerKey() {
		return this.answers.findByCode((byte) 73).answerId;
	}


	@Override public final String getImageClientKey() {
		return this.answers.findByCode((byte) 73).clientKey;
	}


	@Override public final String getImageFileName() {
		return StringUtils2.toStringOrEmpty(this.answers.findByCode((byte) 73).replyText);
	}


	@Override public final boolean hasPendingSelection() {
		return false;
	}


	@Override public final boolean isNavigable() {
		return true;
	}


	@Override public final PreparedAnswer getCurrentSelection() {
		return this.getFirstAnswer();
	}


	@Override public final boolean isSingleAnswer() {
		return false;
	}


	@Override public final boolean hasAnswers() {
		return false;
	}


	@Override public final boolean hasDefaultAnswer() {
		return false;
	}


	@Override public final int getMinPixelCount() {
		return this.clientContext.config.captureSignatureMinPixels;
	}


	@Override public final short getRatioAnswerKey() {
		PreparedReply reply = this.answers.findByCode((byte) 74);
		// Gives -1 when no code 74 answer exists, matching the null that getRatioClientKey returns
		// in that case.
		return reply != null ? reply.answerId : (short) -1;
	}


	@Override public final String getRatioClientKey() {
		PreparedAnswer answer = this.answers.findByCode((byte) 74);
		return answer != null ? answer.clientKey : null;
	}


	@Override public final boolean isAreaRatioRequested() {
		// The ratio is requested exactly when a code 74 answer is present.
		return this.answers.findByCode((byte) 74) != null;
	}


	@Override public final int getLabelCount() {
		return this.getAnswerCount();
	}


	public final boolean isMultiValued() {
		PreparedAnswer answer = this.answers.findByCode((byte) 73);
		return answer == null ? false : answer.multiValued;
	}


	@Override public final Color2 getBackgroundColor() {
		// Combines the watermark font style and size from the configuration with customization
		// option 45.
		return new Color2(this.clientContext.config.captureSignatureWatermarkFontStyle, this.clientContext.config.captureSignatureWatermarkFontSize, this.clientContext.customization.options.getInt(45));
	}


	@Override public final int getStrokeWidth() {
		// Read from customization option 46.
		return this.clientContext.customization.options.getInt(46);
	}


	/** The signature line colour of the customized colours. */
	@Override public final int getStrokeColor() {
		return this.clientContext.customization.options.getInt(40);
	}


	@Override public final void copyFieldData() {
		// Copying field data only runs the inherited prepare step.
		this.prepare();
	}


	/** The signature can be drawn unless the screen is read only. */
	@Override public final boolean isEditable() {
		return !this.isReadOnly();
	}
}
