package com.bridelin.zenlaro.client.search2;

import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.search.ScreenFilterIndex;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

/**
 * Can be used for showing a list of model rows filtered by search terms, grouped and sorted. Also provides methods
 * for selecting the sort column and for filtering
 */
public final class SearchFilter extends RowNavigator
{
   /**
    * Row index mapping, -1 for group header entries
    */
   public int[] rowIndex;

   /**
    * Header mapping, 1 for group header entries, 0 for rows
    */
   public int[] headerFlags;

   /**
    * Color index mapping
    */
   private int[] colorIds;

   /**
    * Label texts
    */
   public String[] labels;

   /**
    * Group header ids
    */
   public int[] groupIds;

   /**
    * Styles for group headers
    */
   public byte[] styles;

   /**
    * Images for group headers
    */
   public Color2[] images;

   // cache values
   private final boolean groupHeaders;
   /**
    * When true, every row gets an alternating color from computeColor. Otherwise colorIds keeps
    * its default 0.
    */
   private final boolean showAll;

   /**
    * Number of active group header values. The row arrays get this many extra slots for header
    * entries beyond one per visible row.
    */
   private int extraCount = 0;

   /**
    * Lays out header and row entries in sorted order. A header entry is inserted where the group
    * header value changes, and a null group header never gets one.
    */
   public SearchFilter(final DataReader model)
   {
      super(model, new ScreenFilterIndex(model));
      extraCount = searchState.activeValues().size();
      rowIndex = new int[visibleRows.length + extraCount];
      headerFlags = new int[visibleRows.length + extraCount];
      colorIds = new int[visibleRows.length + extraCount];
      labels = new String[visibleRows.length + extraCount];
      groupIds = new int[visibleRows.length + extraCount];
      styles = new byte[visibleRows.length + extraCount];
      images = new Color2[visibleRows.length + extraCount];
      this.groupHeaders = model.hasGroupHeaders();
      this.showAll = model.hasAlternatingColors();

      // build up the row index array
      String lastValue = null;
      int j = 0;
      for (int i = 0; i < visibleRows.length; i++) {
         String value = this.model.getGroupHeader(visibleRows[i]);
         // Headers come only from a change against the previous row, so each group must be
         // contiguous in visibleRows, as rebuild sorts by group header when grouped.
         if (groupHeaders && !StringUtils2.equalsNullSafe(lastValue, value)) {
            if (value != null) {
               rowIndex[j] = -1;
               headerFlags[j] = 1;
               labels[j] = value;
               images[j] = model.getGroupHeaderImage(visibleRows[i]);
               styles[j] = model.getGroupHeaderStyle(visibleRows[i]);
               groupIds[j] = model.getGroupHeaderId(visibleRows[i]);
               j++;
               lastValue = value;
            }
         }
         // Without group headers lastValue stays null, so every row gets a null label. With them,
         // a row's label is its group's header value.
         if (value != null) {
            value = lastValue;
         }
         labels[j] = value;
         images[j] = null;
         styles[j] = 0;
         groupIds[j] = -1;
         rowIndex[j] = visibleRows[i];
         headerFlags[j] = 0;
         if (showAll) {
            // computeColor scans headerFlags backwards from j, so headerFlags[j] must already be
            // set to 0 above.
            colorIds[j] = computeColor(j);
         }
         j++;
         lastValue = value;
      }
   }

   /**
    * this.model is the given filter's model. The model parameter only feeds the new search state
    * and the two cached flags.
    */
   public SearchFilter(final SearchFilter filter, final DataReader model)
   {
      super(filter, new ScreenFilterIndex(model));
      extraCount = searchState.activeValues().size();
      rowIndex = new int[visibleRows.length + extraCount];
      headerFlags = new int[visibleRows.length + extraCount];
      colorIds = new int[visibleRows.length + extraCount];
      labels = new String[visibleRows.length + extraCount];
      groupIds = new int[visibleRows.length + extraCount];
      styles = new byte[visibleRows.length + extraCount];
      images = new Color2[visibleRows.length + extraCount];
      this.groupHeaders = model.hasGroupHeaders();
      this.showAll = model.hasAlternatingColors();

      // build up the row index array
      String lastValue = null;
      int j = 0;
      for (int i = 0; i < visibleRows.length; i++) {
         String value = this.model.getGroupHeader(visibleRows[i]);
         if (groupHeaders && !StringUtils2.equalsNullSafe(lastValue, value)) {
            if (value != null) {
               rowIndex[j] = -1;
               headerFlags[j] = 1;
               labels[j] = value;
               images[j] = this.model.getGroupHeaderImage(visibleRows[i]);
               styles[j] = this.model.getGroupHeaderStyle(visibleRows[i]);
               groupIds[j] = this.model.getGroupHeaderId(visibleRows[i]);
               j++;
               lastValue = value;
            }
         }
         if (value != null) {
            value = lastValue;
         }
         labels[j] = value;
         images[j] = null;
         styles[j] = 0;
         groupIds[j] = -1;
         rowIndex[j] = visibleRows[i];
         headerFlags[j] = 0;
         if (showAll) {
            colorIds[j] = computeColor(j);
         }
         j++;
         lastValue = value;
      }
   }

   /**
    * Finds the nearest header at or before j. When that header sits at an even position, rows are
    * renumbered from it, so the first row after it is even. For example, a header at 2 makes j = 3
    * become 0, giving the even color. A header at 1 leaves j unchanged, and with no header j is
    * used as is.
    */
   private int computeColor(int j)
   {
      int start = j;
      while ((start >= 0) && (headerFlags[start] != 1)) {
         start--;
      }
      if (start < 0) {
         start = -1;
      }
      j = (j > 0) && (start >= 0) && ((start % 2) == 0) ? j - start - 1 : j;
      return (j % 2) == 0 ? model.getColorScheme().getBackgroundColor() : model.getColorScheme().getLightGray();
   }

   /** The background color of a selected row. */
   public final int getSelectionColor()
   {
      return model.getColorScheme().getSelectedBackgroundColor();
   }

   public final int getRowCount()
   {
      // rowCount is kept by the search state and recounted by applyFilter, plus the active header
      // slots.
      return searchState.rowCount + extraCount;
   }

   /**
    * Returns the position of the given model row in the row index mapping.
    *
    * @param pos the model row to look up
    * @return the position that was found, or -1 if none found
    */
   public final int indexOf(final int pos)
   {
      // Returns the first match. Since headers hold -1, indexOf(-1) finds the first header.
      int result = -1;
      for (int i = 0; i < rowIndex.length; i++) {
         if (rowIndex[i] == pos) {
            result = i;
            break;
         }
      }
      return result;
   }

   /**
    * Filters the rows by the given search terms and rebuilds the row mapping.
    *
    * @param values the search terms, one per column
    * @param labels the cell values to match, per row and column
    * @param alternatives the alternative cell values to match, per row and column
    */
   public final void applyFilter(final String[] values, final String[][] labels, final String[][] alternatives)
   {
      // With search disabled nothing is filtered, but the row layout is still rebuilt from the
      // current rowIndices.
      final ScreenFilterIndex state = this.searchState;
      if (state.searchEnabled) {
         // check whether any search term was entered
         boolean hasTerms = false;
         for (int i = 0; i < values.length; i++) {
            if (!StringUtils2.isEmpty(values[i])) {
               hasTerms = true;
               break;
            }
         }
         // No non-empty term clears the filter instead of matching every row.
         if (!hasTerms) {
            state.reset();
         }
         else {
            state.dirty = true;
            state.uniqueValues.clear();
            // The caller's array is kept by reference, not copied.
            state.values = values;
            final int rows = state.screen.getRowCount();
            for (int row = 0; row < rows; row++) {
               state.selected[row] = true;
               for (int column = 0; column < values.length; column++) {
                  // A row stays selected only if every column matches. The first failing column
                  // ends the check. labels and alternatives must cover every model row and
                  // values.length columns.
                  try {
                     String value = labels[row][column];
                     String alternative = alternatives[row][column];
                     state.selected[row] = state.selected[row]
                           && matches(state, column, values[column], value, alternative);
                     if (!state.selected[row]) {
                        break;
                     }
                  } catch (PositionException e) {
                     // the cell is skipped
                  }
               }
               // the selected row is either kept visible or deselected when filtered out
               if (state.screen.getSelectedRowIdx() == row && !state.selected[row]) {
                  // The selected row stays visible only when both the row is retained and
                  // retaining is enabled.
                  if (state.screen.isRowRetained(row) && state.screen.isRetainEnabled()) {
                     state.selected[row] = true;
                  }
                  else {
                     state.screen.clearSelection();
                  }
               }
            }
            // Counting first sizes rowIndices exactly. It is filled in ascending model row order,
            // and rebuildRows puts it back into sorted order.
            state.rowCount = 0;
            for (int row = 0; row < state.selected.length; row++) {
               if (state.selected[row]) {
                  state.rowCount++;
               }
            }
            state.rowIndices = new int[state.rowCount];
            int index = 0;
            for (int row = 0; row < state.selected.length; row++) {
               if (state.selected[row]) {
                  state.rowIndices[index++] = row;
                  if (state.collectValues) {
                     state.addValue(row);
                  }
               }
            }
         }
      }
      rebuildRows(searchState.rowIndices);
   }

   /**
    * Checks whether a cell matches the given search term.
    *
    * @param state the search state holding the text condition
    * @param column the column of the cell
    * @param term the search term of the column
    * @param value the cell value
    * @param alternative the alternative cell value
    * @return true if the cell matches the search term
    */
   private static boolean matches(final ScreenFilterIndex state, final int column, final String term, String value,
                                  String alternative) throws PositionException
   {
      byte type = state.screen.getColumnType(column);
      // An empty term matches any cell.
      if (StringUtils2.isEmpty(term)) {
         return true;
      }
      if (value == null && alternative == null) {
         return StringUtils2.equalsNullSafe(term, value) || StringUtils2.equalsNullSafe(term, alternative);
      }
      if (type == 11) {
         // checkbox column
         if (term.equals("CODE_CHKBOX_NOFILTER")) {
            return true;
         }
         if (term.equals("CODE_CHKBOX_UNSELECTED")) {
            // Anything other than exactly "X", including null, counts as unselected.
            return !StringUtils2.equalsNullSafe("X", value);
         }
         if (term.equals(ScreenFilterIndex.checkedMarker)) {
            return StringUtils2.equalsNullSafe("X", value);
         }
         return false;
      }
      // Only the term is trimmed. Padding in cell values still counts for starts-with, ends-with
      // and equality.
      String text = term.trim();
      if (value == null) {
         value = "";
      }
      if (alternative == null) {
         alternative = "";
      }
      if (!state.caseSensitive) {
         text = text.toLowerCase();
         value = value.toLowerCase();
         alternative = alternative.toLowerCase();
      }
      switch (state.textCondition) {
         // -1 and 0 both mean contains.
         case -1:
         case 0:
            return value.indexOf(text) != -1 || alternative.indexOf(text) != -1;
         case 1:
            return value.startsWith(text) || alternative.startsWith(text);
         case 2:
            return value.endsWith(text) || alternative.endsWith(text);
         case 3:
            return StringUtils2.equalsNullSafe(value, text) || StringUtils2.equalsNullSafe(alternative, text);
         default:
            // This is not a PositionException, so it is not caught in applyFilter and ends the
            // filtering midway.
            throw new RuntimeException("Movelet Screen Search Helper: unknown or invalid text condition type: "
                  + (int) state.textCondition);
      }
   }

   public final String[] getSearchTerms()
   {
      return searchState.values;
   }

   @Override
   public final void select(final int model, final String[][] values, boolean useValues)
   {
      // Re-sorting moves rows between groups, so the header and row layout has to be rebuilt after
      // it.
      super.select(model, values, useValues);
      rebuildRows(searchState.rowIndices);
   }

   @Override
   public final boolean hasPreviousVisible(final int row)
   {
      return super.hasPreviousVisible(row);
   }

   @Override
   public final boolean hasNextVisible(final int row)
   {
      return super.hasNextVisible(row);
   }

   /**
    * For every row in sorted order, emits a header when the group changes and its value is a key
    * of the active group headers. It then places the row only if it is among indices, which costs
    * rows times matches.
    */
   private void rebuildRows(final int[] indices)
   {
      extraCount = searchState.activeValues().size();
      rowIndex = new int[indices.length + extraCount];
      headerFlags = new int[indices.length + extraCount];
      colorIds = new int[indices.length + extraCount];
      labels = new String[indices.length + extraCount];
      groupIds = new int[visibleRows.length + extraCount];
      styles = new byte[visibleRows.length + extraCount];
      images = new Color2[visibleRows.length + extraCount];
      Hashtable activeGroupHeaders = searchState.activeValues();

      // build up the row index array
      String lastValue = null;
      int j = 0;
      for (int i = 0; i < visibleRows.length; i++) {
         String value = model.getGroupHeader(visibleRows[i]);
         if (!StringUtils2.equalsNullSafe(lastValue, value) && value != null
               && activeGroupHeaders.containsKey(value)) {
            rowIndex[j] = -1;
            headerFlags[j] = 1;
            labels[j] = value;
            images[j] = model.getGroupHeaderImage(visibleRows[i]);
            styles[j] = model.getGroupHeaderStyle(visibleRows[i]);
            groupIds[j] = model.getGroupHeaderId(visibleRows[i]);
            j++;
         }
         else {
            // A row whose group is unchanged or not active keeps the label of the previous group.
            value = lastValue;
         }
         for (int k = 0; k < indices.length; k++) {
            if (indices[k] == visibleRows[i]) {
               labels[j] = value;
               images[j] = null;
               styles[j] = 0;
               groupIds[j] = -1;
               rowIndex[j] = indices[k];
               headerFlags[j] = 0;
               if (showAll) {
                  colorIds[j] = computeColor(j);
               }
               j++;
            }
         }
         lastValue = value;
      }
   }

   /**
    * Returns <code>true</code> if the given position is a row, not a group header, that has a background color
    *
    * @param pos the position to check
    * @return <code>true</code> if the given position is a row that has a background color
    */
   public final boolean isVisible(final int pos)
   {
      // Header positions are never visible. A row is visible when alternating colors are on or the
      // row has its own color.
      return (rowIndex[pos] != -1) && (showAll || model.hasRowColor(rowIndex[pos]));
   }

   /**
    * Returns the color palette index to use for rendering at the given row
    *
    * @param pos the row index to get the color palette index for
    * @return the color palette index to use for rendering at the given row
    */
   public final int getColorId(final int pos)
   {
      // A row's own color wins over the alternating color. Without alternating colors, colorIds is
      // 0.
      return model.hasRowColor(rowIndex[pos]) ? model.getRowColor(rowIndex[pos]) : colorIds[pos];
   }

   public final int getPaletteSize()
   {
      return model.getColorScheme().getBaseColor();
   }

   public final boolean isHeader(final int pos)
   {
      return headerFlags[pos] == 1;
   }
}
