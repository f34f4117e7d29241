package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.exceptions.IntPair;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.search2.SearchFilter;

/** 
 * Interface for reading grid data by row and column.
 */
public interface DataReader
 extends
   ExtendedAnswerGroup
{

  /** True if ready. */
  public boolean isReady ();

  // *** PEER ***
  /** Returns the position peer. */
  public IntPair getPosition ();

  /** 
   * Returns the current peer. 
   */
  public IntPair getCurrentPeer ();

  /**
   * True if set at the given grid coordinates.
   */
  public boolean isSet(int pRow, int pIndex) 
    throws PositionException;

  /**
   * Returns the byte value at the given grid coordinates.
   */
  public byte getByte(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the ints at the given grid coordinates.
   */
  public int[] getButtonSizes(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the int at the given grid coordinates.
   */
  public int getInt(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the enabled flag at the given grid coordinates.
   */
  public boolean isEnabled(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the flag at the given grid coordinates.
   */
  public boolean getFlag(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the text at the given grid coordinates.
   */
  public String getText(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the color at the given grid coordinates.
   */
  public Color2 getFontColor(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the style at the given grid coordinates.
   */
  public byte getFontStyle(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the alignment at the given grid coordinates.
   */
  public byte getAlignment(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the code at the given grid coordinates.
   */
  public short getAnswerKey(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the name at the given grid coordinates.
   */
  public String getName(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the offset at the given row and index. Like the other coordinate getters, it declares
   * PositionException, so callers must handle a failed lookup. It is not the same as the
   * single-argument getters ending in At, such as getIndexAt, which take an offset as their
   * argument and declare no exception. The first argument is the row in both this group and the
   * later pRow/pColumn getters, but the second is named index here and column there.
   */
  public int getOffset(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the width at the given row and index as an int. It declares PositionException like its
   * neighbours, so a caller that reads width and height together has to handle a failure from
   * either call.
   */
  public int getWidth(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the height at the given row and index as an int. It takes the same row and index
   * arguments as getWidth, so the two values describe the same grid cell.
   */
  public int getHeight(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the depth at the given row and index. The value is a byte, so it is limited to the
   * range -128 to 127, and any caller that adds to it or compares it must allow for negative
   * values.
   */
  public byte getDepth(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the rank at the given row and index as a byte, limited to -128 to 127. Do not confuse
   * it with getOrderAt: that method's comment also speaks of rank, but it takes a single offset
   * and declares no PositionException.
   */
  public byte getRank(int pRow, int pIndex)
    throws PositionException;

  /**
   * Returns the kind of record at the given row.
   */
  public byte getKindAt(int row);

  /**
   * Returns the check state at the given row.
   */
  public boolean isCheckedAt(int row);

  /**
   * Returns the expand state at the given row.
   */
  public boolean isExpandedAt(int row);

  /**
   * Returns the visible at the given row.
   */
  public boolean isVisibleAt(int row);

  /**
   * Reset at the given row.
   */
  public void reset(int row);

  /**
   * Returns the form element code at the given row.
   */
  public short getRowSelectionAnswerKey(int row);

  /**
   * Returns the form element name at the given row.
   */
  public String getRowSelectionClientKey(int row);

  /**
   * Returns the level at the given row.
   */
  public byte getLevelAt(int row);

  /**
   * Returns the enabled state at the given row.
   */
  public boolean isEnabledAt(int row);

  /**
   * Returns the alignment at the given row.
   */
  public byte getAlignmentAt(int row);

  /**
   * Returns the editable state at the given row.
   */
  public boolean isEditableAt(int row);

  /**
   * Returns the selection state at the given row.
   */
  public boolean isSelectedAt(int row);

  /**
   * Returns the lock state at the given row.
   */
  public boolean isLockedAt(int row);

  // *** HEADERS ***
  /** Returns the column headers. */
  public String[] getHeaders();

  // *** GRID ***
  /** True if empty. */
  public boolean isEmpty ();

  /** True if is loading. */
  public boolean isLoading ();

  /** True if dirty. */
  public boolean isDirty ();

  /** True if iterator is open. */
  public boolean isOpen ();

  /** Returns the total row count. */
  public int getRowTotal ();

  /** Returns the maximum capacity. */
  public int getCapacity ();

  /** Refreshes the data. */
  public void refresh ();

  /** Returns the start position. */
  public int getStart ();

  // *** DATA ***
  /** True if selected. */
  public boolean isSelected ();

  /** True if stale. */
  public boolean isStale ();

  /** Returns the selection flags. */
  public byte getSelectionFlags ();

  /** True if anything changed. */
  public boolean isAnyChanged ();

  /** True if sorted. */
  public boolean isSorted ();

  /** Returns the search filter. */
  public SearchFilter getNavigator ();

  /** True if filtered. */
  public boolean isFiltered ();

  /** Returns the text style of the edit cells. */
  public Color2 getEditSettings ();

  /** Returns the color of today in the date pickers. */
  public Color2 getTodayColor ();

  /** Returns the color of the other days in the date pickers. */
  public Color2 getDayColor ();

  /** Returns the paint of the date picker calendar. */
  public Paint2 getCalendarPaint ();

  /** Returns the paint of the date picker calendar's previous selection. */
  public Paint2 getPreviousCalendarPaint ();

  /** Returns the end position. */
  public int getLastRowIndex ();

  /** Returns the text at the row and column position. */
  public String getTextOrDefault
    (int pRow, int pColumn, String pDefault)
    throws PositionException;

  /**
   * Returns the scores at the given grid coordinates for the raster.
   */
  public int[] scoreText
    (int pRow, int pColumn, TextScorer pRaster);

  // *** ITEM ***
  /** Returns the icon template of the icon button cells. */
  public byte getIconTemplate();

  /** Returns the index at the current offset. */
  public int getIndexAt(int pOffset);

  /** Returns the rank at the current offset. */
  public byte getOrderAt(int pOffset);

  /** Returns the item priority. */
  public byte getPriorityAt(int pOffset);

  /** Returns the item foreground color. */
  public Color2 getForegroundAt(int pOffset);

  /** Returns the item title. */
  public String getTitleAt(int pOffset);

  /** Returns the item subtitle. */
  public String getSubtitleAt(int pOffset);

  /** Returns the item background color. */
  public Color2 getBackgroundAt(int pOffset);

  /** Returns the presentation mode. */
  public byte getModeAt(int pOffset);

  /** Returns the item hint. */
  public String getHintAt(int pOffset);

  /** Returns the item accent color. */
  public Color2 getAccentAt(int pOffset);

  /** Returns the item flags. */
  public byte getStatusAt(int pOffset);

  /** Returns the weight. */
  public byte getWeightAt(int pOffset);

  /** Returns the samples count. */
  public int getCountAt(int pOffset);

  /**
   * Returns the int at the given grid coordinates.
   */
  public int getIntPair(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the byte at the given grid coordinates.
   */
  public byte getByteAtPair(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the text at the given grid coordinates.
   */
  public String getValue(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the object at the given grid coordinates.
   */
  public Object getImage(int pRow, int pColumn) 
    throws PositionException;

  /**
   * Returns the caption style at the given grid coordinates.
   */
  public byte getCaptionStyle(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the color value at the given grid coordinates.
   */
  public Color2 getCaptionColor(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the background color at the given grid coordinates.
   */
  public int getBackgroundColor(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the suggest mode of the auto-suggest cell at the given grid coordinates.
   */
  public byte getSuggestMode(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the picker type (position of value and buttons) at the given grid coordinates.
   */
  public byte getPickerType(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the border style of the button at the given grid coordinates.
   */
  public byte getButtonLabel(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the indent at the given grid coordinates.
   */
  public byte getIndent(int pRow, int pColumn)
    throws PositionException;

  /**
   * True if the auto-suggest cell at the given grid coordinates opens without animation.
   */
  public boolean isSkipAnimation(int pRow, int pColumn)
    throws PositionException;

  /**
   * True if a change of the cell at the given grid coordinates is reported at once.
   */
  public boolean isImmediateCallback(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the selection state at the given grid coordinates.
   */
  public boolean isSelected(int pRow, int pColumn)
    throws PositionException;

  /**
   * True if the cell at the given grid coordinates has its own background color.
   */
  public boolean hasBackgroundColor(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the button caption at the given grid coordinates.
   */
  public String isRightAligned(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the field hint text at the given grid coordinates.
   */
  public String getHint(int pRow, int pColumn)
    throws PositionException;

  /**
   * Returns the label spec at the given grid coordinates.
   */
  public LabelSpec getDynamicLabel(int pRow, int pColumn)
    throws PositionException;

  /**
   * returns the labels at the given grid coordinates.
   */
  public LabelItem[] getOptions
    (int pRow, int pColumn)
    throws PositionException;

  /**
   * returns the labels for a specific row.
   */
  public LabelItem[] getLabelItems ( int pRow );

  // *** CELL AND COLUMN NAMES USED BY THE TABLE SCREENS ***
  /** Returns the client key at the given grid coordinates. */
  public String getClientKey(int pRow, int pColumn);

  /** Returns the cell type at the given grid coordinates. */
  public byte getCellType(int pRow, int pColumn);

  /** Returns the minimum value at the given grid coordinates. */
  public int getMinValue(int pRow, int pColumn)
    throws PositionException;

  /** Returns the maximum value at the given grid coordinates. */
  public int getMaxValue(int pRow, int pColumn)
    throws PositionException;

  /** True if the cell at the given grid coordinates is editable. */
  public boolean isEditable(int pRow, int pColumn)
    throws PositionException;

  /** Returns the vertical alignment at the given grid coordinates. */
  public byte getVerticalAlignment(int pRow, int pColumn)
    throws PositionException;

  /** Returns the value info text at the given grid coordinates. */
  public String getValueInfo(int pRow, int pColumn)
    throws PositionException;

  /** Returns the value info color at the given grid coordinates. */
  public Color2 getValueInfoColor(int pRow, int pColumn)
    throws PositionException;

  /** Returns the value info style at the given grid coordinates. */
  public byte getValueInfoStyle(int pRow, int pColumn)
    throws PositionException;

  /** Returns the column alignment. */
  public byte getColumnAlignment(int pColumn);

  /** True if the column is visible. */
  public boolean isColumnVisible(int pColumn);

  /** True if the column is sortable. */
  public boolean isColumnSortable(int pColumn);

  /** Returns the column title. */
  public String getColumnTitle(int pColumn);

  /** True if the column has a search field. */
  public boolean isColumnEnabled(int pColumn);

  /** True if the column's search field takes the focus when the table is built. */
  public boolean isColumnFocused(int pColumn);

  /** Returns the column type (11 a checkbox column, 32 a column without search field or header). */
  public byte getColumnType(int pColumn);

  /** Returns the value format of the column's search field. */
  public byte getColumnFormat(int pColumn)
    throws PositionException;

  /** Returns the options of the column's search field. */
  public LabelItem[] getHeaderLabelItems(int pColumn);

  /** Returns the id of the column. */
  public int getColumnId(int pColumn);

  /** Returns the id of the column the rows are first sorted by. */
  public int getSortColumnId();

  /** True if the column is sorted descending at first. */
  public boolean isSortDescending(int pColumn);

  /** Returns the column title color. */
  public Color2 getColumnTitleColor(int pColumn);

  /** Returns the column title style. */
  public byte getColumnTitleStyle(int pColumn);

  /** Returns the column subtitle. */
  public String getColumnSubTitle(int pColumn);

  /** Returns the column subtitle color. */
  public Color2 getColumnSubTitleColor(int pColumn);

  /** Returns the column subtitle style. */
  public byte getColumnSubTitleStyle(int pColumn);

  /** Returns the value format at the given grid coordinates. */
  public byte getValueFormat(int pRow, int pColumn)
    throws PositionException;

  /** Returns the selected row index, -1 if none. */
  public int getSelectedRowIdx();

  /** Clears the row selection. */
  public void clearSelection();

  /** Returns the index of the row in the reply array, -1 if the row cannot be selected. */
  public int getArrayRowIndex(int pRow);

  /** True if the row stays visible while it is selected and filtered out. */
  public boolean isRowRetained(int pRow);

  /** True if a selected row may stay visible while it is filtered out. */
  public boolean isRetainEnabled();
  /** Selects the row with the given index. */
  public void selectRow(int pRow);

  /** True if the row sends an answer of its own when it is selected. */
  public boolean hasRowSelectionAnswer(int pRow);

  /** Returns the event type of the row selection answer. */
  public byte getRowSelectionEventType(int pRow);

  // *** TABLE SCREEN ***
  /** Returns the screen id. */
  public int getScreenId();

  /** Prepares the table model before the table view reads it. */
  public void initTable();

  /** True if a single row is shown for editing instead of the table. */
  public boolean isDetailMode();

  /** Returns the cell to scroll to when the table is created, or null. */
  public IntPair getAnchorCell();

  /** Returns the cell to focus once it has been laid out, or null. */
  public IntPair getPendingFocusCell();

  /** Returns the filter texts to apply when the table is shown, or null. */
  public String[] getInitialFilterTexts();

  /** True if the view can switch between table and row detail. */
  public boolean canSwitchView();

  /** True if the screen has an action button. */
  public boolean hasActionButton();

  /** True if the title bar is shown. */
  public boolean isTitleBarVisible();

  /** Returns the title style of the table options dialog. */
  public Color2 getDialogStyle();

  /** Returns the text style of the table options dialog. */
  public Color2 getMessageStyle();

  /** Returns the button theme of the table options dialog. */
  public Paint2 getDialogTheme();

  /** Returns the text style of the previous and next row navigation. */
  public Color2 getNavigationColor();

  /** Returns the text style of the toast messages. */
  public Color2 getToastStyle();

  /** True if the rows are grouped under headers. */
  public boolean hasGroupHeaders();

  /** Returns the group header of the row, null if it has none. */
  public String getGroupHeader(int pRow);

  /** Returns the text color and style of the row's group header. */
  public Color2 getGroupHeaderImage(int pRow);

  /** Returns the text style of the row's group header. */
  public byte getGroupHeaderStyle(int pRow);

  /** Returns the background color of the row's group header. */
  public int getGroupHeaderId(int pRow);

  /** True if the groups are sorted descending. */
  public boolean isGroupSortDescending();

  /** True if the rows alternate their background colors. */
  public boolean hasAlternatingColors();

  /** True if the row has a background color of its own. */
  public boolean hasRowColor(int pRow);

  /** Returns the row's own background color. */
  public int getRowColor(int pRow);

  /** True if the search is enabled. */
  public boolean isSearchEnabled();

  /** True if the column headers are shown. */
  public boolean isColumnHeaderEnabled();

  /** Returns the screen type of the table (9, 16 compact, 36 or 37 paged). */
  public byte getScreenType();

  /** Returns the width mode of the table's rows. */
  public byte getRowMode();

  /** True if the cells show their labels. */
  public boolean isShowLabels();

  /** Returns the picker step at the given grid coordinates. */
  public int getPickerStep(int pRow, int pColumn)
    throws PositionException;

  /** Returns the stored value of the drop-down option shown at the given grid coordinates. */
  public String resolveDropDownValue(int pRow, int pColumn, String pShownValue);

  /** Returns the field type at the given grid coordinates. */
  public byte getFieldType(int pRow, int pColumn);

  /** Returns the value type at the given grid coordinates. */
  public byte getValueType(int pRow, int pColumn)
    throws PositionException;

  /** Returns the keyboard type at the given grid coordinates. */
  public byte getKeyboardType(int pRow, int pColumn)
    throws PositionException;

  /** Returns the maximum text length at the given grid coordinates. */
  public int getMaxLength(int pRow, int pColumn)
    throws PositionException;

  /** True if the cell at the given grid coordinates changed since its view was built. */
  public boolean isCellDirty(int pRow, int pColumn)
    throws PositionException;

  /** True if the cell at the given grid coordinates is an input field. */
  public boolean isInputCell(int pRow, int pColumn)
    throws PositionException;

  /** Returns the on-change event type at the given grid coordinates. */
  public byte getOnChangeType(int pRow, int pColumn)
    throws PositionException;

  /** Returns the minimum text length at the given grid coordinates. */
  public int getMinLength(int pRow, int pColumn)
    throws PositionException;

}
