/*
 * Wraps PreparedReply for a form answer; the shorter constructor passes a null value, and toString
 * prints the answer id, client key and reply text but not the value.
 */
package com.bridelin.zenlaro.client.g.form;

import com.bridelin.zenlaro.client.prepared.PreparedReply;

public class AnswerResult extends PreparedReply {
    public AnswerResult(short answerId, String clientKey, String answerText) {
        super(answerId, clientKey, answerText, null);
    }
    public AnswerResult(short answerId, String clientKey, String answerText, byte[] value) {
        super(answerId,clientKey, answerText,value);
    }
    @Override
    public String toString() {
        return "answerId=" + answerId + "; clientKey=" + clientKey + "; answerText=" + replyText;
    }
}
