/*
 * Filters the adapter's full list against the typed text and replaces the shown list with the
 * result. Per the Filter contract, performFiltering runs on a worker thread and builds a new list
 * from allItems. publishResults then runs on the UI thread, refills the adapter and calls
 * onResultsChanged. A null or blank constraint keeps every item.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.util.Log;
import android.widget.Filter;

import com.bridelin.util.StringUtils2;

import java.util.ArrayList;

final class AutoSuggestFilter extends Filter {

    final AutoSuggestAdapter adapter;

    AutoSuggestFilter(AutoSuggestAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        String str = (String) resultValue;
        return str;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        adapter.filteredItems.clear();
        ArrayList<String> filterItems = new ArrayList<>();
        // Uses the adapter's match mode: 0 keeps items containing the text, and any other mode
        // keeps items starting with it, ignoring case either way.
        if (constraint != null && !StringUtils2.isBlank(constraint.toString())) {
            for (String initString : adapter.allItems) {
                if (adapter.matchMode == 0) {
                    if (initString.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterItems.add(initString);
                    }
                } else {
                    if (initString.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filterItems.add(initString);
                    }
                }
            }
        } else {
            for (String item : adapter.allItems) {
                filterItems.add(item);
            }
        }
        filterResults.values = filterItems;
        filterResults.count = filterItems.size();
        // The adapter's field now points at this new list, which publishResults hands to
        // onResultsChanged; the clear above acted on the previous list.
        adapter.filteredItems = filterItems;
        return filterResults;
    }

    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence contains, FilterResults filterResult) {
        if (null == filterResult) {
            return;
        }
        try {
            // An empty result leaves the shown suggestions as they were, but onResultsChanged
            // still receives the empty list.
            if (filterResult != null && filterResult.count > 0) {
                // Copies the result before clear and addItems change the adapter's list.
                ArrayList<String> tempStrings = new ArrayList<>((ArrayList<String>) filterResult.values);
                adapter.clear();
                adapter.addItems(tempStrings);
                adapter.notifyDataSetChanged();
            }
            adapter.onResultsChanged(adapter.filteredItems);
        } catch (Exception e) {
            Log.e("AutoSuggestAdapter", " Exception: " + e.toString());
        }
    }
}
