/*
 * Callback that receives the index of the column a header asks to sort by.
 */
package com.zenlaro.client.android.ui.table;

public interface SortListener {

    void onSort(int column);

}
