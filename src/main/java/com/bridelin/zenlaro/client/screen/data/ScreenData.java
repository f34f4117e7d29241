package com.bridelin.zenlaro.client.screen.data;

import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.event.value.NamedValue;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.form.events.FocusChangeData;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.layout.grid.ComplexInfo;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswerSet;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.prepared.PreparedReplySet;
import com.bridelin.zenlaro.client.screen.index.ScreenState;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.g.form.ItemPartition;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The answers, selection and focus of one question on screen. The screen models extend it and
 * supply how their answers are built, grouped and read.
 */
public abstract class ScreenData implements ExtendedAnswerGroup {
	public final int screenId;
	/** True when the screen is one of several shown together (a grid). */
	public final boolean showCaption;
	public final ManagerFactory clientContext;
	public final Clock clock;
	public final CycleState cycleState;
	public final Question question;
	public final DataaccessManager dataAccess;
	/** The state showing the screen; a reused screen gets the new state through createAnswer(Listener). */
	public Listener listener;
	public byte questionType;
	public final String caption;
	/** The execution phase of the question (QuestionState constants). */
	public final QuestionState state = new QuestionState();
	/** Keys changed (selected keys), added (pending keys) and removed (unselected keys) since the last change set. */
	public ScreenState changeFlags;
	public final Hashtable textsByKey = new Hashtable();
	public PreparedAnswerSet answers;
	public NavigationAnswer selection;
	public PreparedAnswer focusedAnswer;
	/** The screen's place in a grid of screens (CellGrid sets it). */
	private ComplexInfo answerSettings;
	// What the question's MEL set for this screen; null keeps the customized value
	private String questionText;
	private Byte questionFontStyle, questionFontSize, backFontStyle, backFontSize, okFontStyle, okFontSize;
	private Integer questionFontColor, questionBackgroundColor, backFontColor, okFontColor;
	private String backButtonText, okButtonText;
	private Byte questionMargin;
	private Level soundLevel;
	/** The key of the answer MEL scrolled to. */
	private String scrollKey;
	/** Runs the question's MEL blocks (enter, validations, leave) against this screen. */
	public final MoveletMELRunner sessionEvents;

	/**
	 * The screen model of the question questionNum, chosen by its question type: the type code
	 * that the view factory (getWeight) turns into the screen view that casts to that model.
	 */
	public static ScreenData createScreen(int screenId, boolean showCaption, ManagerFactory clientContext, Clock clock,
			CycleState cycleState, short questionNum, DataaccessManager dataAccess, Listener listener) {
		Question q = dataAccess.getQuestion(questionNum);
		switch (q.getQuestionType()) {
			case 1:
			case 5:
				return new com.bridelin.zenlaro.client.core.dataaccess.screen.answer.checklist.CheckListItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 2:
			case 14:
				return new com.bridelin.zenlaro.client.core.dataaccess.answer.selection.single.SingleChoiceAnswerSet(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 3:
				return new com.bridelin.zenlaro.client.core.dataaccess.screen.answer.text.TextInputItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 4:
				return new com.bridelin.zenlaro.client.scan.code.list.ScanItemList(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 6:
				return new com.bridelin.zenlaro.client.session.offline.OfflineSyncSession(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 7:
			case 13:
				return new com.bridelin.zenlaro.client.b.c.c.b.standardanswers.RouteAwareAnswerList(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 8:
				return new com.bridelin.zenlaro.client.appointment.model.CalendarScreen(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 9:
			case 16:
			case 36:
			case 37:
				return new com.bridelin.zenlaro.client.core.dataaccess.answer.selection.validated.ValidatedAnswerSet(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 10:
			case 33:
				return new com.bridelin.zenlaro.client.scan.code.base.plain.PlainItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 11:
				return new com.bridelin.zenlaro.client.session.online.OnlineSyncSession(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 12:
				return new com.bridelin.zenlaro.client.cache.connection.PrimaryConnection(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 15:
				return new com.bridelin.zenlaro.client.b.c.c.b.mappins.MapPinAnswerList(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 17:
				return new com.bridelin.zenlaro.client.metaio.location.MetaioLocationScreen(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 18:
				return new com.bridelin.zenlaro.client.core.dataaccess.screen.answer.select.SelectListItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 20:
				return new com.bridelin.zenlaro.client.scan.code.base.location.LocationItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				return new com.bridelin.zenlaro.client.scan.code.base.barcode.BarcodeItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 30:
				return new com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.url.DocumentUrlItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 31:
				return new com.bridelin.zenlaro.client.core.dataaccess.screen.answer.document.file.DocumentFileItem(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 32:
			case 34:
				return new com.bridelin.zenlaro.client.cache.connection.SecondaryConnection(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 35:
				return new com.bridelin.zenlaro.client.metaio.trigger.MetaioScreen(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			case 40:
				return new com.bridelin.zenlaro.client.b.c.c.b.numericanswers.NumericAnswerList(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
			default:
				// messages (0), type 41 (never shown) and the types without a screen of their own
				return new com.bridelin.zenlaro.client.metaio.plain.MetaioPlainScreen(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
		}
	}

	protected ScreenData(int screenId, boolean showCaption, ManagerFactory clientContext, Clock clock, CycleState cycleState,
			Question question, DataaccessManager dataAccess, Listener listener) {
		this.screenId = screenId;
		this.showCaption = showCaption;
		this.clientContext = clientContext;
		this.clock = clock;
		this.cycleState = cycleState;
		this.question = question;
		this.dataAccess = dataAccess;
		this.listener = listener;
		this.questionType = question.getQuestionType();
		this.caption = question.getText();
		this.changeFlags = new ScreenState(screenId, this.questionType);
		this.answers = new PreparedAnswerSet(this, this.textsByKey);
		this.sessionEvents = new MoveletMELRunner(clientContext, dataAccess, this, question, cycleState);
	}

	// What each screen model supplies
	protected abstract void initialize();
	public abstract void prepareScreen();
	public abstract void refreshScreen();
	protected abstract PreparedReply createAnswer(Answer answer);
	protected abstract void applyAnswers(Answer[] answers);
	public abstract void applyAnswer(PreparedAnswer answer, PreparedReply reply);
	public abstract void applyReplyDefinition(PreparedReply reply);
	public abstract void removeAnswer(short answerId, String clientKey) throws Exception;
	/** Splits the answers into the leading, listed and trailing groups (PreparedAnswerSet.partitionAnswers). */
	public abstract PreparedAnswer[][] groupAnswersByType(Enumeration answers);
	public abstract PreparedReply[] getAnswerArray();
	public abstract PreparedAnswer getCurrentSelection();
	public abstract Object getCurrentValue();
	public abstract boolean hasAnswers();
	public abstract boolean hasDefaultAnswer();
	public abstract boolean hasPendingSelection();
	public abstract boolean isMultiple();
	public abstract boolean isNavigable();
	public abstract boolean isSingleAnswer();
	/** Whether a result entered for the answer is taken over. */
	public abstract boolean acceptsAnswer(AnswerResult result, PreparedAnswer answer);

	public void setAnswersEditable(boolean editable) {
	}

	/** An answer's reply changed from outside; the selection screens take it over. */
	public void applyAnswerChange(PreparedAnswer answer, boolean apply) {
	}

	/** MEL sets the layout state of an answer group; the screens with groups keep it. */
	public void setMode(byte key, byte state) {
	}

	/** MEL enables or disables an answer (its multiValued flag); false when no answer has the id and client key. */
	public boolean setAnswerFlag(short answerId, String clientKey, boolean enabled) {
		PreparedAnswer answer = this.answers.findByIdAndText(answerId, clientKey);
		if (answer == null) return false;
		answer.multiValued = enabled;
		markChanged();
		return true;
	}

	/** Copies a reply onto the screen's current answer (the one getCurrentSelection names), whatever the reply's key. */
	public final void updateCurrentAnswer(PreparedReply reply) {
		PreparedAnswer current = getCurrentSelection();
		if (reply != null && current != null) applyAnswer(current, reply);
	}

	/** The reply texts of all answers joined: a long value is stored in 1023-character pieces, one an answer. */
	public final String getAllAnswerText() {
		StringBuffer text = new StringBuffer();
		PreparedAnswer[] all = this.answers.getAll();
		for (int i = 0; i < all.length; i++) {
			if (all[i].replyText != null) text.append(all[i].replyText);
		}
		return text.toString();
	}

	/** A value the screen takes over: results as applyResults takes them, or a text the answers take in pieces. */
	protected void applyValue(Object value) {
		if (value instanceof String) {
			setAnswerTexts((String) value);
		} else {
			applyResults(value);
		}
	}

	/** A long text taken over: its 1023-character pieces go to the answers in list order. */
	protected void setAnswerTexts(String value) {
		PreparedAnswer[] all = this.answers.getAll();
		String[] texts = StringUtils2.chunkString(value);
		for (int i = 0; i < all.length && i < texts.length; i++) {
			all[i].replyText = texts[i];
		}
	}

	/** An answer of a screen with several answers is marked selected or not. */
	protected void setItemFlag(PreparedAnswer answer, boolean selected) {
		answer.selected = selected;
	}

	/**
	 * Answers whose code is one of types go to the middle group (all visible answers when types is
	 * null), sorted; the other visible answers go to the first group and hidden answers to the last.
	 */
	public static PreparedAnswer[][] groupAnswersByType(Enumeration answers, short[] types) {
		Vector other = new Vector(), listed = new Vector(), hidden = new Vector();
		while (answers.hasMoreElements()) {
			PreparedAnswer answer = (PreparedAnswer) answers.nextElement();
			if (answer.hidden) {
				hidden.addElement(answer);
			} else if (types == null || contains(types, answer.answerCode)) {
				listed.addElement(answer);
			} else {
				other.addElement(answer);
			}
		}
		PreparedAnswer[] middle = PreparedAnswer.fromVector(listed);
		com.bridelin.zenlaro.client.search2.QuickSorter.sort(middle);
		return new PreparedAnswer[][] { PreparedAnswer.fromVector(other), middle, PreparedAnswer.fromVector(hidden) };
	}

	private static boolean contains(short[] types, byte code) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == code) return true;
		}
		return false;
	}

	/** Builds the answers anew from the question; keepFocus keeps the focused answer's key. */
	public final void resetAnswers(boolean keepFocus) {
		String focusKey = keepFocus && this.focusedAnswer != null ? this.focusedAnswer.getKey() : null;
		this.answers = new PreparedAnswerSet(this, this.textsByKey);
		this.selection = null;
		this.focusedAnswer = null;
		applyAnswers(this.question.getAnswers());
		this.answers.partitionAnswers();
		if (focusKey != null) this.focusedAnswer = this.answers.findByKey(focusKey);
		resetChangeSet();
	}

	/** The default way of building the answers: each created answer is added to the set. */
	public final void addAnswers(Answer[] list) {
		for (int i = 0; i < list.length; i++) {
			PreparedReply reply = createAnswer(list[i]);
			if (reply instanceof PreparedAnswer) this.answers.putAnswer((PreparedAnswer) reply);
		}
	}

	public final PreparedAnswer wrapAnswer(Answer answer) {
		return new PreparedAnswer(this.questionType, answer, false);
	}

	/** Copies a stored or entered reply onto the answer of the same key. */
	public final void updateAnswer(PreparedReply reply) {
		if (reply == null) return;
		PreparedAnswer answer = this.answers.findByKey(reply.getKey());
		if (answer != null) applyAnswer(answer, reply);
	}

	public final void applyAnswerData(PreparedAnswer answer, PreparedReply reply) {
		if (answer == null || reply == null) return;
		if (this.state.isNotifying()) {
			this.changeFlags.addSelectedKey(answer.getKey());
			this.changeFlags.modified = true;
		}
		answer.copyReplyFrom(reply);
	}

	/** Marks every answer as changed, so the next change set redraws them all. */
	public final void refreshAllAnswers(boolean refresh) {
		if (!refresh) return;
		PreparedAnswer[] all = this.answers.getAll();
		for (int i = 0; i < all.length; i++) this.changeFlags.addSelectedKey(all[i].getKey());
		this.changeFlags.modified = all.length > 0;
	}

	public void removeAnswer2(short answerId, String clientKey) throws Exception {
		String key = PreparedReply.buildKey(answerId, clientKey);
		if (this.answers.findByKey(key) == null) {
			throw new Exception("Cannot remove answer with answerId=" + answerId + " clientKey=" + clientKey
					+ " since the answer does not exist.");
		}
		if (this.selection != null && key.equals(this.selection.key)) this.selection = null;
		if (this.focusedAnswer != null && key.equals(this.focusedAnswer.getKey())) this.focusedAnswer = null;
		this.answers.removeAnswer(key);
		this.answers.partitionAnswers();
		if (this.state.isNotifying()) this.changeFlags.toggleKey(key);
	}

	public final PreparedAnswer getFirstAnswer() {
		return this.answers.getAnswerAt(0);
	}

	public final PreparedReply[] getReplyArray() {
		return this.answers.getSorted();
	}

	public final int getAnswerCount() {
		return this.answers.answersByKey.size();
	}

	public final boolean hasSelectedAnswer() {
		return this.selection != null;
	}

	public final PreparedAnswer getSelectedAnswer() {
		return this.selection != null ? this.selection.answer : null;
	}

	public final boolean isAnswerSelected(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null && this.selection != null && answer.getKey().equals(this.selection.key);
	}

	public final String getSelectedAnswerText() {
		return this.selection != null ? this.selection.answer.getDisplayText() : null;
	}

	public Object getSelectedValue() {
		return this.selection != null ? this.selection.answer.getBoxedAnswerId() : null;
	}

	public Object getSelectedText() {
		return this.selection != null ? this.selection.answer.getClientKey() : null;
	}

	public final String getAnswerKey(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.getKey() : null;
	}

	/** The answer's own text (before replacements) at a list position. */
	public final String getAnswerText(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.answerText : null;
	}

	/** The text shown for the answer: its reply text once entered, else its own text. */
	public final String getAnswerValueText(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.getDisplayText() : null;
	}

	/** The answer code, which decides how the answer is shown and selected. */
	public byte getAnswerConstraint(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.answerCode : 0;
	}

	public final String getAnswerHint(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.hint : null;
	}

	public final String getAnswerLabel(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.label : null;
	}

	public final byte getAnswerGroup(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.group : 0;
	}

	public final boolean hasSelection() {
		return this.selection != null;
	}

	public final boolean hasFocus() {
		return this.focusedAnswer != null;
	}

	/** Drops the selection and records its key as changed. */
	public final void resetSelection() {
		if (this.selection != null) {
			this.changeFlags.addSelectedKey(this.selection.key);
			this.selection = null;
		}
	}

	public final void clearSelection() {
		this.selection = null;
	}

	/** The changes recorded since the last resetChangeSet. */
	public final ScreenState buildChangeSet() {
		return this.changeFlags;
	}

	public final void resetChangeSet() {
		this.changeFlags = new ScreenState(this.screenId, this.questionType);
	}

	public final ComplexInfo getAnswerSettings() {
		return this.answerSettings;
	}

	public final void setAnswerSettings(ComplexInfo answerSettings) {
		this.answerSettings = answerSettings;
	}

	/** The default acceptance: a result is taken over when it belongs to one of the answers. */
	public final boolean setAnswerSettings(AnswerResult result) {
		return result != null && this.answers.findByKey(result.getKey()) != null;
	}

	/** OK: takes over the entered results, runs the leave-OK prepare block and the forward validations. */
	public final void applyValues(Object value, Vector validations) {
		this.state.state = QuestionState.OK_EVENT;
		applyResults(value);
		this.state.state = QuestionState.MEL_ON_LEAVE_OK_PREPARE;
		this.sessionEvents.runMelOnLeaveOkPrepare();
		this.state.state = QuestionState.FORWARD_VALIDATION;
		this.sessionEvents.runValidation(validations, this.textsByKey);
	}

	/** Back: takes over the entered results and runs the back validations when back was chosen by the user. */
	public final void applyValuesChecked(Object value, Vector validations, boolean explicitBack) {
		this.state.state = QuestionState.BACK_EVENT;
		applyResults(value);
		if (explicitBack) {
			this.state.state = QuestionState.BACK_VALIDATION;
			this.sessionEvents.runValidationExpressions(validations, this.textsByKey, true);
		}
	}

	/** value is null, one AnswerResult or an array of them. */
	private void applyResults(Object value) {
		Object[] results = value instanceof Object[] ? (Object[]) value : new Object[] { value };
		for (int i = 0; i < results.length; i++) {
			if (!(results[i] instanceof AnswerResult)) continue;
			AnswerResult result = (AnswerResult) results[i];
			PreparedAnswer answer = this.answers.findByKey(result.getKey());
			if (answer == null || !acceptsAnswer(result, answer)) continue;
			applyAnswer(answer, result);
			if (!isMultiple()) this.selection = new NavigationAnswer(answer, true);
		}
	}

	/** The answer whose hotkey is key, as a result the screen can take over; null if none has it. */
	public final AnswerResult getAnswerDataByKey(String key) {
		PreparedAnswer[] all = this.answers.getAll();
		for (int i = 0; i < all.length; i++) {
			if (key.equalsIgnoreCase(all[i].hotkey)) return new AnswerResult(all[i].answerId, all[i].getClientKey(), all[i].getDisplayText());
		}
		return null;
	}

	/** The question's answer that leads on: the one of the current selection, else the first. */
	public Answer getCurrentAnswer() {
		PreparedAnswer current = getCurrentSelection();
		return current != null ? this.question.findAnswerByNumber(current.answerId) : this.question.getAnswers()[0];
	}

	/** The replies of this screen, stored with the reply set when the screen is left. */
	public final PreparedReplySet getReplyBundle() {
		return new PreparedReplySet(this.textsByKey, getAnswerArray());
	}

	public final String getCaption() {
		return this.caption;
	}

	public byte getWeight() {
		return this.questionType;
	}

	/** The view moved the focus to an answer of this screen. */
	public final void applyFocusChange(FocusChangeData change) {
		this.focusedAnswer = this.answers.findByIdAndText(change.answerId, change.clientKey);
	}

	public final void clearFocus() {
		this.focusedAnswer = null;
	}

	/** A value changed on screen: it is taken over, then the question's value-change function runs with it. */
	public final void fireValueChange(byte trigger, ScreenValueChangeData change) {
		applyResults(change);
		this.state.state = QuestionState.MEL_SCREEN_VALUE_CHANGE_EVENT;
		this.sessionEvents.runOnScreenValueChangeEvent(new Object[] { new Short(change.answerId), change.getClientKey(), new Byte(trigger) });
		this.state.state = QuestionState.PREPARED;
	}

	/** Index and text events of list views; the screen models that show such lists take them over. */
	public void onIndex(int index) {
	}

	public void onStrings(String[] values) {
	}

	/** The view asks for fresh content. */
	public void onRefresh(boolean fromRefreshAction) {
		refreshScreen();
	}

	// What the question's MEL does to the screen

	/** Records the answer as changed while the shown screen is updated in place. */
	public final void refreshAnswer(PreparedAnswer answer) {
		if (answer != null && this.state.isNotifying()) {
			this.changeFlags.addSelectedKey(answer.getKey());
			this.changeFlags.modified = true;
		}
	}

	public final void refreshAnswers(PreparedAnswer[] list) {
		for (int i = 0; i < list.length; i++) refreshAnswer(list[i]);
	}

	/** An answer added by MEL (a dummy answer with its own client key). */
	public final void addAnswer(PreparedAnswer answer, boolean select) {
		this.answers.putAnswer(answer);
		this.answers.partitionAnswers();
		if (select) this.selection = new NavigationAnswer(answer, false);
		if (this.state.isNotifying()) this.changeFlags.addPendingKey(answer.getKey());
	}

	/** Sets an answer's reply text through the screen model's reply rules; false if no such answer. */
	public final boolean setAnswerText(short answerId, String clientKey, String text) {
		PreparedAnswer answer = this.answers.findByIdAndText(answerId, clientKey);
		if (answer == null) return false;
		applyReplyDefinition(new PreparedReply(answerId, clientKey, text, answer.getData()));
		refreshAnswer(answer);
		return true;
	}

	/** Sets an answer's reply data, keeping its text; false if no such answer. */
	public final boolean setAnswerBytes(short answerId, String clientKey, byte[] data) {
		PreparedAnswer answer = this.answers.findByIdAndText(answerId, clientKey);
		if (answer == null) return false;
		applyReplyDefinition(new PreparedReply(answerId, clientKey, answer.replyText, data));
		refreshAnswer(answer);
		return true;
	}

	public final void clearAnswerValue(String key) {
		PreparedAnswer answer = this.answers.findByKey(key);
		if (answer != null) {
			answer.copyReplyFrom(null);
			refreshAnswer(answer);
		}
	}

	public final void selectAnswer(String key) {
		PreparedAnswer answer = this.answers.findByKey(key);
		if (answer != null) {
			this.selection = new NavigationAnswer(answer, false);
			refreshAnswer(answer);
		}
	}

	public final void focusAnswer(String key) {
		PreparedAnswer answer = this.answers.findByKey(key);
		if (answer != null) this.focusedAnswer = answer;
	}

	public final Short getFocusedAnswerId() {
		return this.focusedAnswer != null ? this.focusedAnswer.getBoxedAnswerId() : null;
	}

	public final String getFocusedClientKey() {
		return this.focusedAnswer != null ? this.focusedAnswer.getClientKey() : null;
	}

	// What the question state does with a shown screen

	/** A screen kept for the next state reports to that state. */
	public final void createAnswer(Listener listener) {
		this.listener = listener;
	}

	/** Drops the placeholder texts before the answers are built anew. */
	public final void clearText() {
		this.textsByKey.clear();
	}

	/** Each event starts with the screen ready (PREPARED), the phase in which it takes external values. */
	public final void resetCycleState() {
		this.state.state = QuestionState.PREPARED;
	}

	/** The search texts typed into the screen's search bar. */
	public final void applySearch(StringChoices choices) {
		onStrings(choices.values);
	}

	/** Takes over the view's results (one AnswerResult or an array of them) without leaving the screen. */
	public final void setValue(Object value) {
		applyResults(value);
	}

	/** A named value from outside (an external event): the question's external-event function runs with it. */
	public final void applyNamedValue(NamedValue value) {
		this.state.state = QuestionState.MEL_EXTERNAL_EVENT;
		this.sessionEvents.runOnExternalEvent(new Object[] { value.key, value.value });
		this.state.state = QuestionState.PREPARED;
	}

	// The screen's look, from the customization and what the question's MEL set

	public final void setQuestionText(String text) {
		this.questionText = text;
		markChanged();
	}

	public final void setQuestionTextFont(byte fontStyle, byte fontSize) {
		this.questionFontStyle = new Byte(fontStyle);
		this.questionFontSize = new Byte(fontSize);
		markChanged();
	}

	public final void setQuestionTextFontColor(Integer color) {
		this.questionFontColor = color;
		markChanged();
	}

	public final void setQuestionTextBgColor(Integer color) {
		this.questionBackgroundColor = color;
		markChanged();
	}

	public final void setQuestionMargin(Byte margin) {
		this.questionMargin = margin;
		markChanged();
	}

	public final void setBackTextFont(byte fontStyle, byte fontSize) {
		this.backFontStyle = new Byte(fontStyle);
		this.backFontSize = new Byte(fontSize);
		markChanged();
	}

	public final void setBackTextFontColor(Integer color) {
		this.backFontColor = color;
		markChanged();
	}

	public final void setOkTextFont(byte fontStyle, byte fontSize) {
		this.okFontStyle = new Byte(fontStyle);
		this.okFontSize = new Byte(fontSize);
		markChanged();
	}

	public final void setOkTextFontColor(Integer color) {
		this.okFontColor = color;
		markChanged();
	}

	/** MEL passes set true: the text replaces the customized label. */
	public final void setBackButtonText(boolean set, String text) {
		this.backButtonText = set ? text : null;
		markChanged();
	}

	public final void setOkButtonText(boolean set, String text) {
		this.okButtonText = set ? text : null;
		markChanged();
	}

	/** The notification sound the view plays with the next change. */
	public final void playNotificationSound(byte type) {
		this.soundLevel = new Level(type);
		markChanged();
	}

	private void markChanged() {
		if (this.state.isNotifying()) this.changeFlags.modified = true;
	}

	private EngineConfig config() {
		return this.clientContext.config;
	}

	/** The question text, with the screen's placeholders replaced. */
	public String getTitle() {
		return StringUtils2.applyReplacements(this.textsByKey, this.questionText != null ? this.questionText : this.caption);
	}

	public String getScreenTitle() {
		String title = this.question.getTitle();
		return title != null && config().screenTitleTextCapitalized ? title.toUpperCase() : title;
	}

	public Object getScreenTypeIcon() {
		return config().screentypeIconsVisible ? this.clientContext.customization.getCustomIcon(this.question.getIconId()) : null;
	}

	public byte getTitleAlignment() {
		return config().questionTextAlignment != null ? config().questionTextAlignment.byteValue() : 0;
	}

	/** The question text's font style, size and colour. */
	public Color2 getTitleStyle() {
		Color2 style = new Color2(this.questionFontStyle != null ? this.questionFontStyle : config().questionTextFontStyle,
				this.questionFontSize != null ? this.questionFontSize : config().questionTextFontSize,
				this.clientContext.customization.options.getInt(2), (byte) 0, (byte) 1);
		if (this.questionFontColor != null) style.argb = this.questionFontColor.intValue();
		return style;
	}

	/** The question text's background colour set by MEL; null keeps the customized one. */
	public final Integer getTitleBackgroundColor() {
		return this.questionBackgroundColor;
	}

	public final byte getQuestionMargin() {
		return this.questionMargin != null ? this.questionMargin.byteValue() : config().screenQuestionMargin;
	}

	public Color2 getFooterBackStyle() {
		return RouteFactory.newRouteWithIntegerA(this.backFontStyle != null ? this.backFontStyle : config().backTextFontStyle,
				this.backFontSize != null ? this.backFontSize : config().backTextFontSize, this.backFontColor, config(), this.clientContext.customization);
	}

	public Color2 getFooterOkStyle() {
		return RouteFactory.newRouteWithIntegerB(this.okFontStyle != null ? this.okFontStyle : config().okTextFontStyle,
				this.okFontSize != null ? this.okFontSize : config().okTextFontSize, this.okFontColor, config(), this.clientContext.customization);
	}

	public String getBackButtonText() {
		return this.backButtonText != null ? this.backButtonText : config().backLabel;
	}

	public String getOkButtonText() {
		return this.okButtonText != null ? this.okButtonText : config().okLabel;
	}

	public Level getSoundLevel() {
		return this.soundLevel;
	}

	public double getScale() {
		return config().fontSizeMultiplier / 100.0;
	}

	public ColorScheme getColorScheme() {
		return this.clientContext.customization.options;
	}

	public ValueProvider getValueProvider() {
		return this.clientContext.customization.optionsHandler;
	}

	public boolean isHeaderSeparatorVisible() {
		return config().headerSeparatorLineweight != 0;
	}

	public byte getHeaderSeparatorStyle() {
		return config().headerSeparatorLinestyle;
	}

	public byte getHeaderSeparatorWeight() {
		return config().headerSeparatorLineweight;
	}

	public boolean isFooterSeparatorVisible() {
		return config().footerSeparatorLineweight != 0;
	}

	public byte getFooterSeparatorStyle() {
		return config().footerSeparatorLinestyle;
	}

	public byte getFooterSeparatorWeight() {
		return config().footerSeparatorLineweight;
	}

	/** The side navigation shows the menu tree from its root. */
	public boolean isSideNavEnabled() {
		return config().showSideNav;
	}

	public PreparedMenuHierarchy getHierarchy() {
		return this.clientContext.listManager.buildTree(new String[0], null, false);
	}

	public CategoryPath[] getPaths() {
		return this.clientContext.listManager.buildPrefixes(new String[0], null);
	}

	public boolean isMenuChanged() {
		return this.clientContext.listManager.hasChanged();
	}

	/** A screen is complete when it may be left forward. */
	public boolean isExpanded() {
		return isNavigable();
	}

	// The listed answers as the list screens read them by index

	/** Splits the answers into their groups; the index-based readers read the listed group. */
	public void prepare() {
		this.answers.partitionAnswers();
	}

	public int getCount() {
		return this.answers.multiAnswers != null ? this.answers.multiAnswers.length : 0;
	}

	public byte getType(int index) {
		return getAnswerConstraint(index);
	}

	public String getText(int index) {
		return getAnswerValueText(index);
	}

	public short getAnswerId(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.answerId : -1;
	}

	/** The screen's place among the screens shown together; the views name it key, index or id. */
	public final int getScreenKey() {
		return this.screenId;
	}

	public final int getScreenIndex() {
		return this.screenId;
	}

	public final int getScreenId() {
		return this.screenId;
	}

	public boolean isMultiSelect() {
		return isMultiple();
	}

	public final ValueProvider getProvider() {
		return getValueProvider();
	}

	/** MEL scrolls the screen to an answer. */
	public final void scrollToAnswer(String key) {
		this.scrollKey = key;
		markChanged();
	}

	/** The list position the view scrolls to, -1 for none. */
	public int getScrollIndex() {
		PreparedAnswer[] listed = this.answers.multiAnswers;
		if (this.scrollKey != null && listed != null) {
			for (int i = 0; i < listed.length; i++) {
				if (this.scrollKey.equals(listed[i].getKey())) return i;
			}
		}
		return -1;
	}
}
