package com.bridelin.zenlaro.client.scan.code.base.plain;

import com.bridelin.zenlaro.client.model.form.data.CaptureData;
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
public final class PlainItem extends ScanItemBase implements PlainAcceptor, CaptureData {
    public PlainItem(
            int context, boolean notCancelled, ManagerFactory managerFactory, Clock clock, CycleState cycleState, Question question,
            DataaccessManager dataaccessManager, Listener listener) {
        super(context, notCancelled, managerFactory, clock, cycleState, question, dataaccessManager, listener);
    }

    @Override
    public final boolean acceptsAnswer(AnswerResult result, PreparedAnswer answerTemplate) {
        return true;
    }

    /** The screen type: 10 takes a picture, 33 picks one from the gallery. */
    public final byte getType() {
        return getWeight();
    }

    public final Object getOption(int index) {
        return getProperty(index);
    }

    /** The picture is taken when asked for; no setting starts the camera as the screen shows. */
    public final boolean hasPreview() {
        return false;
    }

    /** The picture goes to this screen's answer (through the value-change event), not to a caller. */
    public final boolean isDirect() {
        return false;
    }

    public final byte[] getImageData() {
        return getAnswerBytes(0);
    }

    /** The stored picture's file name, which the answer's reply text holds. */
    public final String getImagePath() {
        return getValueText();
    }

    /** The stored picture decoded for the screen, null when there is none or it cannot be read. */
    public final Object getPreview() {
        try {
            return clientContext.customization.decodeImage(getImageData());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object getCurrentValue() {
        // Reports the selected answer's text, whereas BarcodeItem reports all answer text.
        return getSelectedAnswerText();
    }

}
