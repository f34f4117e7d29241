/*
 * Answers every ExtendedAnswerGroup query with a fixed value and keeps no state, so calls may come
 * in any order. Most getters are final; getWeight, isCollapsible, isReadOnly, isHidden and
 * isRequired are left open, and DefaultQuestion overrides all five, giving getWeight the value 9.
 * Each Color2-returning method builds a new instance per call.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

// Question item stub with fixed sample values.
public class DefaultItem extends StubBase implements ExtendedAnswerGroup {
    @Override
    public final byte getAlignmentMode() {
        return 0;
    }
    @Override
    public final int getPadding() {
        return 0;
    }
    @Override
    public final byte getStyle() {
        return 0;
    }
    @Override
    public final byte getLayoutMode() {
        return 0;
    }
    @Override
    public final byte getGroupMode(){
        return 0;
    }
    @Override
    public final String getTitle(){
        return "questionText";
    }
    @Override
    public final byte getDirection() {
        return 0;
    }
    @Override
    public final Color2 getDefaultSize(){
        // A new Color2 is built on every call, so two calls never return the same instance.
        return new Color2((byte)1,(byte)2,8750469);
    }
    @Override
    public final boolean isFocusable(){
        return false;
    }
    /**
     * Returns -1 where the other int getters here return 0; getColumnCount does the same.
     */
    @Override
    public final int getSpacing(){
        return -1;
    }
    @Override
    public byte getWeight() {
        return 0;
    }
    @Override
    public boolean isCollapsible() {
        return false;
    }
    /**
     * Not final, unlike most getters here; DefaultQuestion overrides it with a final version
     * returning the same false.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }
    @Override
    public boolean isHidden() {
        return false;
    }
    @Override
    public boolean isRequired() {
        return false;
    }
    @Override
    public final boolean isHorizontal() {
        return false;
    }
    /**
     * The -1 here differs from the 5 that DefaultQuestion reports from its own
     * getTableColumnCount.
     */
    @Override
    public final int getColumnCount() {
        return -1;
    }
    @Override
    public final byte getRowCount() {
        return 0;
    }
    @Override
    public final byte getSortMode() {
        return 0;
    }
    /**
     * getMinSize and getMaxSize pass the same three arguments, so the bounds are equal in value
     * but never the same object.
     */
    @Override
    public final Color2 getMinSize() {
        return new Color2((byte)1,(byte)1,0x333333);
    }
    @Override
    public final Color2 getMaxSize() {
        return new Color2((byte)1,(byte)1,0x333333);
    }
    @Override
    public final boolean isTitleMultiLine() {
        return false;
    }
    @Override
    public final boolean isFullWidth() {
        return false;
    }
    @Override
    public final int getRowIndex() {
        return 0;
    }
    @Override
    public final int getColumnIndex() {
        return 0;
    }
    @Override
    public final byte getRowWeight() {
        return 0;
    }
    @Override
    public final byte getColumnWeight() {
        return 0;
    }
}
