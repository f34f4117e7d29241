/*
 * Numeric answer screen: it fixes the question type to 0, groups answers by filter code 31 and
 * reads the reply of the code 31 answer as an int.
 */
package com.bridelin.zenlaro.client.b.c.c.b.numericanswers;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.metaio.plain.MetaioPlainScreen;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;

public final class NumericAnswerList extends MetaioPlainScreen {

    public NumericAnswerList(int rsidx, boolean cyclic, ManagerFactory f, Clock clock, CycleState cycleState, Question q, DataaccessManager dataAccess, Listener errorHandler) {
        super(rsidx, cyclic, f, clock, cycleState, q, dataAccess, errorHandler);
        // Assigned after the superclass constructor returns, so any value set there is
        // overwritten.
        questionType = 0;
    }

	@Override
    public final PreparedAnswer[][] groupAnswersByType(Enumeration answerIds) {

        return groupAnswersByType(answerIds, new short[] {
                31,
        });
    }

    /**
     * Returns the reply text of the answer of type 31 as a number, or 0 if
     * there is none or it is not a number.
     */
    public final int getNumericValue() {

        PreparedReply limitReply = answers.findByCode((byte) 31);
        int value = 0;
        if (limitReply != null) {
            try {
                // toStringOrEmpty turns a null reply text into an empty string. '', '12.5' and '
                // 7' all throw here and leave 0, while '-3' gives -3.
                value = Integer.parseInt(StringUtils2.toStringOrEmpty((Object) limitReply.replyText));
            } catch (NumberFormatException e) {
                // invalid, do nothing
            }
        }

        return value;
    }
}
