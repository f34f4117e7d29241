/*
 * Returns the ErrorRecord entries this provider holds as an array.
 */
package com.bridelin.zenlaro.client.cache;

import com.bridelin.zenlaro.client.question.reply.ErrorRecord;

public interface TableProvider {
    ErrorRecord[] getTables() throws Exception;
}
