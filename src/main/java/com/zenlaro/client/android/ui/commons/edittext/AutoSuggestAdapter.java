/*
 * Supplies suggestion strings to a dropdown and draws each one as a single text row. Three lists
 * work together. items is the list the base ArrayAdapter shows and changes. allItems is a copy
 * taken once at construction, and AutoSuggestFilter always searches it. filteredItems holds the
 * latest filter result. After each filter pass the filter clears the shown list, refills it
 * through addItems and calls onResultsChanged, which subclasses override to react to the new
 * result.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.List;

public class AutoSuggestAdapter extends ArrayAdapter {

    private final byte sourceType = 1;

    private int itemLayout;

    private Context context;

    /**
     * Passed to the base adapter, so the filter's clear and add calls change this same list, and
     * getView, getItem and getCount read it.
     */
    List<String> items;

    /**
     * Copied from items once, so later clears and adds on items never reach it and every filter
     * pass starts from the full set.
     */
    List<String> allItems;

    List<String> filteredItems;

    /**
     * 0 means case-insensitive substring matching; any other value means case-insensitive prefix
     * matching.
     */
    byte matchMode;

    private byte paddingLevel;

    Filter filter = new AutoSuggestFilter(this);

    public AutoSuggestAdapter(Context context, List<String> items, byte matchMode, byte paddingLevel) {
        super(context, android.R.layout.simple_list_item_1, 0, items);
        this.context = context;
        this.itemLayout = android.R.layout.simple_list_item_1;
        this.items = items;
        this.matchMode = matchMode;
        this.allItems = new ArrayList<String>(items);
        this.filteredItems = new ArrayList<String>();
        this.paddingLevel = paddingLevel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled row is reused as is; a new row is inflated only when none is given.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayout, parent, false);
        }

        String textSug = items.get(position);

        if (textSug != null && view instanceof TextView) {
            TextView textViewItem = (TextView) view;
            // The description carries the position, e.g. "item3" for the fourth row.
            textViewItem.setContentDescription("item" + position);
            textViewItem.setText(textSug);
            ViewStyler.setVerticalPadding(textViewItem, paddingLevel);
        }

        // The background is set on every call, so recycled rows get it again as well.
        ViewUtils.setBackground(view,
                ViewStyleFactory.createTintedStateDrawable(Color.TRANSPARENT, 0xffd4d4d4, true));

        return view;
    }

    /**
     * Counts items with the same rule AutoSuggestFilter uses to keep them, without changing any
     * list. A blank term counts every item. For example, the term "ab" over "Cab", "abc" and "x"
     * gives 2 in mode 0 and 1 in any other mode.
     */
    public static int countMatches(String searchTerm, List<String> items, byte matchMode) {
        int counter = 0;
        if (StringUtils2.isBlank(searchTerm)) {
            counter = items.size();
        } else {
            for (String item : items) {
                if (matchMode == 0) {
                    if (item.toLowerCase().contains(searchTerm.toLowerCase())) {
                        counter++;
                    }
                } else {
                    if (item.toLowerCase().startsWith(searchTerm.toLowerCase())) {
                        counter++;
                    }
                }
            }
        }
        return counter;
    }


    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int index) {
        String obj = items.get(index);
        if (null != obj) {
            return obj;
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called by the filter after each publish with the latest result; it does nothing here.
     */
    public void onResultsChanged(List<String> filteredItems) {
    }

    /**
     * From API 11 the items are added in one addAll call. Older devices add them one at a time
     * with change notification turned off, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    final void addItems(List<String> items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.addAll(items);
        else {
            setNotifyOnChange(false);
            for (String entry : items) {
                add(entry);
            }
        }
    }

}
