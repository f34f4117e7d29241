/*
 * Backs the location screen with a ScanItemBase whose answers go through setAnswerSettings and
 * whose value is the selected answer's text. Its label is the first multi-answer's text with keys
 * replaced from textsByKey. When that text is blank or missing, the label is the codec's text for
 * "label-location".
 */
package com.bridelin.zenlaro.client.scan.code.base.location;

import com.bridelin.zenlaro.client.model.form.data.LocationData;
import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.ui.form.acceptor.LocationAcceptor;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.scan.code.base.ScanItemBase;

public final class LocationItem extends ScanItemBase implements LocationAcceptor, LocationData {
    public LocationItem(
            int context, boolean notCancelled, ManagerFactory managerFactory, Clock clock, CycleState cycleState, Question question,
            DataaccessManager dataaccessManager, Listener listener) {
        super(context, notCancelled, managerFactory, clock, cycleState, question, dataaccessManager, listener);
    }

    @Override
    public final short getMaxLength() {
        // The question's page number serves as the maximum length, and getIntervalSeconds returns
        // the same number, so one setting drives both.
        return question.getPageNumber();
    }

    /** The fetch interval in seconds; 0 fetches only when asked. */
    public final short getIntervalSeconds() {
        return getMaxLength();
    }

    public final String getLabelText() {
        return getTitle5();
    }

    public final byte getLabelAlign() {
        return getTitleAlignment();
    }

    public final byte getValueAlign() {
        return getAlignmentMode();
    }

    public final String getLocationText() {
        return getCaption();
    }

    @Override
    public final boolean acceptsAnswer(AnswerResult result, PreparedAnswer answerTemplate) {
        // The answer template is unused; acceptance is whatever setAnswerSettings returns.
        return setAnswerSettings(result);
    }

    @Override
    public final Object getCurrentValue() {
        return getSelectedAnswerText();
    }

    @Override
    public final String getTitle5() {
        final PreparedAnswer choices[] = answers.multiAnswers;
        // An empty array and a blank first text both lead to the codec fallback below.
        if (choices.length > 0) {
            String text = choices[0].answerText;
            if (!StringUtils2.isBlank(text)) return StringUtils2.applyReplacements(textsByKey, text);
        }
        return clientContext.codec.decrypt("label-location");
    }

}
