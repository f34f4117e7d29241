/*
 * Gives capture screens that keep their value in a list of prepared answers a common base on top
 * of ScreenData. The framework hooks for applying answers and reply definitions, removing answers
 * and refreshing are final and forward to ScreenData helpers. The screen always reports itself as
 * multiple, navigable, not single and with no pending selection. Views read the captured value
 * through accessors that look at the answer at position 0 or at screen-wide styles. getAnswerArray
 * decides which answers are sent, while isChanged and isComplete, which subclasses may override,
 * decide whether the screen counts as filled.
 */
package com.bridelin.zenlaro.client.scan.code.base;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.data.view.ChangeTracker;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Subclasses add only their own acceptor and data interfaces; every framework hook here is final
 * except isComplete and isChanged.
 */
public abstract class ScanItemBase extends ScreenData implements ChangeTracker {
    public ScanItemBase(
            int context, boolean notCancelled, ManagerFactory managerFactory, Clock clock, CycleState cycleState, Question question,
            DataaccessManager dataaccessManager, Listener listener) {
        super(context, notCancelled, managerFactory, clock, cycleState, question, dataaccessManager, listener);
    }

    /**
     * No setup is needed here; this method and prepareScreen are empty and final, so subclasses
     * cannot add steps to them.
     */
    @Override
    public final void initialize() { }

    @Override
    protected final void applyAnswers(Answer[] answers) {
        addAnswers(answers);
    }

    @Override
    public final void applyReplyDefinition(PreparedReply replyDefinition) {
        // Replaces the current answer from the definition, whereas ScanItemList calls updateAnswer
        // and also tracks the result.
        updateCurrentAnswer(replyDefinition);
    }

    @Override
    public final boolean isMultiple() {
        return true;
    }

    @Override
    public final void removeAnswer(short bytesRead, String value) throws Exception {
        removeAnswer2(bytesRead, value);
    }

    @Override
    public final void refreshScreen() {
        refreshAllAnswers(true);
    }

    @Override
    public final void prepareScreen() { }

    @Override
    protected final PreparedReply createAnswer(Answer answer) {
        return wrapAnswer(answer);
    }

    @Override
    public final void applyAnswer(PreparedAnswer answer, PreparedReply reply) {
        applyAnswerData(answer, reply);
    }

    @Override
    public final PreparedAnswer[][] groupAnswersByType(Enumeration data) {
        return groupAnswersByType(data, (short[]) null);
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
        // With no separate selection list, the selection is simply the first answer.
        return getFirstAnswer();
    }

    public boolean isComplete() {
        // Needs at least one answer and isChanged to hold; BarcodeItem overrides both methods, so
        // its rule differs.
        return hasItems() && isChanged();
    }

    public final boolean hasItems() {
        return getAnswerCount() > 0;
    }

    /** What the capture views show and send: the first answer's id, key, value and styles. */
    public final short getId() {
        return getAnswerId(0);
    }

    /** The client key, which an AnswerResult joins with the id to find the answer. */
    public final String getKey() {
        // Null when the list is empty, like the other first-answer reads.
        PreparedAnswer first = answers.getAnswerAt(0);
        return first != null ? first.getClientKey() : null;
    }

    public final boolean isEnabled() {
        return !isReadOnly();
    }

    /** The captured value: the first answer's reply text, empty before one is taken. */
    public final String getValueText() {
        PreparedAnswer first = answers.getAnswerAt(0);
        return first != null ? StringUtils2.toStringOrEmpty(first.replyText) : "";
    }

    public final Color2 getLabelStyle() {
        return getAnswerLayout(0);
    }

    public final Color2 getValueStyle() {
        return getAnswerFont(0);
    }

    /** The trigger of the value-change event a captured value fires. */
    public final byte getAnswerType() {
        return getAnswerMode(0);
    }

    /** The screen's place among the screens shown together, which a direct result is reported under. */
    public final int getResultCode() {
        return getScreenIndex();
    }

    public final Color2 getDialogStyle() {
        return getLineColor();
    }

    public final Paint2 getDialogTheme() {
        return getFillPaint();
    }

    /** The data (the scanned code or image bytes) of the answer at a list position, null if none. */
    public final byte[] getAnswerBytes(int index) {
        PreparedAnswer answer = answers.getAnswerAt(index);
        return answer != null ? answer.getData() : null;
    }

    @Override
    public boolean isChanged() {
        PreparedAnswer first = answers.getAnswerAt(0);
        // True only when a first answer exists and its multiValued flag is set; an empty list
        // counts as unchanged, so isComplete stays false.
        return first != null && first.multiValued;
    }

    @Override
    public final PreparedReply[] getAnswerArray() {
        // The result keeps the order of answers.getAll().
        Vector targetAnswers = new Vector();
        PreparedAnswer choices[] = answers.getAll();
        // Each answer is tested by its position e; i only holds the length.
        for (int i = choices.length, e = 0; e < i; e++) {
            PreparedAnswer choice = choices[e];
            switch (questionType) {
            // question types 10 and 33 always keep the first entry
            case 10:
            case 33:
                // For types 10 and 33 the first answer is sent even when it is unselected and
                // blank; later answers need the selected or checked flag, and their reply text is
                // ignored.
                if (e == 0) {
                    targetAnswers.add(choice);
                } else if (choice.selected || choice.checked) {
                    targetAnswers.add(choice);
                }
                break;

            default:
                // Other types send any answer with non-blank reply text or with a selected or
                // checked flag. Example: reply texts null, "" and "A", none selected, send only
                // the third answer, while under type 10 only the first would go.
                if (!StringUtils2.isBlank(StringUtils2.toStringOrEmpty(choice.replyText)) || choice.selected || choice.checked) {
                    targetAnswers.add(choice);
                }
                break;
            }
        }
        return PreparedReply.toArray(targetAnswers);
    }

    @Override
    public final boolean isSingleAnswer() {
        return false;
    }

    @Override
    public final boolean hasAnswers() {
        // Neither hasAnswers nor hasDefaultAnswer holds for these screens, unlike ScanItemList,
        // which reports a default answer.
        return false;
    }

    @Override
    public final boolean hasDefaultAnswer() {
        return false;
    }
}
