/*
 * Opens a VariableRecord by section name and lists the section names available.
 */
package com.bridelin.zenlaro.client.cache;

import com.bridelin.zenlaro.client.question.reply.VariableRecord;

public interface SectionSource {
    VariableRecord openSection(String name) throws Exception;

    String[] listSectionNames() throws Exception;
}
