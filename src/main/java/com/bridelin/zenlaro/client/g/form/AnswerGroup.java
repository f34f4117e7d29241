/*
 * Describes a group of answers as both an Element and a Group, exposing its expanded state,
 * orientation, width flags, answer id and its leading and trailing ItemPartition.
 */
package com.bridelin.zenlaro.client.g.form;

import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.view.Group;

public interface AnswerGroup extends Element, Group {
    public boolean isExpanded();
    public ItemPartition getLeadingPartition();
    public ItemPartition getTrailingPartition();
    public boolean isVertical();
    public int getAnswerId();
    public boolean isMultiline();
    public boolean isFixedWidth();
}
