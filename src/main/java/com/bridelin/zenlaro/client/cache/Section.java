/*
 * Supplies a ReplySet of section info and the array of Reply items it holds.
 */
package com.bridelin.zenlaro.client.cache;

import com.bridelin.zenlaro.client.question.reply.Reply;
import com.bridelin.zenlaro.client.question.reply.ReplySet;

public interface Section {
    ReplySet getInfo() throws Exception;

    Reply[] getItems() throws Exception;
}
