package com.bridelin.zenlaro.client.scan.code.base.plain;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.ui.form.acceptor.PlainAcceptor;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.scan.code.base.ScanItemBase;

/**
 * Plain scan screen. It accepts every result without calling setAnswerSettings, unlike the barcode
 * and location screens.
 */
public final class PlainItem extends ScanItemBase implements PlainAcceptor {
    public PlainItem(
            int context, boolean notCancelled, ManagerFactory managerFactory, Clock clock, CycleState cycleState, Question question,
            DataaccessManager dataaccessManager, Listener listener) {
        super(context, notCancelled, managerFactory, clock, cycleState, question, dataaccessManager, listener);
    }

    @Override
    public final boolean acceptsAnswer(AnswerResult result, PreparedAnswer answerTemplate) {
        return true;
    }

    @Override
    public final Object getCurrentValue() {
        // Reports the selected answer's text, whereas BarcodeItem reports all answer text.
        return getSelectedAnswerText();
    }

}
