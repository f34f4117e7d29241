/*
 * Extends AnswerGroup with the settings a renderer reads for a group: focus, spacing, padding,
 * alignment and style bytes, layout and group modes, flags such as collapsible, read-only,
 * required and hidden, column and row counts, sort mode, size bounds as Color2 values, title,
 * weight and direction.
 */
package com.bridelin.zenlaro.client.g.form;

import com.bridelin.zenlaro.client.model2.Color2;

public interface ExtendedAnswerGroup extends AnswerGroup {
    boolean isFocusable();
    
    int getSpacing();
    byte getAlignmentMode();
    
    int getPadding();
    byte getStyle();
    
    byte getLayoutMode();
    byte getGroupMode();
    
    boolean isCollapsible();
    boolean isReadOnly();
    boolean isRequired();
    boolean isHidden();
    boolean isHorizontal();
    
    int getColumnCount();
    byte getRowCount();
    byte getSortMode();
    
    Color2 getMinSize();
    Color2 getMaxSize();
    
    byte getWeight();
    String getTitle();
    
    byte getDirection();
    
    Color2 getDefaultSize();

    // Title layout, and the group's place and weight in a grid of groups.
    boolean isTitleMultiLine();
    boolean isFullWidth();
    int getRowIndex();
    int getColumnIndex();
    byte getRowWeight();
    byte getColumnWeight();
}
