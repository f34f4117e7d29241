/*
 * Adds callbacks for a selection being set, removed, changed or cleared; set and change also carry
 * a boolean.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface SelectionListener extends BaseListener
{
    void onSelectionSet(int selection, boolean oldValue);

    void onSelectionRemoved(int deselection);

    void onSelectionChanged(int selection, boolean oldValue);

    void onSelectionCleared();
}
