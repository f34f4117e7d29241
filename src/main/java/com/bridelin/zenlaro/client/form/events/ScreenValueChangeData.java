package com.bridelin.zenlaro.client.form.events;

import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.util.StringUtils2;

public final class ScreenValueChangeData extends AnswerResult {

    public final int complexIndex;
    private final byte trigger;

    public ScreenValueChangeData(final int complexIndex, final byte trigger, final AnswerResult answerResult) {

        // Copies the answer's id, key, value and source into this event; answerResult must not be
        // null, since it is read right away.
        super(answerResult.answerId, answerResult.getKey(), StringUtils2.toStringOrEmpty(answerResult.replyText), answerResult.getData());
        this.complexIndex = complexIndex;
        this.trigger = trigger;
    }

    /* *
     * Returns the trigger used to generate this event; values other than 1 and 2 are reported as 0.
     * @return      The trigger used to generate this event.
     */
    public final byte getTrigger() {

        // Only triggers 1 and 2 pass through, e.g. a stored 5 returns 0 here, while toString still
        // prints the raw 5.
        switch(this.trigger) {
            case 1:
            case 2: {
                return this.trigger;
            }
            default: {
                break;
            }
        }
        return 0;
    }

    /* *
     * Returns a string representation of the this ScreenValueChangeData object.
     * @return      A string representation.
     */
    @Override
	public final String toString() {

        final StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("ScreenValueChangeData=[ complexIndex=").append(this.complexIndex);
        stringBuffer.append("; onScreenValueChangeEventTrigger=").append(this.trigger);
        stringBuffer.append("; answerId=").append(this.answerId);
        stringBuffer.append("; clientKey=").append(this.clientKey);
        stringBuffer.append("; value=").append(this.replyText);
        stringBuffer.append(']');

        return stringBuffer.toString();
    }
}
