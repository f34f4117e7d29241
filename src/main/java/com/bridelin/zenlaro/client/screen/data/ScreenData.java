package com.bridelin.zenlaro.client.screen.data;

import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.event.value.NamedValue;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.form.events.FocusChangeData;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.layout.grid.ComplexInfo;
import com.bridelin.zenlaro.client.layout.grid.QuestionChangeListener;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswerSet;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.prepared.PreparedReplySet;
import com.bridelin.zenlaro.client.screen.index.CellIndex;
import com.bridelin.zenlaro.client.screen.index.ScreenState;

import com.bridelin.util.ColorUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.types.QuestionTypes;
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
	/** The grid this screen is a cell of (CellGrid registers itself); MEL's footer, forward-navigation and button-text changes go through it. */
	private QuestionChangeListener gridListener;
	private boolean footerbarVisible = true;
	private boolean forwardNavigationEnabled = true;
	// What the question's MEL set for this screen; null keeps the customized value
	private String questionText;
	private Byte questionFontStyle, questionFontSize, backFontStyle, backFontSize, okFontStyle, okFontSize;
	private Integer questionFontColor, questionBackgroundColor, backFontColor, okFontColor;
	private String backButtonText, okButtonText;
	private Byte questionMargin;
	private Level soundLevel;
	/** The key of the answer MEL scrolled to. */
	private String scrollKey;
	private Byte questionLayout, answerLayout, answerFontStyle, answerFontSize, questionBgStyle, iconButtonStyle;
	private Integer questionBgColor;
	private Long lowerLimit, upperLimit;
	private byte[] columnLayout;
	/** False while MEL holds back the view's updates during an event. */
	public boolean autoRefresh = true;
	/** Named attributes MEL set on answers, by answer key. */
	public final Hashtable answerAttributes = new Hashtable();
	/** Table row background colours MEL set, by client key. */
	public final Hashtable rowBackgroundColors = new Hashtable();
	/** The view shown for the screen; a search text MEL set before it shows waits in pendingSearchValue. */
	public ScreenView view = new ScreenView();
	public String pendingSearchValue;
	private Hashtable searchValues;
	/** External events MEL triggered during the running event, sent once it is done. */
	private final Vector triggeredEvents = new Vector();
	private NamedValue currentEvent;
	/** Runs the question's MEL blocks (enter, validations, leave) against this screen. */
	public final MoveletMELRunner sessionEvents;
	/** The screen options the screen models read. */
	public final ScreenSettings screenSettings = new ScreenSettings();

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
				return new com.bridelin.zenlaro.client.core.movelet.screen.types.table.TableScreen(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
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
				// images with text: the icon buttons of the menu view (MenuModel), as the plain screen reads them
				return new com.bridelin.zenlaro.client.metaio.plain.MetaioPlainScreen(screenId, showCaption, clientContext, clock, cycleState, q, dataAccess, listener);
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
		this.changeFlags = createChangeSet();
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

	/** Whether values from outside (other screens' changes, external events) may change this screen. */
	public final boolean isEditAllowed() {
		return !isReadOnly();
	}

	/** Whether the screen takes the external events of the source: its question has an onExternalEvent block. */
	public final boolean containsLongId(long sourceId) {
		byte[] block = this.question.getExtraData();
		return block != null && block.length > 0;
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
		initialize();
		applyAnswers(this.question.getAnswers());
		this.answers.partitionAnswers();
		if (focusKey != null) this.focusedAnswer = this.answers.findByKey(focusKey);
		resetChangeSet();
	}

	/** The default way of building the answers: each created answer is added to the set; a created reply is the wrapped answer's first reply. */
	public final void addAnswers(Answer[] list) {
		for (int i = 0; i < list.length; i++) {
			PreparedReply reply = createAnswer(list[i]);
			PreparedAnswer answer = reply instanceof PreparedAnswer ? (PreparedAnswer) reply : wrapAnswer(list[i]);
			if (answer != reply && reply != null) answer.copyReplyFrom(reply);
			this.answers.putAnswer(answer);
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

	/** getSelectedText, getSelectedValue and getCurrentValue over the replies (getReplyBundle). */
	public Object getFirstValueObject() {
		PreparedReply first = getFirstReply();
		return first != null ? first.getClientKey() : null;
	}

	public Object getFirstValue() {
		PreparedReply first = getFirstReply();
		return first != null ? first.getBoxedAnswerId() : null;
	}

	public Object getReplyPayload() {
		return getReplyBundle().getFirstText();
	}

	private PreparedReply getFirstReply() {
		Hashtable replies = getReplyBundle().repliesByKey;
		return replies.isEmpty() ? null : (PreparedReply) replies.elements().nextElement();
	}

	/** The answer's client key at a list position. */
	public final String getAnswerKey(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.getClientKey() : null;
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

	/** The answer's margins: the customization's palette entries 13, 36 and 41. */
	public int[] getAnswerMargins(int index) {
		return new int[] { this.clientContext.customization.options.getColor(13), this.clientContext.customization.options.getColor(36),
				this.clientContext.customization.options.getColor(41) };
	}

	public final byte getAnswerGroup(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.group : 0;
	}

	/** The answer's data (e.g. image or file bytes) at a list position, null if none. */
	public byte[] getAnswerBytes(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.getData() : null;
	}

	public byte getAnswerMode(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.displayMode : 0;
	}

	public byte getAnswerFlags(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answer.flags : 0;
	}

	/** The answer's caption (label) font style, size and colour; the question text's without an answer. */
	public Color2 getAnswerLayout(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answerStyle(answer.labelFontStyle, answer.labelFontSize, answer.labelFontColor) : getTitleStyle();
	}

	/** The answer's value font style, size and colour; the question text's without an answer. */
	public Color2 getAnswerFont(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null ? answerStyle(answer.valueFontStyle, answer.valueFontSize, answer.valueFontColor) : getTitleStyle();
	}

	private Color2 answerStyle(byte fontStyle, byte fontSize, Integer color) {
		return new Color2(fontStyle, fontSize, color != null ? color.intValue() : getTitleStyle().argb);
	}

	public final boolean hasSelection() {
		return this.selection != null;
	}

	public final boolean hasFocus() {
		return this.focusedAnswer != null;
	}

	/** The selected answer stays (the selection models navigate and reply by it); it counts as not chosen in this event (validated false). */
	public final void resetSelection() {
		if (this.selection != null) {
			this.selection = new NavigationAnswer(this.selection.answer, false);
		}
	}

	public void clearSelection() {
		this.selection = null;
	}

	/**
	 * The changes recorded since the last resetChangeSet; the changed answers' keys are handed on
	 * as index items at their listed positions, which the views update (and lay out again).
	 */
	public final ScreenState buildChangeSet() {
		if (this.answers != null && this.answers.multiAnswers != null && this.changeFlags.getIndexItems().length == 0) {
			Hashtable positions = new Hashtable();
			for (int i = 0; i < this.answers.multiAnswers.length; i++) positions.put(this.answers.multiAnswers[i].getKey(), new Integer(i));
			String[] changed = this.changeFlags.getSelectedKeysIn(positions);
			for (int i = 0; i < changed.length; i++) {
				this.changeFlags.addIndexItem(new CellIndex(((Integer) positions.get(changed[i])).intValue()));
			}
		}
		// a modified list shows the listed answers that match the search bar's text (all without one): their positions as item indices
		if (this.changeFlags.modified && this.changeFlags.itemIndices.isEmpty() && this.answers != null && this.answers.multiAnswers != null) {
			Integer[] shown = com.bridelin.zenlaro.client.search.ScreenSearchHelper.searchAnswers(this.answers.multiAnswers, this.textsByKey,
					this.view.searchText, this.question.isScaled(), this.question.getSeaMode(), this.question.getStcMode(), this.questionType);
			for (int i = 0; i < shown.length; i++) this.changeFlags.addItemIndex(shown[i].intValue());
		}
		return this.changeFlags;
	}

	public final void resetChangeSet() {
		this.changeFlags = createChangeSet();
	}

	/** A new change set of the screen; the table screens carry theirs in a SessionState. */
	protected ScreenState createChangeSet() {
		return new ScreenState(this.screenId, this.questionType);
	}

	public final ComplexInfo getAnswerSettings() {
		return this.answerSettings;
	}

	public final void setAnswerSettings(ComplexInfo answerSettings) {
		this.answerSettings = answerSettings;
	}

	public final void applyValue(QuestionChangeListener grid) {
		this.gridListener = grid;
	}

	/** The items of the screen's header menu (primary) and footer menu (secondary); a grid merges its cells' items. */
	public final AnswerItem[] getPrimaryGroupItems() {
		return itemsOf(getLeadingPartition());
	}

	public final AnswerItem[] getSecondaryGroupItems() {
		return itemsOf(getTrailingPartition());
	}

	private static AnswerItem[] itemsOf(ItemPartition partition) {
		if (partition == null) return new AnswerItem[0];
		AnswerItem[] items = new AnswerItem[partition.head.length + partition.tail.length];
		System.arraycopy(partition.head, 0, items, 0, partition.head.length);
		System.arraycopy(partition.tail, 0, items, partition.head.length, partition.tail.length);
		return items;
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

	/** value is null, one AnswerResult or an array or Vector of them. */
	private void applyResults(Object value) {
		Object[] results = value instanceof Object[] ? (Object[]) value
				: value instanceof Vector ? ((Vector) value).toArray() : new Object[] { value };
		for (int i = 0; i < results.length; i++) {
			if (!(results[i] instanceof AnswerResult)) continue;
			AnswerResult result = (AnswerResult) results[i];
			PreparedAnswer answer = this.answers.findByKey(result.getKey());
			if (answer == null || !acceptsAnswer(result, answer)) continue;
			applyReplyDefinition(result);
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

	/**
	 * The replies stored for the question in this cycle, when the user comes back to it, are its
	 * answers again (back navigation has marked them invalid, but they hold what was entered); they
	 * are read with the key they were stored with (MoveletTransitionBase).
	 */
	public final void restoreReplies() throws Exception {
		com.bridelin.zenlaro.client.model.PidSet stored = this.cycleState.findReply(this.question.questionNumber, true);
		if (stored == null) return;
		stored.decodeState(this.dataAccess.session);
		short offset = stored.getQcta();
		byte[] context = com.bridelin.util.DataUtils.concat(this.dataAccess.getUploadData(), this.question.getSalt(),
				new byte[] { (byte) (offset >> 8), (byte) offset });
		com.bridelin.zenlaro.client.model.ReplyItem[] items = stored.getPidEntries();
		for (int i = 0; items != null && i < items.length; i++) {
			updateAnswer(new PreparedReply(items[i].getAnswerId(), items[i].decryptCipherKey(this.dataAccess.replySetContext, context),
					items[i].decryptReplyText(this.dataAccess.replySetContext, context), null));
		}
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

	/** A value changed on screen: it is taken over, then the question's value-change function runs with it. The change carries the answer's key (id and client key) as its client key. */
	public final void fireValueChange(byte trigger, ScreenValueChangeData change) {
		PreparedAnswer changed = this.answers.findByKey(change.getClientKey());
		this.state.state = QuestionState.MEL_SCREEN_VALUE_CHANGE_EVENT;
		if (changed != null) applyResults(new AnswerResult(change.answerId, changed.getClientKey(), change.replyText, change.getData()));
		this.sessionEvents.runOnScreenValueChangeEvent(new Object[] { new Short(change.answerId), change.getClientKey(), new Byte(trigger) });
		this.state.state = QuestionState.PREPARED;
		sendTriggeredEvents();
	}

	/** Index and text events of list views; the screen models that show such lists take them over. */
	public void onIndex(int index) {
	}

	/** Search texts of the list views: the first is the search bar's text, which the list is filtered by (buildChangeSet). */
	public void onStrings(String[] values) {
		this.view.searchText = values[0];
		this.changeFlags.modified = true;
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

	/** Enables or disables an answer for input; false if no such answer. */
	public final boolean setAnswerEnabled(short answerId, String clientKey, boolean enabled) {
		PreparedAnswer answer = this.answers.findByIdAndText(answerId, clientKey);
		if (answer == null) return false;
		answer.locked = !enabled;
		refreshAnswer(answer);
		return true;
	}

	/** Adds named attributes to an answer. */
	public final void setAnswerAttributes(String key, Hashtable attributes) {
		Hashtable current = (Hashtable) this.answerAttributes.get(key);
		if (current == null) {
			current = new Hashtable();
			this.answerAttributes.put(key, current);
		}
		Enumeration names = attributes.keys();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			current.put(name, attributes.get(name));
		}
		refreshAnswer(this.answers.findByKey(key));
	}

	/** Sets the text that replaces a placeholder in the screen's texts; a null text drops it. */
	public final void setPlaceholder(String placeholder, String text) {
		if (text != null) {
			this.textsByKey.put(placeholder, text);
		} else {
			this.textsByKey.remove(placeholder);
		}
		markChanged();
		refreshAllAnswers(this.state.isNotifying());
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
		this.currentEvent = value;
		this.sessionEvents.runOnExternalEvent(new Object[] { value.key, value.value });
		this.currentEvent = null;
		this.state.state = QuestionState.PREPARED;
		sendTriggeredEvents();
	}

	/** MEL sends an external event to the screens; it goes out once the running event is done. */
	public final void triggerExternalEvent(String eventSource, Object data) {
		this.triggeredEvents.addElement(new NamedValue(eventSource, data));
	}

	/** MEL keeps the external event it handles from the screens after this one. */
	public final void consumeExternalEvent(String eventSource) {
		if (this.currentEvent != null && eventSource.equals(this.currentEvent.key)) this.currentEvent.dirty = true;
	}

	private void sendTriggeredEvents() {
		while (!this.triggeredEvents.isEmpty()) {
			NamedValue event = (NamedValue) this.triggeredEvents.elementAt(0);
			this.triggeredEvents.removeElementAt(0);
			if (this.listener != null) this.listener.onEvent(event);
		}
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

	public final void setQuestionBackground(Integer color, byte style) {
		this.questionBgColor = color;
		this.questionBgStyle = new Byte(style);
		markChanged();
	}

	public final void setQuestionLayout(byte layout) {
		this.questionLayout = new Byte(layout);
		markChanged();
	}

	public final void setAnswerLayout(byte layout) {
		this.answerLayout = new Byte(layout);
		markChanged();
	}

	public final void setAnswerTextFont(byte fontStyle, byte fontSize) {
		this.answerFontStyle = new Byte(fontStyle);
		this.answerFontSize = new Byte(fontSize);
		markChanged();
	}

	public final void setIconButtonStyle(byte style) {
		this.iconButtonStyle = new Byte(style);
		markChanged();
	}

	/** The icon buttons' style MEL set, else the customized one. */
	public final byte getIconButtonStyle() {
		return this.iconButtonStyle != null ? this.iconButtonStyle.byteValue() : config().screenIconButtonStyle;
	}

	/** The columns of the answers' layout. */
	public final void setColumnLayout(byte first, byte second) {
		this.columnLayout = new byte[] { first, second };
		markChanged();
	}

	/** The range a numeric input accepts. */
	public final void setLowerLimit(long limit) {
		this.lowerLimit = new Long(limit);
		markChanged();
	}

	public final void setUpperLimit(long limit) {
		this.upperLimit = new Long(limit);
		markChanged();
	}

	public final void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/** A null colour drops the row's own background. */
	public final void setRowBackgroundColor(String clientKey, Integer color) {
		if (color != null) {
			this.rowBackgroundColors.put(clientKey, color);
		} else {
			this.rowBackgroundColors.remove(clientKey);
		}
		markChanged();
	}

	/** The search text shown: one MEL set before the view showed, else the view's. */
	public String getSearchText() {
		return this.pendingSearchValue != null ? this.pendingSearchValue : this.view.searchText;
	}

	/** The table's column search values. */
	public final void setSearchValues(Hashtable searchValues) {
		this.searchValues = searchValues;
		markChanged();
	}

	public final Hashtable getSearchValues() {
		return this.searchValues;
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

	/**
	 * MEL passes notify true: in a grid the grid sets the text on the cell that shows it (the back
	 * text on the first cell, the OK text on the last); the grid itself passes false.
	 */
	public final void setBackButtonText(boolean notify, String text) {
		if (notify && this.gridListener != null) {
			this.gridListener.setTextValue(text, true);
			return;
		}
		this.backButtonText = text;
		markChanged();
		if (notify && this.state.isNotifying()) this.changeFlags.required = true;
	}

	public final void setOkButtonText(boolean notify, String text) {
		if (notify && this.gridListener != null) {
			this.gridListener.setTextState(text, true);
			return;
		}
		this.okButtonText = text;
		markChanged();
		if (notify && this.state.isNotifying()) this.changeFlags.readOnly = true;
	}

	/** The footer bar's visibility; notify as for setBackButtonText (a grid applies it to all cells). */
	public final void setFooterbarVisible(boolean notify, boolean visible) {
		if (notify && this.gridListener != null) {
			this.gridListener.setFlagValue(visible, true);
			return;
		}
		this.footerbarVisible = visible;
		if (notify && this.state.isNotifying()) this.changeFlags.visited = true;
	}

	/** Whether the screen may be left forward; notify as for setFooterbarVisible. */
	public final void setForwardNavigationEnabled(boolean notify, boolean enabled) {
		if (notify && this.gridListener != null) {
			this.gridListener.setFlagState(enabled, true);
			return;
		}
		this.forwardNavigationEnabled = enabled;
		if (notify && this.state.isNotifying()) this.changeFlags.readOnly = true;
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
		return this.forwardNavigationEnabled && isNavigable();
	}

	// The screen as the answer group its view shows (ExtendedAnswerGroup), as the grid of screens
	// (CellGrid) answers the same calls for several screens

	/** The screen takes focus; MEL focuses its answers only then. */
	public boolean isFocusable() {
		return true;
	}

	/** The question text's background: MEL's colour, else the customized one, else none (0). */
	public int getSpacing() {
		if (this.questionBackgroundColor != null) return this.questionBackgroundColor.intValue();
		String color = config().questionTextBackgroundColor;
		return color != null && ColorUtils.isValidHexColor(color) ? ColorUtils.parseColor(color) : 0;
	}

	public Color2 getDefaultSize() {
		return getTitleStyle();
	}

	public byte getDirection() {
		return getTitleAlignment();
	}

	/** The text style of the search bar and of the screen's messages. */
	public Color2 getMaxSize() {
		return getTitleStyle();
	}

	public Color2 getMinSize() {
		return getTitleStyle();
	}

	public byte getLayoutMode() {
		return this.question.getLayoutMode();
	}

	/** The screen's cell among the screens shown together. */
	public int getPadding() {
		return this.screenId;
	}

	/** Screens are laid out one below the other: row by screen, one column. */
	public int getRowIndex() {
		return this.screenId;
	}

	public int getColumnIndex() {
		return 0;
	}

	/** The column of the portrait layout that holds the screen. */
	public byte getStyle() {
		return (byte) getColumnIndex();
	}

	/** The screen's share of its row and column; 1 unless the question gives a weight. */
	public byte getRowWeight() {
		Byte weight = this.question.getWeight();
		return weight != null && weight.byteValue() > 0 ? weight.byteValue() : 1;
	}

	public byte getColumnWeight() {
		return getRowWeight();
	}

	public byte getAlignmentMode() {
		return getRowWeight();
	}

	public byte getGroupMode() {
		return getColumnWeight();
	}

	/** The grid place CellGrid gave the screen: its own scrollbar, horizontal layout. */
	public boolean isCollapsible() {
		return this.answerSettings != null && this.answerSettings.mainScrollbar;
	}

	public boolean isHorizontal() {
		return this.answerSettings != null && this.answerSettings.horizontalLayout;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isRequired() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	public int getColumnCount() {
		return 1;
	}

	public byte getRowCount() {
		return 0;
	}

	public byte getSortMode() {
		return 0;
	}

	public boolean isTitleMultiLine() {
		return false;
	}

	public boolean isFullWidth() {
		return false;
	}

	public boolean isVertical() {
		return false;
	}

	/** All flagged screens together show their answers over several lines. */
	public boolean isMultiline() {
		return this.question.isFlagged();
	}

	/** The footer bar shows unless MEL hid it. */
	public boolean isFixedWidth() {
		return this.footerbarVisible;
	}

	/** The focused answer's id, -1 for none. */
	public int getAnswerId() {
		return this.focusedAnswer != null ? this.focusedAnswer.answerId : -1;
	}

	/** The screen's header and footer menus; null for none. */
	public ItemPartition getLeadingPartition() {
		return null;
	}

	public ItemPartition getTrailingPartition() {
		return null;
	}

	/** Screen settings by index: 0 search shown, 3 the locked orientation (null for none); the other flags are off. */
	public Object getProperty(int index) {
		switch (index) {
			case 0:
				return Boolean.valueOf(!QuestionTypes.isWithoutSearch(this.questionType));
			case 3:
				return null;
			default:
				return Boolean.FALSE;
		}
	}

	/** A warning sound (level 2) also vibrates. */
	public boolean isVibrate() {
		return this.soundLevel != null && this.soundLevel.level == 2;
	}

	public Color2 getShadowColor() {
		return config().shadowColor;
	}

	public Color2 getBorderColor() {
		return config().clearColor;
	}

	public Color2 getLineColor() {
		return config().dialogPopupColor;
	}

	public Paint2 getFillPaint() {
		return config().borderPaint;
	}

	public Paint2 getStrokePaint() {
		return config().whitePaint;
	}

	public Color2 getAccentColor() {
		return RouteFactory.newRouteType3(this.clientContext);
	}

	public boolean isCompact() {
		return false;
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
