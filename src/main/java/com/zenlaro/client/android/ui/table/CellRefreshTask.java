/*
 * Runnable that, when run, reports the stored grid cell's row and column to the table's event
 * listener as a cell selection.
 */
package com.zenlaro.client.android.ui.table;

final class CellRefreshTask implements Runnable {
  final TableListView table;
  final GridPoint cell;

  CellRefreshTask(TableListView table, final GridPoint cell) {
    this.table = table;
    this.cell = cell;
  }

  @Override
  public final void run() {
    table.eventListener.onCellSelected(cell.row, cell.column);
  }
}
