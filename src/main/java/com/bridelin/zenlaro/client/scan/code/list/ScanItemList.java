/*
 * Backs a selection list screen on top of ScreenData and keeps its own ordered list, items, of
 * answers taken as replies. The list grows through addItem, through applyReplyDefinition while the
 * cycle state is notifying, and through setAnswerTexts. applyValue empties it before the base
 * class applies a new value. The first tracked item decides the current selection, and
 * getAnswerArray merges the tracked items with every selected or checked answer, placing the
 * current selection, when there is one, first. The index-based getters map a list position to a
 * prepared answer and, through answerAt, to the question's Answer, so the list view can draw rows,
 * icons, colours and the search bar.
 */
package com.bridelin.zenlaro.client.scan.code.list;

import com.bridelin.zenlaro.client.model.form.data.SelectionModel;

import com.bridelin.util.StringUtils2;
import com.bridelin.util.DataUtils;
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
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.ui.form.acceptor.ListAcceptor;
import com.bridelin.zenlaro.client.g.form.AnswerResult;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ScanItemList extends ScreenData implements ListAcceptor, SelectionModel {
    /**
     * Insertion order matters because element 0 decides the current selection; duplicates are not
     * filtered here, and getAnswerArray folds them by key.
     */
    private final Vector items = new Vector();

    public ScanItemList(
            int context, boolean notCancelled, ManagerFactory managerFactory, Clock clock, CycleState cycleState,
            Question question, DataaccessManager dataaccessManager, Listener listener) {
        super(context, notCancelled, managerFactory, clock, cycleState, question, dataaccessManager, listener);
    }

    @Override
    protected final void initialize() { }

    public final void addItem(PreparedAnswer answer) {
        // Null answers are not tracked.
        if (answer != null) {
            items.add(answer);
        }
    }

    @Override
    protected final void applyAnswers(Answer[] answers) {
        addAnswers(answers);
    }

    @Override
    public final void applyReplyDefinition(PreparedReply replyDefinition) {
        updateAnswer(replyDefinition);
        // Only while the state is notifying is the updated answer, looked up again by the reply's
        // key, appended to items; when no answer matches, nothing is appended.
        if (state.isNotifying()) {
            PreparedAnswer answer = answers.findByKey(replyDefinition.getKey());
            if (answer != null) {
                items.add(answer);
            }
        }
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
    public final boolean acceptsAnswer(AnswerResult result, PreparedAnswer answerTemplate) {
        return true;
    }

    @Override
    public final boolean hasPendingSelection() {
        // Needs a persistent clock, search active on the question and enough answers, where a
        // limit of 0 accepts any count. Example: with a limit of 20, 25 answers give true and 10
        // give false.
        return clientContext.clock.persistent && question.isSeaActive()
                && (clientContext.config.getSearchItemsLimit() == 0 || getAnswerCount() >= clientContext.config.getSearchItemsLimit());
    }

    @Override
    public final boolean isNavigable() {
        return true;
    }

    @Override
    public final Object getCurrentValue() {
        return getSelectedAnswerText();
    }

    @Override
    public final PreparedAnswer getCurrentSelection() {
        PreparedAnswer result;
        if (items.size() > 0) {
            // The tracked item's key is looked up again in answers, so the result is the list's
            // current answer for that key, or null if no answer has it.
            String key = ((PreparedReply) items.elementAt(0)).getKey();
            result = answers.findByKey(key);
        } else {
            // Without tracked items the first answer is used.
            result = getFirstAnswer();
        }
        return result;
    }

    @Override
    public final PreparedReply[] getAnswerArray() {
        Hashtable table = new Hashtable();
        for (int i = 0, e = items.size(); i < e; i++) {
            PreparedReply replyDefinition = (PreparedReply) items.elementAt(i);
            // Keys fold duplicates, and the selected or checked answers put in next replace any
            // tracked item with the same key.
            table.put(replyDefinition.getKey(), replyDefinition);
        }
        for (Enumeration elements = answers.answersByKey.elements(); elements.hasMoreElements(); ) {
            PreparedAnswer answer = (PreparedAnswer) elements.nextElement();
            if (answer.selected || answer.checked) {
                table.put(answer.getKey(), answer);
            }
        }
        PreparedAnswer currentSelection = getCurrentSelection();
        // One extra slot is reserved when the table is non-empty and the selection is not among
        // its values (Hashtable.contains tests values). Example: table {A, B} with selection C
        // gives length 3; with selection A it gives length 2.
        PreparedReply[] result = new PreparedReply[table.size()
                + (currentSelection != null && !table.isEmpty() && !table.contains(currentSelection) ? 1 : 0)];
        // the current selection is placed first, the other entries follow it
        Enumeration data = DataUtils.snapshot(table.elements());
        // The selection takes slot 0 on the first pass, then every entry not equal to it follows
        // in the order the snapshot enumerates them. Tracing {A, B} with selection C gives C, then
        // A, then B; with selection A it gives A, then B.
        for (int i = 0; data.hasMoreElements(); ) {
            if (i == 0 && currentSelection != null) {
                result[i++] = currentSelection;
            }
            PreparedReply answer = (PreparedReply) data.nextElement();
            if (currentSelection != null && !currentSelection.equals(answer)) {
                result[i++] = answer;
            }
        }
        return result;
    }

    @Override
    public final Answer getCurrentAnswer() {
        PreparedReply currentSelection = getCurrentSelection();
        // Maps the selection's answerId back to the question's Answer; with no selection the
        // question's first Answer is returned.
        return currentSelection != null ? question.findAnswerByNumber(currentSelection.answerId)
                : question.getAnswers()[0];
    }

    /**
     * Empty, so calls to this hook leave the answer flags on this list unchanged.
     */
    @Override
    protected final void setItemFlag(PreparedAnswer answer, boolean selected) { }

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
        // Unlike ScanItemBase, this list reports a default answer.
        return true;
    }

    @Override
    protected final void applyValue(Object fValue) {
        // Emptying first keeps tracked items of an earlier value from being merged into the
        // replies of the new one.
        items.clear();
        super.applyValue(fValue);
    }

    @Override
    protected final void setAnswerTexts(String currentValue) {
        PreparedAnswer answers[] = this.answers.getAll();
        String[] texts = StringUtils2.chunkString(currentValue);
        // Pairs answers with text chunks up to the shorter of the two counts, and tracks each
        // answer that gets a text. Example: three answers and two chunks fill and track the first
        // two answers and leave the third as it was.
        for (int i = 0, e = answers.length, e2 = Math.min(e, texts.length); i < e2; i++) {
            answers[i].replyText = texts[i];
            addItem(answers[i]);

        }
    }

    @Override
    public final String getText() {
        // The caption is also what getStatusLabel returns.
        return caption;
    }

    @Override
    public final void onIndex(int value) { }

    @Override
    public final void onStrings(String[] strings) { }

    @Override
    public final void setAnswersEditable(boolean value) { }

    // The rows as the selection list binds them (answer code 9 is a spacer row)

    /** The answer's client key. */
    public final String getAnswerCode(int index) {
        PreparedAnswer answer = answers.getAnswerAt(index);
        return answer != null ? answer.getClientKey() : null;
    }

    /** The kind of event a selection of the row sends: the answer's flags. */
    public final byte getOption(int index) {
        PreparedAnswer answer = answers.getAnswerAt(index);
        // Positions without an answer give 0 here, and null, false or 0 in the other row getters.
        return answer != null ? answer.flags : 0;
    }

    public final byte getByteValue(int index) {
        return getAnswerConstraint(index);
    }

    public final String getRecordText(int index) {
        return getText(index);
    }

    /** Checked: the answer is selected, or a tap took its text over as the reply (an untick takes "" over). */
    public final boolean isFlagSet(int index) {
        PreparedAnswer answer = answers.getAnswerAt(index);
        return answer != null && (answer.selected || answer.checked || answer.hasReplyText());
    }

    /** The answer's enabled flag (multiValued, as MEL sets it). */
    public final boolean isEnabled(int index) {
        PreparedAnswer answer = answers.getAnswerAt(index);
        return answer != null && answer.multiValued;
    }

    /** The answer's icon. */
    public final Object getObject(int index) {
        Answer answer = answerAt(index);
        return answer != null && answer.getIconResource() != null
                ? clientContext.customization.getCustomIcon(answer.getIconResource().shortValue()) : null;
    }

    /** The row's text style and alignment (the answer's label font). */
    public final Color2 getRecordColor(int index) {
        Answer answer = answerAt(index);
        // Font style and size come from the answer while the colour stays the title style's;
        // without an Answer the title style is returned whole.
        return answer != null ? new Color2(answer.getLabelFontStyle(), answer.getLabelFontSize(), getTitleStyle().argb) : getTitleStyle();
    }

    public final byte getNamedByte(int index) {
        Answer answer = answerAt(index);
        return answer != null ? answer.getLabelAlignment() : 0;
    }

    /** The row's second label: the answer's sub text, its alignment and style. */
    public final String getString(int index) {
        Answer answer = answerAt(index);
        return answer != null ? answer.getSubText() : null;
    }

    public final byte getStringByte(int index) {
        Answer answer = answerAt(index);
        return answer != null ? answer.getSubLabelAlignment() : 0;
    }

    public final Color2 getStringColor(int index) {
        Answer answer = answerAt(index);
        if (answer == null) return getTitleStyle();
        // The sub label colour falls back to the title style's colour when the answer has none.
        return new Color2(answer.getSubLabelFontStyle(), answer.getSubLabelFontSize(),
                answer.getSubLabelColor() != null ? answer.getSubLabelColor().intValue() : getTitleStyle().argb);
    }

    /** The row's background colour, when the answer has one. */
    public final boolean isNumberSet(int index) {
        Answer answer = answerAt(index);
        return answer != null && answer.getBackgroundColor() != null;
    }

    public final int getNumber(int index) {
        // Calls answerAt again only after isNumberSet has confirmed a background colour; otherwise
        // returns 0.
        return isNumberSet(index) ? answerAt(index).getBackgroundColor().intValue() : 0;
    }

    public final byte getNumberByte(int index) {
        Answer answer = answerAt(index);
        return answer != null ? answer.getValueAlignment() : 0;
    }

    /** A spacer row with a background colour is a solid band of it; otherwise its lines take the border colour. */
    public final byte readByteAt(int index) {
        return (byte) (isNumberSet(index) ? 1 : 0);
    }

    public final int readIntAt(int index) {
        // Without a background colour, the border colour's argb is returned.
        return isNumberSet(index) ? getNumber(index) : getBorderColor().argb;
    }

    /** The search bar shows once search is on and the list is long enough. */
    public final boolean isActive() {
        return hasPendingSelection();
    }

    public final boolean isAvailable() {
        // Checks only the persistent clock, one of the three conditions isActive needs.
        return clientContext.clock.persistent;
    }

    public final String getStatusLabel() {
        return caption;
    }

    private Answer answerAt(int index) {
        PreparedAnswer answer = answers.getAnswerAt(index);
        // Null when no prepared answer sits at the position; otherwise whatever findAnswerByNumber
        // returns for its answerId.
        return answer != null ? question.findAnswerByNumber(answer.answerId) : null;
    }
}
