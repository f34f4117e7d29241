/*
 * Drives one question step of a movelet: prepare loads the current question and builds a
 * ScreenData for it, or for a chain of linked questions that share a nonzero qualifier, which are
 * then shown together in a CellGrid. Question types 40 and 41 are not shown but resolved during
 * prepare into a jump to another movelet or an immediate forward or back move. Input events pass
 * through dispatchOther into dispatchEvent, which updates the screens and may produce a follow-up
 * state through createNextState, navigateBack or cancelNavigation. Follow-up instances made by the
 * private constructors share the same screenStates array and pendingActions vector, so screens
 * survive across states. prepare must run first, because getEventId, getAction, getTransition and
 * the event handlers all read screenStates.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.MoveletState;
import com.bridelin.zenlaro.client.screen.index.ScreenState;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.screen.data.QuestionState;
import com.bridelin.zenlaro.client.b.c.c.b.numericanswers.NumericAnswerList;
import com.bridelin.zenlaro.client.layout.grid.CellGrid;
import com.bridelin.zenlaro.client.layout.grid.ComplexIndexComparator;
import com.bridelin.zenlaro.client.layout.grid.ComplexInfo;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ExternalEventData;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.event.value.NamedValue;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.event2.HotkeyEventData;
import com.bridelin.zenlaro.client.event2.SidebarEventData;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.form.events.EventDispatcher;
import com.bridelin.zenlaro.client.form.events.FocusChangeData;
import com.bridelin.zenlaro.client.form.events.IndexFlag;
import com.bridelin.zenlaro.client.form.events.IntPair;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.util.ObjectCodec;
import com.bridelin.util.StringUtils2;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Also receives named values and ok/back toggles as a Listener. It reports itself as stable, busy
 * and blocking, and it leaves event queues in place.
 */
public final class ControllerStateMoveletQuestion
extends ControllerStateBase
implements Listener {
    /**
     * Decides in prepare whether type 40 and type 41 questions go back or forward. The tagged copy
     * constructor forces it to true.
     */
    private final boolean backAllowed;
    /**
     * Stays null until prepare fills it, with one slot per linked question in chain order.
     */
    private ScreenData[] screenStates;
    /**
     * Collects the actions that applyValues and applyValuesChecked produce and hands them to
     * MoveletValidation. It is cleared at the start of each forward or back move and shared with
     * every copy.
     */
    private final Vector pendingActions;
    /**
     * Holds a question timeout in seconds taken from the page number; 0 means none. getTimeouts
     * uses its absolute value, while event 230 checks its sign.
     */
    private int timeout = 0;
    private Question firstQuestion;
    /**
     * Set only by the search, sort, change and external events and cleared at the start of each
     * dispatchEvent. getTransition returns null while it is false.
     */
    private boolean filtering = false;
    /**
     * Set by onToggle and reported as a 50 ms timeout. validateNavigation drops this flag, and
     * okPending below, when the move is not allowed.
     */
    private boolean backPending = false;
    private boolean okPending = false;

    /**
     * The two checks run only when enabled is set. A previousQuestionNum of 0 is rejected.
     */
    public ControllerStateMoveletQuestion(MoveletState moveletState, boolean backAllowed) {
        super(moveletState);
        if (enabled) {
            if (moveletState.cycleState == null) {
                throw new NullPointerException("CycleState is null");
            }
            if (moveletState.previousQuestionNum == 0) {
                throw new IllegalArgumentException("prevQNum must not be null!");
            }
        }
        this.backAllowed = backAllowed;
        this.pendingActions = new Vector();
    }

    /**
     * Makes a new state over the same screens and pending actions, so its prepare reuses the
     * existing array size. timeout and firstQuestion are recomputed there, and filtering and both
     * pending flags start out false.
     */
    private ControllerStateMoveletQuestion(ControllerStateMoveletQuestion other) {
        super(other.stateData);
        this.backAllowed = other.backAllowed;
        this.screenStates = other.screenStates;
        this.pendingActions = other.pendingActions;
    }

    /**
     * Same sharing as the copy above, except that back navigation is always allowed in the new
     * state. createNextState and prepareBack use it after a single-screen move.
     */
    private ControllerStateMoveletQuestion(ControllerStateMoveletQuestion other, byte tag) {
        super(other.stateData);
        this.backAllowed = true;
        this.screenStates = other.screenStates;
        this.pendingActions = other.pendingActions;
    }

    /**
     * Sizes the screen array and builds or refreshes each screen in chain order. It resolves type
     * 40 and 41 questions on the way, returning early when one of them leads elsewhere. Any
     * failure is rethrown as code 200 carrying the state data.
     */
    @Override
    public final State prepare() {
        try {
            short questionNum = this.stateData.questionNum;
            this.firstQuestion = this.dataAccessManager.getQuestion(questionNum);
            // Type 20 questions never time out. For any other type, a page number of 30 gives 30
            // s, which getTimeouts reports as 30000 ms.
            this.timeout = this.firstQuestion.getQuestionType() != 20 ? (int)this.firstQuestion.getPageNumber() : 0;
            int count;
            if (this.screenStates == null) {
                byte qualifier = this.firstQuestion.getQualifier();
                // Grouping happens only when the qualifier is nonzero and the clock's screen mode
                // is above 0; otherwise one screen is shown.
                if (qualifier != 0 && this.session.clock.getType() > 0) {
                    // When the previous question carries the same qualifier and this one has flag
                    // bit 1, this question continues a group started earlier. A single screen is
                    // built and control goes back at once, with explicitBack false, so the group
                    // is not shown again from its middle.
                    Question previous = this.dataAccessManager.getQuestion(this.stateData.previousQuestionNum);
                    if (previous != null && previous.getQualifier() == qualifier && this.firstQuestion.isFlagBit1()) {
                        this.screenStates = new ScreenData[1];
                        this.screenStates[0] = ScreenData.createScreen(0, false, this.session, this.config, this.stateData.cycleState, questionNum, this.dataAccessManager, this);
                        this.screenStates[0].resetAnswers(false);
                        return this.navigateBack(null, false);
                    }
                    // following questions with the same qualifier share this screen
                    Question next = this.firstQuestion;
                    count = 1;
                    // The count follows the first answer's next question, as the screen loop below
                    // does, so both walk the same chain and each screen gets the right question. Three linked questions with qualifier 5
                    // give count 3, and timeout ends up taken from the third.
                    while ((next = this.dataAccessManager.getQuestion(next.getAnswers()[0].getNextQuestionNo())) != null && next.getQualifier() == qualifier) {
                        this.timeout = next.getQuestionType() != 20 ? (int)next.getPageNumber() : 0;
                        ++count;
                    }
                } else {
                    count = 1;
                }
                // Slots start out null so the loop below creates every screen.
                this.screenStates = new ScreenData[count];
            } else {
                // Reached only through the copy constructors, which pass in an array that is
                // already filled.
                count = this.screenStates.length;
            }
            // questionNum advances at the end of each pass to the first answer's next question.
            // The screen for slot i therefore belongs to the i-th question of the chain.
            for (int i = 0; i < count; ++i) {
                Question question = this.dataAccessManager.getQuestion(questionNum);
                if (this.screenStates[i] == null) {
                    this.screenStates[i] = ScreenData.createScreen(i, count > 1, this.session, this.config, this.stateData.cycleState, questionNum, this.dataAccessManager, this);
                    ScreenData screenData = this.screenStates[i];
                    // The answers are built before onEnter runs, which may set their values and
                    // attributes; stored replies then take their place.
                    this.screenStates[i].resetAnswers(false);
                    // The screen number is 2 only while onEnter runs and 1 afterwards.
                    screenData.state.state = QuestionState.MEL_ON_ENTER;
                    screenData.sessionEvents.currentScope();
                    screenData.state.state = QuestionState.INIT;
                    this.screenStates[i].restoreReplies();
                } else {
                    // The screen is prepared again only when a previous validation left pending
                    // actions behind.
                    if (this.pendingActions.size() > 0) {
                        this.screenStates[i].prepareScreen();
                    }
                    // An existing screen is cleared and its answers are rebuilt, with true passed
                    // on reset, instead of creating a new ScreenData.
                    this.screenStates[i].clearText();
                    this.screenStates[i].resetAnswers(true);
                    this.screenStates[i].createAnswer(this);
                }
                switch (question.getQuestionType()) {
                    case 40: {
                        // A type 40 screen is read as a NumericAnswerList. A number stored in the
                        // screen wins over the question's image id, and when both are 0 no jump
                        // happens and the loop moves on.
                        int moveletId = ((NumericAnswerList)this.screenStates[i]).getNumericValue();
                        if (moveletId == 0) {
                            moveletId = question.getImageId();
                        }
                        if (moveletId == 0) break;
                        // When the target id sits at position 0 of the running id list, control
                        // passes to a sync state with code 17 instead of opening the movelet.
                        if (this.session.listManager.runningIds.indexOf(new Integer(moveletId)) == 0) {
                            return new MoveletStateSync(this.stateData, (byte)17, this, -1, -1);
                        }
                        Movelet movelet = this.dataAccessManager.getMovelet();
                        // Jumps only when the target differs from the current movelet. A target
                        // that is already on the open stack is reported with code 650 and the
                        // question stays in place.
                        if (movelet == null || movelet.muid != moveletId) {
                            if (this.session.listManager.isOnStack(moveletId)) {
                                this.menuState.onError(new ZenlaroException((short)650, new StringBuffer().append("Try to make transition to movelet id ").append(moveletId).append(" in quesiton ").append(questionNum).append(" but the movelet is already in the intermovelet open stack.").toString(), null, (byte)2));
                                break;
                            }
                            // The reply count is read before close, and it is handed to the new
                            // DataaccessManager below.
                            int replyCount = this.dataAccessManager.getReplyCount();
                            this.dataAccessManager.close();
                            // A missing record, missing metadata or nonzero flags on the target
                            // skip the jump, and the question loop continues.
                            RecordStore recordStore = this.dataAccessManager.counterStore.getRecord(moveletId);
                            if (recordStore == null) break;
                            Movelet target = recordStore.getMeta();
                            if (target == null || target.flags != 0) break;
                            try {
                                State initialState = this.stateData.initialState;
                                // Image type 3 goes back when back is allowed. Otherwise it stores
                                // a start state for the target movelet and moves forward with no
                                // answer value.
                                if (question.getImageType() == 3) {
                                    if (this.backAllowed) {
                                        return this.dispatchEvent(241, null);
                                    }
                                    this.stateData.moveletSource = new ControllerStateMenuStartMovelet(this.session, initialState, moveletId);
                                    return this.createNextState(null);
                                }
                                this.dataAccessManager.release();
                                MoveletState moveletState = this.stateData.getParent();
                                // Without a parent state, a child MoveletState is built whose back
                                // and forward states feed events 241 and 240 into this state. It
                                // is built only if the new manager has a reply set; otherwise the
                                // manager is closed and moveletState stays null.
                                if (moveletState == null && !this.backAllowed) {
                                    DelegatingState backState = new DelegatingState(this, 241, new Value(null));
                                    DelegatingState forwardState = new DelegatingState(this, 240, new Value(null));
                                    DataaccessManager dataaccessManager = new DataaccessManager(this.session, moveletId, movelet.muid, replyCount, this.stateData.cycleState.paramValues);
                                    boolean hasReplySet = dataaccessManager.replySetKey != null;
                                    if (hasReplySet) {
                                        moveletState = new MoveletState(this.session, initialState, backState, forwardState, this.config, dataaccessManager, this.menuState, this.errorLogger, question.getImageType(), this.stateData);
                                    } else {
                                        dataaccessManager.close();
                                    }
                                }
                                if (moveletState != null) {
                                    return new ControllerStateMenuStartMovelet(this.session, moveletState);
                                }
                                // When no movelet state could be built, a back move is tried.
                                // Without back permission the switch ends and the loop continues.
                                if (this.backAllowed) {
                                    return this.dispatchEvent(241, null);
                                }
                            }
                            catch (Exception exception) {
                                // Any failure during the jump is rethrown as code 207 with the
                                // target's text.
                                throw new ZenlaroException((short)207, String.valueOf(target), exception, (byte)3);
                            }
                        }
                        break;
                    }
                    case 41: {
                        // Type 41 shows nothing: it goes back only when back is allowed and the
                        // question has flag bit 1, and otherwise moves forward with no value.
                        if (this.backAllowed && question.isFlagBit1()) {
                            return this.navigateBack(null, true);
                        }
                        return this.createNextState(null);
                    }
                    default: {
                        break;
                    }
                }
                questionNum = question.getAnswers()[0].getNextQuestionNo();
            }
            // After all screens are ready, the movelet is cancelled and finalized when at most 1
            // ms of the logout time is left and the session matches the movelet's text. Otherwise
            // this state stays current.
            return this.session.remainingMillis() <= 1 && this.session.matchesUser(this.dataAccessManager.getMovelet().getText()) ? this.cancelNavigation(null, new MoveletStateFinalized(this.stateData, false)) : this;
        }
        catch (Exception exception) {
            throw new ZenlaroException((short)200, new StringBuffer().append("").append(this.stateData).toString(), exception, (byte)3);
        }
    }

    @Override
    public final int getEventId() {
        // Returns 10 for a grouped grid and 9 for a single screen. An empty array throws.
        if (this.screenStates.length <= 0) {
            throw new IllegalStateException("No Screendata!");
        }
        return this.screenStates.length > 1 ? 10 : 9;
    }

    // question timeout, logout timer, pending back trigger, pending ok trigger
    @Override
    public final Integer[] getTimeouts() {
        // A timeout of -15 is reported as 15000 ms. The logout slot carries the remaining time
        // only for a matching session, and a null entry leaves that timer unset.
        return new Integer[]{this.timeout != 0 ? new Integer(Math.abs(this.timeout) * 1000) : null, this.session.matchesUser(this.dataAccessManager.getMovelet().getText()) ? new Integer((int)this.session.remainingMillis()) : null, this.backPending ? new Integer(50) : null, this.okPending ? new Integer(50) : null};
    }

    @Override
    public final Element getAction() {
        // The first check runs only when display is set. The second rejects an empty array in
        // every case.
        if (display != null && (this.screenStates == null || this.screenStates.length <= 0)) {
            throw new IllegalStateException("No screenData in getScreenData");
        }
        if (this.screenStates.length <= 0) {
            throw new IllegalStateException("No Screendata!");
        }
        // Several screens are wrapped in a CellGrid built from the first question's qualifier
        // flag, its hint and the clock type. A single screen is returned directly.
        return this.screenStates.length > 1 ? new CellGrid(this.session, this.screenStates, this.firstQuestion.isQualifierFlagged(), this.firstQuestion.getHint(), this.session.clock.getType()) : this.screenStates[0];
    }

    @Override
    public final ScreenProvider getTransition() {
        EventDispatcher eventDispatcher;
        if (!this.filtering) {
            eventDispatcher = null;
        } else {
            int count = this.screenStates.length;
            ScreenState[] screenStateArray = new ScreenState[count];
            if (count == 1) {
                ScreenState changeSet = this.screenStates[0].buildChangeSet();
                if (changeSet.hasContent()) {
                    screenStateArray[0] = changeSet;
                    eventDispatcher = new EventDispatcher(screenStateArray);
                } else {
                    eventDispatcher = new EventDispatcher(new ScreenState[0]);
                }
            } else {
                // Each comparator keeps its screen's original index. After sorting, position i
                // gives display order and comparators[i].index maps back to screenStates.
                ComplexIndexComparator[] comparators = new ComplexIndexComparator[count];
                for (int i = 0; i < count; ++i) {
                    ScreenData screenData = this.screenStates[i];
                    comparators[i] = new ComplexIndexComparator(i, screenData.getAnswerSettings());
                }
                QuickSorter.sort(comparators);
                Integer selectedIndex = null;
                Integer focusedIndex = null;
                Hashtable<Byte, Vector> groups = new Hashtable<Byte, Vector>();
                // The first screen's setting decides the mode for all screens. With a main
                // scrollbar, selection and focus are kept on one screen overall; without one,
                // selection is cleared everywhere else and focus is settled per group below.
                boolean mainScrollbar = this.screenStates[0].getAnswerSettings().mainScrollbar;
                for (int i = 0; i < count; ++i) {
                    int index = comparators[i].index;
                    ScreenData screenData = this.screenStates[index];
                    ComplexInfo complexInfo = screenData.getAnswerSettings();
                    Byte groupId = new Byte(complexInfo.screenDataGroupId);
                    Vector group;
                    if (groups.containsKey(groupId)) {
                        group = groups.get(groupId);
                    } else {
                        group = new Vector();
                        groups.put(groupId, group);
                    }
                    group.add(new Integer(index));
                    if (selectedIndex == null && screenData.hasSelection()) {
                        selectedIndex = new Integer(index);
                    }
                    // Both indices are the first match in sorted display order, not in array
                    // order.
                    focusedIndex = focusedIndex == null && screenData.hasFocus() ? new Integer(index) : focusedIndex;
                }
                // only the first selected / focused screen keeps its selection and focus
                for (int i = 0; i < count; ++i) {
                    int index = comparators[i].index;
                    ScreenData screenData = this.screenStates[index];
                    if (selectedIndex != null && selectedIndex.intValue() != index) {
                        if (mainScrollbar) {
                            screenData.resetSelection();
                        } else {
                            screenData.clearSelection();
                        }
                    }
                    if (focusedIndex != null && mainScrollbar && focusedIndex.intValue() != index) {
                        screenData.focusedAnswer = null;
                    }
                }
                // Per group: if screens 0 and 2 share a group, screen 2 is selected and screen 0
                // is focused, then screen 0 has its selection reset. Screen 2 keeps its selection,
                // but its focusedAnswer is cleared because screen 0 holds the group's focus.
                if (!mainScrollbar && focusedIndex != null) {
                    Enumeration enumeration = groups.elements();
                    while (enumeration.hasMoreElements()) {
                        Vector group = (Vector)enumeration.nextElement();
                        Integer groupSelected = null;
                        Integer groupFocused = null;
                        int groupSize = group.size();
                        for (int i = 0; i < groupSize; ++i) {
                            int index = (Integer)group.get(i);
                            ScreenData screenData = this.screenStates[index];
                            groupSelected = groupSelected == null && screenData.hasSelection() ? new Integer(index) : groupSelected;
                            groupFocused = groupFocused == null && screenData.hasFocus() ? new Integer(index) : groupFocused;
                        }
                        for (int i = 0; i < groupSize; ++i) {
                            int index = (Integer)group.get(i);
                            ScreenData screenData = this.screenStates[index];
                            // A screen whose selection is reset here is skipped by the focus
                            // branch, so only screens not reset for selection lose their focus.
                            if (groupSelected != null && groupSelected.intValue() != index) {
                                screenData.resetSelection();
                            } else if (groupFocused != null && groupFocused.intValue() != index) {
                                screenData.focusedAnswer = null;
                            }
                        }
                    }
                }
                boolean hasContent = false;
                // Change sets are stored in sorted order. The dispatcher gets them all if any one
                // has content, otherwise an empty list.
                for (int i = count - 1; i >= 0; --i) {
                    int index = comparators[i].index;
                    screenStateArray[i] = this.screenStates[index].buildChangeSet();
                    if (!hasContent && screenStateArray[i].hasContent()) {
                        hasContent = true;
                    }
                }
                eventDispatcher = hasContent ? new EventDispatcher(screenStateArray) : new EventDispatcher(new ScreenState[0]);
            }
        }
        return eventDispatcher;
    }

    @Override
    public final boolean isStable() {
        return true;
    }

    @Override
    public final State dispatchOther(int eventId, Data data) {
        switch (eventId) {
            case 230: 
            case 231: 
            case 232: 
            case 233: 
            case 255: {
                break;
            }
            default: {
                // any other event pushes the logout deadline forward
                if (!this.session.isActive()) break;
                ManagerFactory managerFactory = this.session;
                if (!managerFactory.matchesUser(this.dataAccessManager.getMovelet().getText()) || managerFactory.deadline <= 0) break;
                long now = System.currentTimeMillis();
                managerFactory.deadline = now + managerFactory.expiry;
            }
        }
        return this.dispatchEvent(eventId, data);
    }

    /**
     * Runs after value changes and external events. A pending back needs flag bit 1 on every
     * screen's question; failing that, the flag is dropped, code 450 is reported, and the ok check
     * is skipped. A pending ok needs every screen complete, or it is dropped with code 451.
     */
    private void validateNavigation() {
        if (this.backPending) {
            boolean backAllowedEverywhere = true;
            for (int i = 0; i < this.screenStates.length; ++i) {
                backAllowedEverywhere &= this.screenStates[i].question.isFlagBit1();
            }
            if (!backAllowedEverywhere) {
                this.backPending = false;
                this.menuState.onError(new ZenlaroException((short)450, new StringBuffer().append("triggerBackEvent() can not be executed as the current question does not allow back navigation. ").append(this.screenStates[0].question.toString()).toString(), null, (byte)2));
                return;
            }
        }
        if (this.okPending && !this.allScreensComplete()) {
            this.okPending = false;
            this.menuState.onError(new ZenlaroException((short)451, new StringBuffer().append("triggerOkEvent() can not be executed as the current question does not allow forward navigation based on an ok event. ").append(this.screenStates[this.screenStates.length - 1].question.toString()).toString(), null, (byte)2));
        }
    }

    /**
     * Per-screen cycle state, selection and change sets are reset first, so getTransition reports
     * only what this one event changed. Any failure is rethrown as code 201 with the event id and
     * data.
     */
    private State dispatchEvent(int eventId, Data data) {
        State state = this;
        try {
            this.filtering = false;
            for (int i = 0; i < this.screenStates.length; ++i) {
                this.screenStates[i].resetCycleState();
                this.screenStates[i].resetSelection();
                this.screenStates[i].resetChangeSet();
            }
            switch (eventId) {
                case 100: {
                    Object object = data.getValue();
                    // Sidebar data first stores the screen values in a fresh copy, then cancels
                    // toward that copy. Any other payload throws when enabled, and otherwise falls
                    // through to event 252.
                    if (object instanceof SidebarEventData) {
                        SidebarEventData sidebarEventData = (SidebarEventData)object;
                        State nextState = this.setScreenData(sidebarEventData.sidebarEventData);
                        state = this.cancelNavigation(sidebarEventData.answerData, nextState);
                        break;
                    }
                    if (enabled) {
                        throw new IllegalStateException(String.valueOf(object));
                    }
                    // falls through
                }
                case 252: {
                    // With data, event 252 cancels without a target state. Without data it falls
                    // through to the back handling.
                    if (data != null) {
                        state = this.cancelNavigation(data.getValue(), null);
                        break;
                    }
                    // falls through
                }
                case 232: 
                case 241: {
                    this.resetNavigationFlags();
                    // Back is decided by the first screen's question alone. When it is refused,
                    // the code throws only if display is set; otherwise the state stays.
                    if (this.screenStates[0].question.isFlagBit1()) {
                        state = this.navigateBack(data != null ? data.getValue() : null, true);
                        break;
                    }
                    if (display == null) break;
                    throw new IllegalStateException(new StringBuffer().append("Backnavigation is not allowed: ").append(eventId).append(" ").append(data).toString());
                }
                case 230: {
                    // On a question timeout, a positive value moves forward once every screen is
                    // complete and waits otherwise. A zero or negative value goes back, so -10
                    // sends control back after 10 s.
                    state = this.timeout > 0 ? (this.allScreensComplete() ? this.dispatchEvent(240, data) : this) : this.dispatchEvent(241, data);
                    break;
                }
                case 231: {
                    // A logout timer for another namespace throws when enabled and is otherwise
                    // ignored. After clearing the deadline, the code falls into event 242, which
                    // finalizes the movelet and needs non-null data.
                    if (!this.session.matchesUser(this.dataAccessManager.getMovelet().getText())) {
                        if (!enabled) break;
                        throw new IllegalStateException("Logout timer was triggered for incorrect namespace");
                    }
                    if (enabled) {
                        this.session.remainingMillis();
                    }
                    this.session.deadline = 0L;
                    // falls through
                }
                case 242: {
                    state = this.cancelNavigation(data.getValue(), new MoveletStateFinalized(this.stateData, false));
                    break;
                }
                case 233: 
                case 240: {
                    this.resetNavigationFlags();
                    // Forward needs either every screen complete or an explicit value in the
                    // event; otherwise nothing happens.
                    if (!this.allScreensComplete() && (data == null || data.getValue() == null)) break;
                    state = this.createNextState(data == null ? null : data.getValue());
                    break;
                }
                case 235: {
                    Object object = data.getValue();
                    if (object != null && object instanceof StringChoices) {
                        this.filtering = true;
                        StringChoices stringChoices = (StringChoices)object;
                        int index = stringChoices.index;
                        // Indices beyond the last screen are ignored.
                        if (index <= this.screenStates.length - 1) {
                            this.screenStates[index].applySearch(stringChoices);
                        }
                        break;
                    } else {
                        throw new IllegalStateException(new StringBuffer().append("EVT_SEARCH only processes SearchEvent objects: ").append(eventId).append(" ").append(data).toString());
                    }
                }
                case 236: {
                    Object object = data.getValue();
                    if (object != null && object instanceof IntPair) {
                        this.filtering = true;
                        IntPair intPair = (IntPair)object;
                        int index = intPair.first;
                        if (index <= this.screenStates.length - 1) {
                            ScreenData screenData = this.screenStates[index];
                            // The screen's state reads MEL_SCREEN_VALUE_CHANGE_EVENT while onIndex
                            // runs and PREPARED afterwards.
                            screenData.state.state = QuestionState.MEL_SCREEN_VALUE_CHANGE_EVENT;
                            if (intPair != null) {
                                screenData.onIndex(intPair.second);
                            }
                            screenData.state.state = QuestionState.PREPARED;
                        }
                        break;
                    } else {
                        throw new IllegalStateException(new StringBuffer().append("EVT_SORT only processes TableSortEventData objects: ").append(eventId).append(" ").append(data).toString());
                    }
                }
                case 243: {
                    Object object = data.getValue();
                    if (object != null && object instanceof HotkeyEventData) {
                        state = this.handleHotkey((HotkeyEventData)object);
                        break;
                    }
                    throw new IllegalStateException(new StringBuffer().append("EVT_HOTKEY only processes HotkeyEventData objects: ").append(eventId).append(" ").append(data).toString());
                }
                case 244: {
                    Object object = data.getValue();
                    if (object == null) {
                        throw new IllegalStateException(new StringBuffer().append("EVT_CHANGE in ControllerStateMoveletQuestion requires EventData object of type ScreenValueChangeData or ToggleViewEventData: ").append(eventId).append(" ").append(data).toString());
                    }
                    // A value change also rechecks pending ok and back flags. An IndexFlag
                    // refreshes one screen, FocusChangeData moves focus, and any other payload
                    // type is ignored.
                    if (object instanceof ScreenValueChangeData) {
                        ScreenValueChangeData screenValueChangeData = (ScreenValueChangeData)object;
                        this.filtering = true;
                        this.applyScreenChange(screenValueChangeData);
                        this.validateNavigation();
                        break;
                    }
                    if (object instanceof IndexFlag) {
                        IndexFlag indexFlag = (IndexFlag)object;
                        this.filtering = true;
                        int index = indexFlag.index;
                        if (index <= this.screenStates.length - 1) {
                            this.screenStates[index].onRefresh(indexFlag.flag);
                        }
                        break;
                    }
                    if (!(object instanceof FocusChangeData)) break;
                    FocusChangeData focusChangeData = (FocusChangeData)object;
                    this.filtering = true;
                    this.applyFocusChange(focusChangeData);
                    break;
                }
                case 245: {
                    state = this.setScreenData(data.getValue());
                    break;
                }
                case 247: {
                    Object object = data.getValue();
                    if (object == null) {
                        throw new IllegalStateException(new StringBuffer().append("EVT_EXTERNAL in ControllerStateMoveletQuestion requires EventData object of type ExternalEventData: ").append(eventId).append(" ").append(data).toString());
                    }
                    // Payloads that are not ExternalEventData are ignored without setting
                    // filtering.
                    if (!(object instanceof ExternalEventData)) break;
                    ExternalEventData externalEventData = (ExternalEventData)object;
                    this.filtering = true;
                    this.applyExternalEvent(externalEventData);
                    this.validateNavigation();
                    break;
                }
                case 255: {
                    // Finalizes the movelet only when at most 1 ms of logout time is left and the
                    // session matches the movelet's text.
                    if (this.session.remainingMillis() > 1) break;
                    if (!this.session.matchesUser(this.dataAccessManager.getMovelet().getText())) break;
                    state = this.cancelNavigation(null, new MoveletStateFinalized(this.stateData, false));
                    break;
                }
                default: {
                    break;
                }
            }
            return state;
        }
        catch (Exception exception) {
            throw new ZenlaroException((short)201, new StringBuffer().append(eventId).append("/").append(data).toString(), exception, (byte)4);
        }
    }

    private void resetNavigationFlags() {
        this.backPending = false;
        this.okPending = false;
    }

    /**
     * An in-range index gives that screen the focus change and clears focus on all others. With
     * three screens and index 1, screens 0 and 2 lose focus.
     */
    private void applyFocusChange(FocusChangeData focusChangeData) {
        int index = focusChangeData.complexIndex;
        if (index <= this.screenStates.length - 1) {
            this.screenStates[index].applyFocusChange(focusChangeData);
            int count = this.screenStates.length;
            for (int i = 0; i < count; ++i) {
                if (i == index) continue;
                this.screenStates[i].clearFocus();
            }
        }
    }

    private State setScreenData(Object object) {
        // With several screens the value must be an Object[] holding one entry per screen, in
        // array order. The returned copy shares the updated screens.
        if (this.screenStates.length > 1) {
            Object[] objectArray = (Object[])object;
            int count = this.screenStates.length;
            for (int i = 0; i < count; ++i) {
                this.screenStates[i].setValue(objectArray[i]);
            }
        } else {
            this.screenStates[0].setValue(object);
        }
        return new ControllerStateMoveletQuestion(this);
    }

    /**
     * The target screen fires the change, then every other screen that allows editing refreshes
     * all its answers. The target itself is not refreshed here.
     */
    private void applyScreenChange(ScreenValueChangeData screenValueChangeData) {
        int index = screenValueChangeData.complexIndex;
        if (index <= this.screenStates.length - 1) {
            this.screenStates[index].fireValueChange(screenValueChangeData.getTrigger(), screenValueChangeData);
            int count = this.screenStates.length;
            for (int i = 0; i < count; ++i) {
                if (i == index) continue;
                ScreenData screenData = this.screenStates[i];
                if (!screenData.isEditAllowed()) continue;
                screenData.refreshAllAnswers(true);
            }
        }
    }

    /**
     * Only screens whose state is 3, which contain the source id and allow editing, receive the
     * value. When none qualify, nothing happens and no screen is refreshed.
     */
    private void applyExternalEvent(ExternalEventData externalEventData) {
        long sourceId = externalEventData.sourceId;
        Vector<Integer> targets = new Vector<Integer>();
        int count = this.screenStates.length;
        for (int i = 0; i < count; ++i) {
            ScreenData screenData = this.screenStates[i];
            // only screens in the ready phase take external data
            if (screenData.state.state != 3) continue;
            if (screenData.containsLongId(sourceId) && screenData.isEditAllowed()) {
                targets.add(new Integer(i));
            }
        }
        if (targets.size() == 0) {
            return;
        }
        Object value;
        // A blank json string sends a null value. A parse failure reports code 212 and returns
        // before any screen is touched.
        if (!StringUtils2.isBlank(externalEventData.json)) {
            try {
                value = ObjectCodec.deserialize(externalEventData.json);
            }
            catch (Exception exception) {
                this.menuState.onError(new ZenlaroException((short)212, new StringBuffer().append("Error on parsing JSONString from: ").append(externalEventData).toString(), exception, (byte)2));
                return;
            }
        } else {
            value = null;
        }
        int targetCount = targets.size();
        for (int i = 0; i < targetCount; ++i) {
            int index = targets.get(i);
            // The value is named after the decimal source id, so id 42 becomes "42".
            this.screenStates[index].applyNamedValue(new NamedValue(Long.toString(sourceId), value));
        }
        // Every screen refreshes, not only the targets, since other screens may depend on the new
        // value.
        for (int i = 0; i < count; ++i) {
            this.screenStates[i].refreshAllAnswers(true);
        }
    }

    /**
     * Applies each screen's answer value, gathering actions into pendingActions. The next state is
     * then wrapped in a MoveletValidation with a forward transition, the timeout and the first
     * screen's caption. Failures are rethrown as code 204 with the value's text.
     */
    private State createNextState(Object object) {
        try {
            int count = this.screenStates.length;
            this.pendingActions.clear();
            if (enabled && count <= 0) {
                throw new IllegalStateException();
            }
            State state;
            if (count > 1) {
                // With several screens the value must be null or an Object[] with one entry per
                // screen. A null value applies null to every screen.
                if (object != null && !(object instanceof Object[])) {
                    throw new ZenlaroException((short)202, new StringBuffer().append("num=").append(count).append(" obj=").append(object).toString());
                }
                Object[] objectArray = (Object[])object;
                for (int i = 0; i < count; ++i) {
                    ScreenData screenData = this.screenStates[i];
                    if (enabled && screenData == null) {
                        throw new IllegalStateException();
                    }
                    screenData.applyValues(objectArray != null ? objectArray[i] : null, this.pendingActions);
                }
                // A grouped step keeps this instance as the next state.
                state = this;
            } else {
                if (enabled && this.screenStates[0] == null) {
                    throw new IllegalStateException();
                }
                this.screenStates[0].applyValues(object, this.pendingActions);
                // A single screen whose weight is 41 continues as a back event through a
                // DelegatingState. Otherwise a tagged copy that always allows back takes over.
                state = this.screenStates[0].getWeight() == 41 ? new DelegatingState(this, 241, null) : new ControllerStateMoveletQuestion(this, (byte)0);
            }
            MoveletTransitionForward transition = new MoveletTransitionForward(this.stateData, this.screenStates);
            return new MoveletValidation(this.stateData, this.pendingActions, state, transition, this.timeout, this.screenStates[0].getCaption());
        }
        catch (Exception exception) {
            throw new ZenlaroException((short)204, new StringBuffer().append("").append(StringUtils2.toStringOrEmpty(object)).toString(), exception, (byte)3);
        }
    }

    private State handleHotkey(HotkeyEventData hotkeyEventData) {
        AnswerResult answerResult;
        State state = this;
        // Keys are compared in upper case, so "a" matches an answer whose key is "A".
        String hotKey = hotkeyEventData.hotKey.toUpperCase();
        int count = this.screenStates.length;
        if (count > 1) {
            for (int i = 0; i < count; ++i) {
                answerResult = this.screenStates[i].getAnswerDataByKey(hotKey);
                if (answerResult == null) continue;
                // The first screen with a matching key wins. Its answer is written into the
                // event's own array at that screen's index, and the array then drives the forward
                // move; with no match the state stays.
                Object[] objectArray = (Object[])hotkeyEventData.eventData;
                objectArray[i] = answerResult;
                return this.createNextState(objectArray);
            }
        } else {
            answerResult = this.screenStates[0].getAnswerDataByKey(hotKey);
            if (answerResult != null) {
                state = this.createNextState(answerResult);
            }
        }
        return state;
    }

    /**
     * Collects values through prepareBack and wraps the result in a MoveletValidation with a back
     * transition. Failures are rethrown as code 601 carrying this state.
     */
    private State navigateBack(Object object, boolean explicitBack) {
        try {
            if (enabled && this.screenStates.length <= 0) {
                throw new IllegalStateException();
            }
            State state = this.prepareBack(object, explicitBack);
            MoveletTransitionBack transition = new MoveletTransitionBack(this.stateData, this.screenStates, explicitBack);
            return new MoveletValidation(this.stateData, this.pendingActions, state, transition, this.timeout, this.screenStates[0].getCaption());
        }
        catch (Exception exception) {
            throw new ZenlaroException((short)601, this, exception);
        }
        finally {
            if (display != null) {
                new StringBuilder("Back navigation: oldQuestionState=").append(this);
            }
        }
    }

    private State cancelNavigation(Object object, State state) {
        try {
            if (enabled && this.screenStates.length <= 0) {
                throw new IllegalStateException();
            }
            // Values are written back only when the movelet is updated and the cycle is not the
            // root. The state returned by prepareBack is not used; the cancel transition takes the
            // given state, which may be null.
            if (this.stateData.updateMovelet && !this.stateData.cycleState.isRoot()) {
                this.prepareBack(object, false);
            }
            return new MoveletTransitionCancel(this.stateData, this.screenStates, state);
        }
        catch (Exception exception) {
            throw new ZenlaroException((short)601, this, exception);
        }
        finally {
            if (display != null) {
                new StringBuilder("Cancel navigation: oldQuestionState=").append(this);
            }
        }
    }

    /**
     * Like createNextState but through applyValuesChecked with the explicit-back flag. Grouped
     * screens are handled from last to first and always continue in a tagged copy.
     */
    private State prepareBack(Object object, boolean explicitBack) {
        State state;
        int count = this.screenStates.length;
        this.pendingActions.clear();
        if (count > 1) {
            Object[] objectArray = object == null ? null : (Object[])object;
            for (int i = this.screenStates.length - 1; i >= 0; --i) {
                this.screenStates[i].applyValuesChecked(objectArray == null ? null : objectArray[i], this.pendingActions, explicitBack);
            }
            state = new ControllerStateMoveletQuestion(this, (byte)0);
        } else {
            this.screenStates[0].applyValuesChecked(object, this.pendingActions, explicitBack);
            state = this.screenStates[0].getWeight() == 41 ? new DelegatingState(this, 241, null) : new ControllerStateMoveletQuestion(this, (byte)0);
        }
        return state;
    }

    /**
     * True when every screen is expanded, and so also when there are no screens.
     */
    private boolean allScreensComplete() {
        for (int i = 0; i < this.screenStates.length; ++i) {
            if (this.screenStates[i].isExpanded()) continue;
            return false;
        }
        return true;
    }

    @Override
    public final Boolean getBusy() {
        return Boolean.TRUE;
    }

    @Override
    public final boolean resetsQueues() {
        return false;
    }

    @Override
    public final Boolean getBlocking() {
        return Boolean.TRUE;
    }

    /**
     * A dirty value is skipped for all screens, and screens whose state reports reset are skipped
     * as well.
     */
    @Override
    public final void onEvent(NamedValue namedValue) {
        int count = this.screenStates.length;
        for (int i = 0; i < count; ++i) {
            if (namedValue.dirty || this.screenStates[i].state.reset()) continue;
            this.screenStates[i].applyNamedValue(namedValue);
        }
    }

    @Override
    public final void onToggle(boolean ok) {
        // Exactly one flag ends up set: ok true arms the ok trigger, false arms the back trigger.
        // getTimeouts then fires it after 50 ms.
        this.backPending = !ok;
        this.okPending = ok;
    }

    @Override
    public final String toString() {
        // Lists the back flag, the first question and every screen, and skips the screens when
        // prepare has not run.
        StringBuffer stringBuffer = new StringBuffer("MSQ=[").append("back=").append(this.backAllowed);
        stringBuffer.append(",firstQuestion=").append(this.firstQuestion);
        if (this.screenStates != null) {
            for (int i = 0; i < this.screenStates.length; ++i) {
                stringBuffer.append(",").append(this.screenStates[i]);
            }
        }
        return stringBuffer.append("]").toString();
    }
}
