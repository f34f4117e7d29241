/*
 * Runnable that removes the field label stored under the key for the cell's row and column, and
 * reports the cell's index, span and text as changed. It then empties the table's pending value
 * changes.
 */
package com.zenlaro.client.android.ui.table;

final class ValueResetTask implements Runnable {
  final TableListView table;
  final int row;
  final int column;
  final ColumnInfo cell;

  ValueResetTask(TableListView table, int row, int column, ColumnInfo cell) {
    this.table = table;
    this.row = row;
    this.column = column;
    this.cell = cell;
  }

  @Override
  public final void run() {
    table.fieldLabels.remove(TableUtil.makeKey(row, column));
    table.eventListener.onCellChanged(cell.index, cell.span, cell.text);
    table.pendingValueChanges.clear();
  }
}
