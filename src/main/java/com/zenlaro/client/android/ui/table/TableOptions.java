/*
 * Pair of mutable table display flags, for search fields and column headers, that the options
 * dialog edits in place.
 */
package com.zenlaro.client.android.ui.table;

public final class TableOptions {
  public boolean searchFieldsVisible;
  public boolean columnHeadersVisible;

  public TableOptions(boolean searchFieldsVisible, boolean columnHeadersVisible) {
    this.searchFieldsVisible = searchFieldsVisible;
    this.columnHeadersVisible = columnHeadersVisible;
  }
}
