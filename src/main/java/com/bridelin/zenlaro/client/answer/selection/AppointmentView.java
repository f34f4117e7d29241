package com.bridelin.zenlaro.client.answer.selection;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.TokenClassifier;

/**
 * A screen data controller whose values are taken from its first prepared answer.
 */
public abstract class AppointmentView extends ScreenData {
	/**
	 * Passes every argument unchanged to ScreenData; this class adds no state of its own.
	 */
	public AppointmentView(final int screenId, final boolean conditioned, final ManagerFactory f,
			final Clock clock, final CycleState cycle, final Question question,
			final DataaccessManager dataaccess, final Listener screenSupervisor) {
		super(screenId, conditioned, f, clock, cycle, question, dataaccess, screenSupervisor);
	}

	/**
	 * @return the answer id of the first prepared reply, or -1 if there is none.
	 */
	public final short initAnswers() {
		// get(0) yields null when there is no first entry, which maps to -1 here.
		final PreparedReply reply = answers.getAnswerAt(0);
		return reply != null ? reply.answerId : -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setAnswersEditable(final boolean isEditable) {
	}

	/**
	 * @return the third title of the first answer, or null if there is none.
	 */
	public final String getTitle3() {
		final PreparedAnswer answer = answers.getAnswerAt(0);
		return answer != null ? answer.description : null;
	}
	
	/**
	 * @return AppointmentView Payload.
	 */
	public final Object getPayload() {
		Object payload = null;
		final PreparedAnswer answer = answers.getAnswerAt(0);
		if (answer != null) {
			try {
				// The payload is built from the first answer only; any exception while creating it
				// makes this method return null.
				payload = clientContext.customization.decodeImage(answer.getData());
			} catch (Exception e) {
				// do nothing
			}
		}
		return payload;
	}
	
	/**
	 * @return AppointmentView Raw Data.
	 */
	public final byte[] getRawData() {
		return super.getAnswerBytes(0);
	}

	/**
	 * @return AppointmentView First Text
	 */
	public final String getFirstText() {
		// Returns null when there are no entries at all, but not when the first entry has a null
		// value; that case is passed through toStringOrEmpty.
		final PreparedAnswer[] answerArray = answers.multiAnswers;
		return answerArray.length > 0 ? StringUtils2.toStringOrEmpty(answerArray[0].replyText) : null;
	}

	public final void applyAnswerChange(final PreparedAnswer answer, final boolean isReset) {
		// Every answer passed in must be a PreparedReply, or this cast throws ClassCastException.
		applyReplyDefinition((PreparedReply) answer);
	}

	/**
	 * @return the flags (Mode).
	 */
	public final byte getFlags() {
		// Returns the mode of the first answer.
		return getAnswerMode(0);
	}

	/**
	 * @return the colour (layout).
	 */
	public final Color2 getColour() {
		// Returns the layout of the first answer.
		return getAnswerLayout(0);
	}

	/**
	 * @return the priority (flags).
	 */
	public final byte getPriority() {
		// Returns the flags of the first answer.
		return getAnswerFlags(0);
	}

	/**
	 * @return the background (font).
	 */
	public final Color2 getBackground() {
		// Returns the font of the first answer.
		return getAnswerFont(0);
	}

	/**
	 * @return AppointmentView Title.
	 */
	public final String getText() {
		// Joins the texts of all answers, not just the first. An answer's answerText is used only
		// when the replacement of its value is null. With no entries the result is "".
		final StringBuffer buffer = new StringBuffer();
		final PreparedAnswer[] answerArray = answers.multiAnswers;
		PreparedAnswer answer;
		String replacement;
		for (int i = 0; i < answerArray.length; i++) {
			answer = answerArray[i];
			replacement = StringUtils2.applyReplacements(textsByKey,
					StringUtils2.toStringOrEmpty(answer.replyText));
			if (replacement != null) {
				buffer.append(replacement);
			} else {
				replacement = StringUtils2.applyReplacements(textsByKey, answer.answerText);
				if (replacement != null) {
					buffer.append(replacement);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * @return AppointmentView Description.
	 */
	public final String getNote() {
		// Joins the replaced hints of all answers in order; with no entries the result is "".
		final StringBuffer buffer = new StringBuffer();
		final PreparedAnswer[] answerArray = answers.multiAnswers;
		PreparedAnswer answer;
		String replacement;
		for (int i = 0; i < answerArray.length; i++) {
			answer = answerArray[i];
			replacement = StringUtils2.applyReplacements(textsByKey,
					StringUtils2.toStringOrEmpty(answer.hint));
			if (replacement != null) {
				buffer.append(replacement);
			} else {
				replacement = StringUtils2.applyReplacements(textsByKey, StringUtils2
						.toStringOrEmpty(answer.hint));
				if (replacement != null) {
					buffer.append(replacement);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * @return true if the text of the result differs from this view's text.
	 */
	public final boolean differsFrom(final AnswerResult ar) {
		boolean result = true;
		final String textOfAnswer = StringUtils2.toStringOrEmpty(ar.replyText);
		// Compares against the text of all answers joined, as built by getText.
		final String textOfMe = getText();
		if (StringUtils2.equalsNullSafe(textOfAnswer, textOfMe)) {
			result = false;
		}
		return result;
	}

	/**
	 * @return true if my data may be changed.
	 */
	public final boolean isEditable() {
		// Without a first answer the data is never editable.
		boolean result = false;
		final PreparedAnswer answer = answers.getAnswerAt(0);
		if (answer != null) {
			result = true;
			final byte operator = answer.answerCode;
			if (questionType == 10) {
				// && binds tighter than ||, so isReadOnly() alone makes the data not editable;
				// otherwise both bracketed groups must hold.
				if (isReadOnly()
						|| (!TokenClassifier.isRangeOperator(operator) || !DataUtils
								.isEmpty(super.getAnswerBytes(0)))
						&& (!StringUtils2.isBlank(getTitle()) || !DataUtils.isEmpty(super
								.getAnswerBytes(0)))) {
					result = false;
				}
			} else {
				// For other question types, the data is editable only when it is not local only,
				// the operator is a range operator and the text is blank.
				if (isReadOnly() || !TokenClassifier.isRangeOperator(operator) || !StringUtils2
						.isBlank(getText()))
				{
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * @return true if the operator of the first answer is 52 or 53 and the data is not local only.
	 */
	public final boolean isRepeating() {
		boolean result = false;
		final PreparedAnswer answer = answers.getAnswerAt(0);
		if (answer != null) {
			result = true;
			final byte operator = answer.answerCode;
			// Without a first answer, or when the data is local only, the result is false.
			if (isReadOnly() || !(operator == 52 || operator == 53))
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Nothing to do here.
	 */
	@Override
	public final void onStrings(final String[] userInputs) {
	}

	/**
	 * Nothing to do here.
	 */
	@Override
	public final void onIndex(final int questionIndex) {
	}

	/**
	 * @return true if the first answer is selected.
	 */
	public final boolean hasEntries() {
		// Reports only whether the first answer is selected.
		return isAnswerSelected(0);
	}
}
