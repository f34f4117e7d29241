/*
 * Backs the barcode capture screen with a ScanItemBase whose first answer holds the scanned code.
 * Incoming results pass through setAnswerSettings, and the label comes from the first
 * multi-answer's text or else from a default picked by question type. Whether scanning counts as
 * done depends on the client's barcodeEnabled setting together with the first answer's selected
 * flag. The remaining getters hand the base class's first-answer values and screen styles to the
 * capture view under the names its interfaces use.
 */
package com.bridelin.zenlaro.client.scan.code.base.barcode;

import com.bridelin.zenlaro.client.model.form.answers.BarcodeAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.BarcodeData;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.ui.form.acceptor.BarcodeAcceptor;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.scan.code.base.ScanItemBase;

public final class BarcodeItem extends ScanItemBase implements BarcodeAcceptor, BarcodeData, BarcodeAnswerGroup {
    public BarcodeItem(
            int context, boolean notCancelled, ManagerFactory managerFactory, Clock clock, CycleState cycleState, Question question,
            DataaccessManager dataaccessManager, Listener listener) {
        super(context, notCancelled, managerFactory, clock, cycleState, question, dataaccessManager, listener);
    }

    @Override
    public final boolean acceptsAnswer(AnswerResult result, PreparedAnswer answerTemplate) {
        // The answer template is not used; the outcome is whatever setAnswerSettings reports for
        // the result.
        return setAnswerSettings(result);
    }

    @Override
    public final boolean isPrintable() {
        return clientContext.config.captureBarcodeTextInputEnabled;
    }

    @Override
    public final String getTitle4() {
        PreparedAnswer choices[] = answers.multiAnswers;
        // An empty multi-answer array or a blank first text falls through to the defaults; a
        // non-blank text has its keys replaced from textsByKey.
        if (choices.length > 0) {
            String text = choices[0].answerText;
            if (!StringUtils2.isBlank(text)) return StringUtils2.applyReplacements(textsByKey, text);
        }
        String defaultText;
        // Example: type 23 with no text of its own is labelled "2D Datamatrix"; any type outside
        // 21 to 24 takes the codec's text for the key "barcode".
        switch (questionType) {
            case 21:
                defaultText = "RFID Code";
                break;
            case 22:
                defaultText = "1D Barcode";
                break;
            case 23:
                defaultText = "2D Datamatrix";
                break;
            case 24:
                defaultText = "2D QRCode";
                break;
            default:
                defaultText = clientContext.codec.decrypt("barcode");
                break;
        }
        return defaultText;
    }

    public final boolean isVisible() {
        return !isHidden();
    }

    public final String getLabelText() {
        return getTitle4();
    }

    public final ColorScheme getBackgroundStyle() {
        return getColorScheme();
    }

    @Override
    public final Object getCurrentValue() {
        return getAllAnswerText();
    }

    @Override
    public final boolean isComplete() {
        // Needs an answer, the first one selected and scanning enabled, so with scanning disabled
        // the screen never completes.
        return getAnswerCount() > 0 && isAnswerSelected(0) && clientContext.config.barcodeEnabled;
    }

    @Override
    public final boolean isChanged() {
        // Parsed as !enabled || (selected && requireFirst): with scanning disabled this is true at
        // once; otherwise the first answer must be selected and the screen settings must require
        // it.
        return ! clientContext.config.barcodeEnabled || isAnswerSelected(0) && screenSettings.requireFirst;
    }

    // The scan screen of types 22 to 25 (BarcodeCaptureView) reads the same question and first answer

    public final byte getCodeType() {
        return questionType;
    }

    public final String getValue() {
        return getValueText();
    }

    /** The value's alignment, which the view styles the value with. */
    public final byte getValueHeight() {
        PreparedAnswer first = answers.getAnswerAt(0);
        // Returns 0 when there is no first answer.
        return first != null ? first.level : 0;
    }

    public final byte[] getImageData() {
        return getAnswerBytes(0);
    }

    public final String getScanHint() {
        return question.getHint();
    }

    public final boolean isContentVisible() {
        return isVisible();
    }

    /** A code may be typed as well when the client's settings allow text input on this screen. */
    public final boolean isEditable() {
        return isPrintable();
    }

    public final boolean isScanEnabled() {
        return clientContext.config.barcodeEnabled;
    }

    /** The scanner starts when asked for; no setting starts it as the screen shows. */
    public final boolean isScanOnStart() {
        return false;
    }

    public final boolean isAimPrefixEnabled() {
        return false;
    }

    /** The code goes to this screen's answer (through the value-change event), not to a caller. */
    public final boolean isAutoSubmit() {
        return false;
    }

    public final short getQuestionKey() {
        return getId();
    }

    public final String getAnswerKey() {
        return getKey();
    }

    public final int getTargetId() {
        return getResultCode();
    }

    public final int getEventId() {
        // The byte answer mode widens to int here.
        return getAnswerType();
    }

    @Override
    public final byte[] getData() {
        // Checks the count first, so an empty list returns null without asking for position 0.
        return getAnswerCount() > 0 ? super.getAnswerBytes(0) : null;
    }

}
