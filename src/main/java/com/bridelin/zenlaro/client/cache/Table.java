/*
 * Looks up a Variable column by name and lists all column names.
 */
package com.bridelin.zenlaro.client.cache;

import com.bridelin.zenlaro.client.question.reply.Variable;

public interface Table {
    Variable getColumn(String name) throws Exception;

    String[] getColumnNames() throws Exception;
}
