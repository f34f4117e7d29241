package com.bridelin.zenlaro.client.search2;

import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.search.ScreenFilterIndex;

/**
 * Abstraction of navigating between rows of a model, depending on the sort column and the direction.
 * Also manages the active model column, i.e the one column that is used for sorting.
 */
public class RowNavigator
{
   /**
    * Model for looking up further information about cells
    */
   protected final DataReader model;

   /**
    * This array shows which model column is used for sorting
    */
   protected final boolean[] active;

   /**
    * This array contains the information how to sort each model column, true for ascending, false for descending
    */
   protected final boolean[] enabled;

   /**
    * This array contains the model rows in sorted order
    */
   protected final int[] visibleRows;

   /**
    * Reference to the search state object maintaining the information
    */
   protected final ScreenFilterIndex searchState;

   /**
    * Reads the initial sort state from the model. If no column id equals the configured sort
    * column id, no column is active and rebuild falls back to group header order or plain model
    * order.
    */
   public RowNavigator(final DataReader model, final ScreenFilterIndex searchState)
   {
      final int columns = model.getColumnCount();
      this.model = model;
      this.active = new boolean[columns];
      this.enabled = new boolean[columns];
      this.visibleRows = new int[this.model.getRowCount()];
      this.searchState = searchState;
      for (int i = 0; i < columns; i++) {
         // set the currently configured sort column as active
         active[i] = model.getSortColumnId() == model.getColumnId(i);
         // sort ascending unless the column is configured as sorted descending
         enabled[i] = !model.isSortDescending(i);
      }
      rebuild(null, false);
   }

   /**
    * Shares the active and enabled arrays with the given navigator, so a later select on either
    * one changes the sort column and direction seen by both. Only visibleRows is separate.
    */
   public RowNavigator(final RowNavigator filter, final ScreenFilterIndex searchState)
   {
      this.model = filter.model;
      this.active = filter.active;
      this.enabled = filter.enabled;
      this.visibleRows = new int[model.getRowCount()];
      this.searchState = searchState;
      rebuild(null, false);
   }

   /**
    * Rebuilds the sorted order of the rows.
    *
    * @param values the values to use for sorting instead of the ones directly in the model
    * @param useValues true to use the given values, false to read the values from the model
    */
   private void rebuild(final String[][] values, boolean useValues)
   {
      // The first active column is the sort column. The constructor can mark several columns
      // active if column ids repeat; select always leaves exactly one.
      int column = 0;
      for (column = 0; column < active.length; column++) {
         if (active[column]) {
            break;
         }
      }
      // -1 means no sort column.
      if (column == active.length) {
         column = -1;
      }
      if (column != -1) {
         IndexedValue[] entries = new IndexedValue[model.getRowCount()];
         // The group direction is passed inverted, as ascending, so descending groups come through
         // as false.
         boolean major = model.isGroupSortDescending();
         boolean grouped = model.hasGroupHeaders();
         for (int row = 0; row < model.getRowCount(); row++) {
            try {
               byte type = model.getCellType(row, column);
               // With useValues the caller's array must cover every model row and this column.
               // Otherwise values is never read and may be null, as both constructors pass it.
               String value = (useValues) ? values[row][column] : model.getValue(row, column);
               if (grouped) {
                  entries[row] =
                        createEntry(row, value, enabled[column], type, model.getGroupHeader(row), !major);
               }
               else {
                  entries[row] = createPlainEntry(row, value, enabled[column], type);
               }
            } catch (PositionException e) {
               if (grouped) {
                  entries[row] = createEntry(row, null, enabled[column], (byte) 0, model.getGroupHeader(row), !major);
               }
               else {
                  entries[row] = createPlainEntry(row, null, enabled[column], (byte) 0);
               }
            }
         }
         QuickSorter.sort(entries);
         for (int i = 0; i < entries.length; i++) {
            // A null slot keeps its own position, so visibleRows still receives a value for every
            // index.
            visibleRows[i] = (entries[i] != null) ? entries[i].index : i;
         }
      }
      else if (model.hasGroupHeaders()) {
         // Without a sort column, grouped rows are ordered by their group header alone, using the
         // group direction for both keys.
         IndexedValue[] entries = new IndexedValue[model.getRowCount()];
         boolean major = model.isGroupSortDescending();
         for (int row = 0; row < model.getRowCount(); row++) {
            String groupHeader = model.getGroupHeader(row);
            entries[row] = createEntry(row, groupHeader, !major, (byte) 0, groupHeader, !major);
         }
         QuickSorter.sort(entries);
         for (int i = 0; i < entries.length; i++) {
            visibleRows[i] = (entries[i] != null) ? entries[i].index : i;
         }
      }
      else {
         // Without a sort column or grouping, rows stay in model order.
         for (int i = 0; i < model.getRowCount(); i++) {
            visibleRows[i] = i;
         }
      }
   }

   /**
    * Creates an <code>IndexedValue</code> with specified parameters
    *
    * @param index the index to set
    * @param value the value of this value
    * @param asc true for ascending, false for descending
    * @param type the column type
    * @param groupHeader the group header value to set
    * @param groupAsc true for ascending, false for descending
    * @return an <code>IndexedValue</code> with these values as set parameters
    */
   private static IndexedValue createEntry(int index, String value, boolean asc, byte type, String groupHeader, boolean groupAsc) {
      return new IndexedValue(index, value, asc, type, true, groupHeader, groupAsc);
   }

   /**
    * Creates an <code>IndexedValue</code> with specified parameters
    *
    * @param index the index to set
    * @param value the value of this value
    * @param asc true for ascending, false for descending
    * @param type the column type
    * @return an <code>IndexedValue</code> with these values as set parameters
    */
   private static IndexedValue createPlainEntry(int index, String value, boolean asc, byte type) {
      // Plain entries carry no group header and an ascending group direction.
      return new IndexedValue(index, value, asc, type, false, null, true);
   }

   /**
    * Returns true if the specified model column is currently active for sorting
    *
    * @param model the model column to check
    * @return true if the specified model column is currently active for sorting, false otherwise
    */
   public final boolean isActive(final int model)
   {
      // Here model is a column index, from 0 to getColumnCount() - 1.
      return active[model];
   }

   /**
    * Marks a column to be activated for sorting
    *
    * @param model the model column to activate for sorting
    * @param values the values to use for sorting instead of the ones directly in the model
    */
   public void select(final int model, final String[][] values, boolean useValues)
   {
      // select this on, invert or cycle the sorting direction
      for (int i = 0; i < active.length; i++) {
         // The chosen column flips its direction on every call, even if it was inactive. Selecting
         // an ascending column twice gives descending, then ascending. Other columns are
         // deactivated but keep their own direction flag.
         if (i == model) {
            active[i] = true;
            enabled[i] = !enabled[i];
         }
         else {
            active[i] = false;
         }
      }
      // The new order is rebuilt at once, so visibleRows always matches the active column.
      rebuild(values, useValues);
   }

   /**
    * Returns sort information for the specified model column
    *
    * @param model the model column to check
    * @return true if the specified model column is sorted ascending, false if descending
    */
   public final boolean isEnabled(final int model)
   {
      return enabled[model];
   }

   /**
    * Returns the next visible row of the given row, or the row itself if already at the end
    * @param row the row to start from
    * @return the next visible row of the given row, or the row itself if already at the end
    */
   public final int nextVisible(final int row)
   {
      // Linear search for the row in sorted order. A row that is not found is returned unchanged.
      // The start row itself need not be selected, but rows skipped on the way must be unselected
      // in searchState. For example, with visibleRows {4, 1, 7, 2} and selected[7] false,
      // nextVisible(1) returns 2.
      int result = row;
      for (int i = 0; i < visibleRows.length; i++) {
         if (visibleRows[i] == row) {
            // searchState.selected must have an entry for every model row index held in
            // visibleRows.
            while ((i < visibleRows.length - 1) && !searchState.selected[visibleRows[i + 1]]) {
               i++;
            }
            // If every later row is unselected, i stops at the last position and the start row is
            // returned.
            if (i < visibleRows.length - 1) {
               result = visibleRows[++i];
            }
            break;
         }
      }
      return result;
   }

   /**
    * Returns the previous visible row of the given row, or the row itself if already at the beginning
    * @param row the row to start from
    * @return the previous visible row of the given row, or the row itself if already at the beginning
    */
   public final int previousVisible(final int row)
   {
      // Mirror of nextVisible, walking towards the start of the sorted order and skipping
      // unselected rows.
      int result = row;
      for (int i = 0; i < visibleRows.length; i++) {
         if (visibleRows[i] == row) {
            while ((i > 0) && !searchState.selected[visibleRows[i - 1]]) {
               i--;
            }
            if (i > 0) {
               result = visibleRows[--i];
            }
            break;
         }
      }
      return result;
   }

   /**
    * Returns true if the given row does have a next visible row
    * @param row the row to start from
    * @return true if the given row does have a next visible row
    */
   public boolean hasNextVisible(final int row)
   {
      // Relies on nextVisible returning the row itself when nothing selected follows.
      return nextVisible(row) != row;
   }

   /**
    * Returns true if the given row does have a previous visible row
    * @param row the row to start from
    * @return true if the given row does have a previous visible row
    */
   public boolean hasPreviousVisible(final int row)
   {
      return previousVisible(row) != row;
   }
}
