/*
 * Base state for one reply: the answer id, client key, reply text, raw data and a used flag;
 * PreparedAnswer extends it. getKey joins the id and client key into the string that both set
 * classes use as their table key, so two entries with the same pair take the same slot. markUsed
 * and isUsed let callers record and test use.
 */
package com.bridelin.zenlaro.client.prepared;

import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.util.StringUtils2;

import java.util.Vector;

public class PreparedReply {

    public final short answerId;

    public String replyText = null;

    protected boolean used = false;

    public String clientKey = null;
    protected byte[] data;


    public PreparedReply(){
            // Leaves answerId at 0 and every other field at its default.
            this.answerId=0;
    }

    public PreparedReply(short answerId, String clientKey,
            String replyString, byte[] data) {
        super();
        this.answerId = answerId;
        this.clientKey = clientKey;
        this.replyText = replyString;

        this.data = data;
    }

    public PreparedReply(Answer answer) {
        this(answer.getAnswerId(), answer.getClientKey(), answer.getPredefinedValue(), answer.getData());
    }

    public final Short getBoxedAnswerId() {
        return new Short(answerId);
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public String getClientKey() {
        return clientKey;
    }

    public final String getKey() {
        // Goes through the overridable getClientKey, so a subclass decides which key text forms
        // the table key.
        return buildKey(answerId, getClientKey());
    }

    public static String buildKey(short id, String clientKey) {

        // The key is the id text, an underscore, then the client key text. The id comes first, so
        // keys with the same id can still differ by client key.
        return StringUtils2.toStringOrEmpty(id) + "_" + StringUtils2.toStringOrNull(clientKey);
    }

    public final boolean isUsed() {
        return used;
    }


    public final void markUsed() {
        used = true;
    }


    @Override
    public String toString() {
        return "PreparedReply: answerId=" + answerId + "; clientKey=" + clientKey
                + "; replyText=" + replyText;
    }


    public static PreparedReply[] toArray(Vector v) {
        // Every element must be a PreparedReply, or Vector.copyInto throws ArrayStoreException.
        PreparedReply[] result = new PreparedReply[v.size()];
        v.copyInto(result);
        return result;
    }

}
