/*
 * Serves a fixed five-by-five sample table through DataReader on top of DefaultItem's fixed item
 * values. Cell strings are built from the indices, so getValue(2,3) gives "val2_3" and
 * getText(2,3) gives "text2_3", while most other getters return 0, false, null, an empty array or
 * the shared Color2.BLACK. No fields exist and setSize, refresh, reset, clearSelection, selectRow
 * and initTable do nothing, so every answer is the same whatever calls came before. Many
 * DataReader members delegate to the earlier getters, so changing getRowTotal also moves isEmpty,
 * getCapacity and getLastRowIndex.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.exceptions.IntPair;
import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.search2.SearchFilter;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.view.Paint2;

// Table question stub that answers every query with fixed sample values.
public final class DefaultQuestion extends DefaultItem implements DataReader {
    public final boolean isSortable() {
        return false;
    }
    /**
     * Replaces the 0 inherited from DefaultItem with 9.
     */
    @Override
    public final byte getWeight() {
        return 9;
    }
    @Override
    public final boolean isExpanded() {
        return true;
    }
    @Override
    public final boolean isMultiline() {
        return true;
    }
    /**
     * The indices are concatenated without a range check, so any int works: row 0 column 4 gives
     * "val0_4" and row -1 column 0 gives "val-1_0".
     */
    @Override
    public final String getValue(int row,int column) {
        return "val"+row+"_"+column;
    }
    /**
     * A new empty array on each call, never null, so callers can loop over it without a check.
     */
    @Override
    public final LabelItem[] getOptions(int row,int column) {
        return new LabelItem[0];
    }
    /**
     * The 1 matches getValueType, so both per-cell type queries agree for every cell.
     */
    @Override
    public final byte getCellType(int row,int column) {
        return 1;
    }
    @Override
    public final byte getAlignment(int row,int column) {
        return 0;
    }
    @Override
    public final byte getFontStyle(int row,int column) {
        return 0;
    }
    /**
     * The shared Color2.BLACK constant, so every cell returns the same instance; getCaptionColor
     * forwards here.
     */
    @Override
    public final Color2 getFontColor(int row,int column) {
        return Color2.BLACK;
    }
    @Override
    public final int getBackgroundColor(int row,int column) {
        // Background is the same color as getFontColor.
        return Color2.BLACK.argb;
    }
    /**
     * Same pattern as getValue with a "text" prefix; isRightAligned returns this string as well.
     */
    @Override
    public final String getText(int row,int column) {
        return "text"+row+"_"+column;
    }
    /**
     * Encodes the cell as row*10+column, e.g. row 3 column 4 gives 34. Keys stay distinct only
     * while column is 0 to 9: row 1 column 12 and row 2 column 2 both give 22. The cast to short
     * keeps the low 16 bits, so row 3277 column 0 gives 32770, which becomes -32766.
     */
    @Override
    public final short getAnswerKey(int row,int column) {
        return (short)(row*10+column);
    }
    /**
     * Prefix plus both indices joined by an underscore; unlike getAnswerKey the string stays
     * distinct for any pair, e.g. row 1 column 12 gives "clientkey1_12" and row 11 column 2 gives
     * "clientkey11_2".
     */
    @Override
    public final String getClientKey(int row,int column) {
        return "clientkey"+row+"_"+column;
    }
    /**
     * The row count that isEmpty, getCapacity and getLastRowIndex derive from; setSize does not
     * change it.
     */
    @Override
    public final int getRowTotal() {
        return 5;
    }
    /**
     * Not an override; the inherited getColumnCount still returns -1, so the two column counts
     * differ.
     */
    public final int getTableColumnCount() {
        return 5;
    }
    public final byte getHeaderAlignment(int i) {
        return 0;
    }
    @Override
    public final byte getColumnTitleStyle(int i) {
        return 0;
    }
    @Override
    public final Color2 getColumnTitleColor(int i) {
        return Color2.BLACK;
    }
    /**
     * Concatenates the index, e.g. 0 gives "ColumnH0"; getHeaders does not collect these and
     * returns null.
     */
    @Override
    public final String getColumnTitle(int i) {
        return "ColumnH"+i;
    }
    @Override
    public final byte getFieldType(int row,int column) {
        return 0;
    }
    @Override
    public final boolean isColumnVisible(int i) {
        return true;
    }
    @Override
    public final boolean isColumnEnabled(int i) {
        return true;
    }
    @Override
    public final byte getColumnAlignment(int i) {
        return 0;
    }
    @Override
    public final LabelItem[] getHeaderLabelItems(int i) {
        return new LabelItem[0];
    }
    @Override
    public final int getSelectedRowIdx() {
        // -1 means no row is selected. This matches isSelectedAt returning false and the null
        // selection start and end.
        return -1;
    }
    @Override
    public final int getStart() {
        return 0;
    }
    /**
     * The argument is ignored, so getRowTotal stays 5 after any call.
     */
    public final void setSize(int size) {
    }
    /**
     * Nothing is cached, so there is nothing to reload.
     */
    @Override
    public final void refresh() {
    }
    /**
     * Declares PositionException but the body only returns null, so no index throws here.
     */
    @Override
    public final Object getImage(int row,int column) throws PositionException {
        return null;
    }
    /**
     * Not an override; isSelected(row,column) returns this value, so no cell ever reports as
     * selected.
     */
    public final boolean isCellChecked(int row,int column) throws PositionException {
        return false;
    }
    /**
     * getIntPair returns this 0 unchanged.
     */
    @Override
    public final int getInt(int row,int column) throws PositionException {
        return 0;
    }
    @Override
    public final boolean isColumnSortable(int i) {
        return false;
    }
    @Override
    public final boolean isFiltered() {
        return false;
    }
    public final String getFooterText(int i) {
        return null;
    }
    public final Color2 getFooterColor(int i) {
        return null;
    }
    public final byte getFooterStyle(int i) {
        return 0;
    }
    public final int getColumnWidth(int i) {
        return 0;
    }
    public final boolean hasFooter() {
        return false;
    }
    /**
     * Ignores the width, height and scorer and returns a new array of five 20s, the same count as
     * getRowTotal and getTableColumnCount.
     */
    @Override
    public final int[] scoreText(int width,int height,TextScorer t){
        return new int[] {20,20,20,20,20};
    }
    @Override
    public final boolean isSelectedAt(int i){
        return false;
    }
    public final boolean isScrollable(){
        return true;
    }
    public final boolean showsGrid(){
        return true;
    }
    /**
     * Returns the empty string for every cell, neither the getText string nor the passed value.
     */
    @Override
    public final String getTextOrDefault(int row,int column,String value) throws PositionException{
        return "";
    }
    @Override
    public final boolean isColumnHeaderEnabled(){
        return true;
    }
    public final boolean showsBorder(){
        return true;
    }
    /**
     * Paired with getRowSelectionClientKey's null and hasRowSelectionAnswer's false, so no row
     * carries a selection answer.
     */
    @Override
    public final short getRowSelectionAnswerKey(int i){
        return 0;
    }
    @Override
    public final String getRowSelectionClientKey(int i){
        return null;
    }
    @Override
    public final boolean hasGroupHeaders(){
        return false;
    }
    /**
     * Feeds isVisibleAt, which therefore reports every index visible.
     */
    public final boolean isRowHidden(int i) {
        return false;
    }
    @Override
    public final boolean isEditableAt(int i) {
        return false;
    }
    public final IntPair getSelectionStart(){
        return null;
    }
    public final IntPair getSelectionEnd(){
        return null;
    }
    @Override
    public final boolean isEditable(int row,int column) throws PositionException{
        return false;
    }
    @Override
    public final boolean isSearchEnabled(){
        return false;
    }
    @Override
    public final SearchFilter getNavigator(){
        return null;
    }
    public final boolean isCellMandatory(int row,int column) throws PositionException{
        return false;
    }
    /**
     * Overrides DefaultItem's overridable version with the same false but final; the same holds
     * for isCollapsible, isHidden and isRequired below.
     */
    @Override
    public final boolean isReadOnly(){
        return false;
    }
    @Override
    public final boolean isCollapsible(){
        return false;
    }
    @Override
    public final boolean isHidden(){
        return false;
    }
    @Override
    public final boolean isRequired(){
        return false;
    }
    public final String getOkText(){
        return "Ok";
    }
    public final Color2 getOkColor(){
        return Color2.BLACK;
    }
    @Override
    public final LabelSpec getDynamicLabel(int row,int column) throws PositionException{
        return null;
    }
    @Override
    public final byte getValueFormat(int row,int column) throws PositionException{
        return 0;
    }
    /**
     * Both bounds are 0 for every cell, and getMaxLength and getMinLength are 0 as well.
     */
    @Override
    public final int getMinValue(int row,int column) throws PositionException{
        return 0;
    }
    @Override
    public final int getMaxValue(int row,int column) throws PositionException{
        return 0;
    }
    @Override
    public final int getPickerStep(int row,int column) throws PositionException{
        return 0;
    }
    public final byte getRowStyle(int i){
        return 0;
    }
    /**
     * getButtonLabel returns this 0 for every cell.
     */
    public final byte getCellBorder(int row,int column){
        return 0;
    }
    public final byte getCellFontSize(int row,int column){
        return 0;
    }
    @Override
    public final byte getAlignmentAt(int i){
        return 0;
    }
    /**
     * The same hint for every cell, unlike getValue and getText, which vary by index.
     */
    @Override
    public final String getHint(int row,int column) throws PositionException{
        return "hintText";
    }
    @Override
    public final byte getValueType(int row,int column) throws PositionException{
        return 1;
    }
    public final boolean isCellHighlighted(int row,int column) throws PositionException{
        return false;
    }
    @Override
    public final byte getKeyboardType(int row,int column) throws PositionException{
        return 0;
    }
    /**
     * A new three-element array of zeros per call, so callers may change it without affecting
     * later calls.
     */
    public final int[] getCellPadding(int row,int column) throws PositionException{
        return new int[]{0,0,0};
    }
    @Override
    public final int getMaxLength(int row,int column) throws PositionException{
        return 0;
    }
    public final boolean isPassword(int row,int column) throws PositionException{
        return false;
    }
    @Override
    public final byte getVerticalAlignment(int row,int column) throws PositionException{
        return 0;
    }
    /**
     * Null rather than a Color2, unlike most color getters here, which return Color2.BLACK.
     */
    public final Color2 getSelectionColor(){
        return null;
    }
    public final byte getRowHeightMode(int i){
        return 0;
    }
    /**
     * getSelectionFlags returns this value, so both report 0.
     */
    public final byte getSelectionMode(){
        return 0;
    }
    /**
     * Fixed for every cell; getValueInfoColor and getValueInfoStyle give Color2.BLACK and 0.
     */
    @Override
    public final String getValueInfo(int row,int column) throws PositionException{
        return "itemValueInfoText";
    }
    @Override
    public final Color2 getValueInfoColor(int row,int column) throws PositionException{
        return Color2.BLACK;
    }
    @Override
    public final byte getValueInfoStyle(int row,int column) throws PositionException{
        return 0;
    }
    /**
     * Fixed for every index, while getColumnTitle varies with it.
     */
    @Override
    public final String getColumnSubTitle(int i){
        return "headerSubLabelText";
    }
    @Override
    public final Color2 getColumnSubTitleColor(int i){
        return Color2.BLACK;
    }
    @Override
    public final byte getColumnSubTitleStyle(int i){
        return 0;
    }
    public final boolean isCellVisible(int row,int column) throws PositionException{
        return true;
    }
    /**
     * Null, not an array of getColumnTitle results; callers wanting titles must ask per index.
     */
    @Override
    public final String[] getHeaders(){
        return null;
    }
    public final byte getCellDisplayMode(int row,int column) throws PositionException{
        return 0;
    }
    public final byte getScrollMode() {
        return 0;
    }
    public final boolean isRowExpandable(int i) {
        return false;
    }
    public final int getRowIndent(int i) {
        return 0;
    }
    @Override
    public final boolean isLoading() {
        return false;
    }
    // The other DataReader members: derived from the sample table above where it holds the
    // value, else the neutral value.
    @Override public final boolean isReady() { return true; }
    /**
     * Null like getCurrentPeer, getAnchorCell and getPendingFocusCell, so callers must check
     * before use.
     */
    @Override public final IntPair getPosition() { return null; }
    @Override public final IntPair getCurrentPeer() { return null; }
    @Override public final boolean isSet(int row,int column) { return false; }
    @Override public final byte getByte(int row,int column) { return 0; }
    /**
     * A new empty array, not null.
     */
    @Override public final int[] getButtonSizes(int row,int column) { return new int[0]; }
    @Override public final boolean isEnabled(int row,int column) { return true; }
    @Override public final boolean getFlag(int row,int column) { return false; }
    /**
     * Delegates to getClientKey, so both return the same string for every cell.
     */
    @Override public final String getName(int row,int column) { return getClientKey(row,column); }
    @Override public final int getOffset(int row,int column) { return 0; }
    @Override public final int getWidth(int row,int column) { return 0; }
    @Override public final int getHeight(int row,int column) { return 0; }
    @Override public final byte getDepth(int row,int column) { return 0; }
    @Override public final byte getRank(int row,int column) { return 0; }
    @Override public final byte getKindAt(int i) { return 0; }
    @Override public final boolean isCheckedAt(int i) { return false; }
    @Override public final boolean isExpandedAt(int i) { return false; }
    /**
     * Negates isRowHidden, which is false for every index, so this is true for any i, negative
     * included.
     */
    @Override public final boolean isVisibleAt(int i) { return !isRowHidden(i); }
    @Override public final void reset(int i) { }
    @Override public final byte getLevelAt(int i) { return 0; }
    @Override public final boolean isEnabledAt(int i) { return true; }
    @Override public final boolean isLockedAt(int i) { return false; }
    /**
     * getRowTotal is 5, so this is false.
     */
    @Override public final boolean isEmpty() { return getRowTotal()==0; }
    @Override public final boolean isDirty() { return false; }
    @Override public final boolean isOpen() { return false; }
    /**
     * Equal to the row count, 5.
     */
    @Override public final int getCapacity() { return getRowTotal(); }
    /**
     * getSelectedRowIdx is -1, so this is false.
     */
    @Override public final boolean isSelected() { return getSelectedRowIdx()!=-1; }
    @Override public final boolean isStale() { return false; }
    @Override public final byte getSelectionFlags() { return getSelectionMode(); }
    @Override public final boolean isAnyChanged() { return false; }
    @Override public final boolean isSorted() { return false; }
    @Override public final Color2 getEditSettings() { return Color2.BLACK; }
    @Override public final Color2 getTodayColor() { return Color2.BLACK; }
    @Override public final Color2 getDayColor() { return Color2.BLACK; }
    @Override public final Paint2 getCalendarPaint() { return null; }
    @Override public final Paint2 getPreviousCalendarPaint() { return null; }
    /**
     * 5 minus 1, so 4; it is derived rather than fixed, so it follows getRowTotal.
     */
    @Override public final int getLastRowIndex() { return getRowTotal()-1; }
    @Override public final byte getIconTemplate() { return 0; }
    /**
     * Identity mapping: index i maps to i, as do getColumnId and getArrayRowIndex.
     */
    @Override public final int getIndexAt(int i) { return i; }
    @Override public final byte getOrderAt(int i) { return 0; }
    @Override public final byte getPriorityAt(int i) { return 0; }
    @Override public final Color2 getForegroundAt(int i) { return Color2.BLACK; }
    @Override public final String getTitleAt(int i) { return null; }
    @Override public final String getSubtitleAt(int i) { return null; }
    @Override public final Color2 getBackgroundAt(int i) { return Color2.BLACK; }
    @Override public final byte getModeAt(int i) { return 0; }
    @Override public final String getHintAt(int i) { return null; }
    @Override public final Color2 getAccentAt(int i) { return Color2.BLACK; }
    @Override public final byte getStatusAt(int i) { return 0; }
    @Override public final byte getWeightAt(int i) { return 0; }
    @Override public final int getCountAt(int i) { return 0; }
    /**
     * Forwards to getInt, so the result is 0 and the declared exception is not thrown.
     */
    @Override public final int getIntPair(int row,int column) throws PositionException { return getInt(row,column); }
    @Override public final byte getByteAtPair(int row,int column) { return 0; }
    /**
     * Caption style and color forward to the font getters, giving 0 and Color2.BLACK.
     */
    @Override public final byte getCaptionStyle(int row,int column) { return getFontStyle(row,column); }
    @Override public final Color2 getCaptionColor(int row,int column) { return getFontColor(row,column); }
    @Override public final byte getSuggestMode(int row,int column) { return 0; }
    @Override public final byte getPickerType(int row,int column) { return 0; }
    /**
     * Forwards to getCellBorder, so the result is 0.
     */
    @Override public final byte getButtonLabel(int row,int column) { return getCellBorder(row,column); }
    @Override public final byte getIndent(int row,int column) { return 0; }
    @Override public final boolean isSkipAnimation(int row,int column) { return false; }
    @Override public final boolean isImmediateCallback(int row,int column) { return false; }
    /**
     * Forwards to isCellChecked, so false for any cell.
     */
    @Override public final boolean isSelected(int row,int column) throws PositionException { return isCellChecked(row,column); }
    @Override public final boolean hasBackgroundColor(int row,int column) { return false; }
    /**
     * Returns a String: the getText value, e.g. "text0_1" for row 0 column 1.
     */
    @Override public final String isRightAligned(int row,int column) { return getText(row,column); }
    @Override public final LabelItem[] getLabelItems(int row) { return new LabelItem[0]; }
    @Override public final boolean isColumnFocused(int i) { return false; }
    @Override public final byte getColumnType(int i) { return 0; }
    @Override public final byte getColumnFormat(int i) { return 0; }
    @Override public final int getColumnId(int i) { return i; }
    /**
     * Returns -1 while isSorted and every isColumnSortable call return false.
     */
    @Override public final int getSortColumnId() { return -1; }
    @Override public final boolean isSortDescending(int i) { return false; }
    @Override public final void clearSelection() { }
    @Override public final int getArrayRowIndex(int i) { return i; }
    @Override public final boolean isRowRetained(int i) { return false; }
    @Override public final boolean isRetainEnabled() { return false; }
    /**
     * Ignores the index; getSelectedRowIdx stays -1 and isSelected stays false after the call.
     */
    @Override public final void selectRow(int i) { }
    @Override public final boolean hasRowSelectionAnswer(int i) { return false; }
    @Override public final byte getRowSelectionEventType(int i) { return 0; }
    @Override public final int getScreenId() { return 0; }
    /**
     * No-op; the getters compute each answer on demand, so nothing needs preparing.
     */
    @Override public final void initTable() { }
    @Override public final boolean isDetailMode() { return false; }
    @Override public final IntPair getAnchorCell() { return null; }
    @Override public final IntPair getPendingFocusCell() { return null; }
    @Override public final String[] getInitialFilterTexts() { return null; }
    @Override public final boolean canSwitchView() { return false; }
    @Override public final boolean hasActionButton() { return false; }
    @Override public final boolean isTitleBarVisible() { return true; }
    @Override public final Color2 getDialogStyle() { return Color2.BLACK; }
    @Override public final Color2 getMessageStyle() { return Color2.BLACK; }
    @Override public final Paint2 getDialogTheme() { return null; }
    @Override public final Color2 getNavigationColor() { return Color2.BLACK; }
    @Override public final Color2 getToastStyle() { return Color2.BLACK; }
    /**
     * Null for every index, matching hasGroupHeaders returning false.
     */
    @Override public final String getGroupHeader(int i) { return null; }
    @Override public final Color2 getGroupHeaderImage(int i) { return Color2.BLACK; }
    @Override public final byte getGroupHeaderStyle(int i) { return 0; }
    @Override public final int getGroupHeaderId(int i) { return 0; }
    @Override public final boolean isGroupSortDescending() { return false; }
    @Override public final boolean hasAlternatingColors() { return false; }
    @Override public final boolean hasRowColor(int i) { return false; }
    /**
     * Returns 0 while hasRowColor reports false for every index.
     */
    @Override public final int getRowColor(int i) { return 0; }
    /**
     * Same value as getWeight; the two are separate literals, so changing one leaves the other.
     */
    @Override public final byte getScreenType() { return 9; }
    @Override public final byte getRowMode() { return 0; }
    @Override public final boolean isShowLabels() { return false; }
    /**
     * Returns the passed value unchanged, null included.
     */
    @Override public final String resolveDropDownValue(int row,int column,String value) { return value; }
    @Override public final boolean isCellDirty(int row,int column) { return false; }
    @Override public final boolean isInputCell(int row,int column) { return false; }
    @Override public final byte getOnChangeType(int row,int column) { return 0; }
    @Override public final int getMinLength(int row,int column) { return 0; }
}
