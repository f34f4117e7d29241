package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.exceptions.IntPair;
import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.search2.SearchFilter;
import com.bridelin.zenlaro.client.util.text.TextScorer;

// Table question stub that answers every query with fixed sample values.
public final class DefaultQuestion extends DefaultItem implements DataReader {
    @Override
    public final boolean isSortable() {
        return false;
    }
    @Override
    public final byte getWeight() {
        // Overrides the 0 that DefaultItem returns.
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
    @Override
    public final String getValue(int row,int column) {
        // Builds the value from the indexes alone, so row 2, column 3 gives "val2_3". Nothing is
        // bounds-checked, and a negative index passes through as "val-1_0".
        return "val"+row+"_"+column;
    }
    @Override
    public final LabelItem[] getOptions(int row,int column) {
        // A new empty array is returned on each call, never null.
        return new LabelItem[0];
    }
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
    @Override
    public final Color2 getFontColor(int row,int column) {
        return Color2.BLACK;
    }
    @Override
    public final Color2 getBackgroundColor(int row,int column) {
        // Background is the same color as getFontColor.
        return Color2.BLACK;
    }
    @Override
    public final String getText(int row,int column) {
        // Same pattern as getValue with the prefix "text", e.g. "text2_3".
        return "text"+row+"_"+column;
    }
    @Override
    public final short getAnswerKey(int row,int column) {
        // Cell id is row*10+column; row 3, column 4 gives 34. Ids stay distinct only while column
        // is below 10, and across the 5x5 table they run from 0 to 44. The cast to short wraps
        // once row*10+column exceeds 32767.
        return (short)(row*10+column);
    }
    @Override
    public final String getClientKey(int row,int column) {
        // Same pattern with the prefix "clientkey", so every cell key is distinct within the
        // table.
        return "clientkey"+row+"_"+column;
    }
    @Override
    public final int getRowTotal() {
        // The row count is fixed at 5, and setSize never changes it.
        return 5;
    }
    @Override
    public final int getTableColumnCount() {
        return 5;
    }
    @Override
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
    @Override
    public final void setSize(int size) {
    }
    @Override
    public final void refresh() {
    }
    @Override
    public final Object getImage(int row,int column) throws PositionException {
        return null;
    }
    @Override
    public final boolean isCellChecked(int row,int column) throws PositionException {
        return false;
    }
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
    @Override
    public final String getFooterText(int i) {
        // Footer text and color are null, which agrees with hasFooter returning false.
        return null;
    }
    @Override
    public final Color2 getFooterColor(int i) {
        return null;
    }
    @Override
    public final byte getFooterStyle(int i) {
        return 0;
    }
    @Override
    public final int getColumnWidth(int i) {
        return 0;
    }
    @Override
    public final boolean hasFooter() {
        return false;
    }
    @Override
    public final int[] scoreText(int width,int height,TextScorer t){
        // Always returns five widths of 20, one per column of getTableColumnCount, whatever width,
        // height and t are. t is never read, so a null t does no harm here.
        return new int[] {20,20,20,20,20};
    }
    @Override
    public final boolean isSelectedAt(int i){
        return false;
    }
    @Override
    public final boolean isScrollable(){
        return true;
    }
    @Override
    public final boolean showsGrid(){
        return true;
    }
    @Override
    public final String getTextOrDefault(int row,int column,String value) throws PositionException{
        // Returns the empty string for any input; value is not echoed back.
        return "";
    }
    @Override
    public final boolean isColumnHeaderEnabled(){
        return true;
    }
    @Override
    public final boolean showsBorder(){
        return true;
    }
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
    @Override
    public final boolean isRowHidden(int i) {
        return false;
    }
    @Override
    public final boolean isEditableAt(int i) {
        return false;
    }
    @Override
    public final IntPair getSelectionStart(){
        return null;
    }
    @Override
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
    @Override
    public final boolean isCellMandatory(int row,int column) throws PositionException{
        return false;
    }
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
    @Override
    public final String getOkText(){
        return "Ok";
    }
    @Override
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
    @Override
    public final byte getRowStyle(int i){
        return 0;
    }
    @Override
    public final byte getCellBorder(int row,int column){
        return 0;
    }
    @Override
    public final byte getCellFontSize(int row,int column){
        return 0;
    }
    @Override
    public final byte getAlignmentAt(int i){
        return 0;
    }
    @Override
    public final String getHint(int row,int column) throws PositionException{
        return "hintText";
    }
    @Override
    public final byte getValueType(int row,int column) throws PositionException{
        return 1;
    }
    @Override
    public final boolean isCellHighlighted(int row,int column) throws PositionException{
        return false;
    }
    @Override
    public final byte getKeyboardType(int row,int column) throws PositionException{
        return 0;
    }
    @Override
    public final int[] getCellPadding(int row,int column) throws PositionException{
        // Three zero entries.
        return new int[]{0,0,0};
    }
    @Override
    public final int getMaxLength(int row,int column) throws PositionException{
        return 0;
    }
    @Override
    public final boolean isPassword(int row,int column) throws PositionException{
        return false;
    }
    @Override
    public final byte getVerticalAlignment(int row,int column) throws PositionException{
        return 0;
    }
    @Override
    public final Color2 getSelectionColor(){
        return null;
    }
    @Override
    public final byte getRowHeightMode(int i){
        return 0;
    }
    @Override
    public final byte getSelectionMode(){
        return 0;
    }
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
    @Override
    public final boolean isCellVisible(int row,int column) throws PositionException{
        return true;
    }
    @Override
    public final String[] getHeaders(){
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }
    @Override
    public final byte getCellDisplayMode(int row,int column) throws PositionException{
        return 0;
    }
    @Override
    public final byte getScrollMode() {
        return 0;
    }
    @Override
    public final boolean isRowExpandable(int i) {
        return false;
    }
    @Override
    public final int getRowIndent(int i) {
        return 0;
    }
    @Override
    public final boolean isLoading() {
        return false;
    }
}
