/*
 * Runnable that removes the table's field label stored under the key built from the given row and
 * column. It then reports the cell's index, span and text to the table's event listener as a cell
 * change.
 */
package com.zenlaro.client.android.ui.table;

final class InvalidValueRemovalTask implements Runnable {
  final TableListView table;
  final String value;
  final int row;
  final int column;
  final ColumnInfo cell;

  InvalidValueRemovalTask(TableListView table, String value, int row, int column, ColumnInfo cell) {
    this.table = table;
    this.value = value;
    this.row = row;
    this.column = column;
    this.cell = cell;
  }

  @Override
  public final void run() {
    new StringBuilder("remove value from invalidScreenValues: ").append(value);
    table.fieldLabels.remove(TableUtil.makeKey(row, column));
    table.eventListener.onCellChanged(cell.index, cell.span, cell.text);
  }
}
