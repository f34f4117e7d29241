/*
 * Exposes one Movelet plus Question items fetched by short id, with the list of their ids.
 */
package com.bridelin.zenlaro.client.cache;

import com.bridelin.zenlaro.client.question.reply.Movelet;
import com.bridelin.zenlaro.client.question.reply.Question;

public interface Form {
    Movelet getSection() throws Exception;

    Question getItem(short itemId) throws Exception;

    short[] getItemIds() throws Exception;
}
