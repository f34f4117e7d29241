/*
 * Answers AnswerGroup queries with constants on top of DefaultDialog. The answer id is 1, and
 * expanded, multiline and fixed-width are true while vertical is false. Both partitions are null,
 * so callers must handle a group with neither partition. isExpanded and isMultiline are not final,
 * so subclasses may override them.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.ItemPartition;

public class StubBase extends DefaultDialog implements AnswerGroup {
    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    public boolean isMultiline() {
        return true;
    }

    @Override
    public final int getAnswerId() {
        return 1;
    }

    @Override
    public final boolean isVertical() {
        return false;
    }

    @Override
    public final ItemPartition getLeadingPartition() {
        return null;
    }

    @Override
    public final ItemPartition getTrailingPartition() {
        return null;
    }

    @Override
    public final boolean isFixedWidth() {
        return true;
    }
}
