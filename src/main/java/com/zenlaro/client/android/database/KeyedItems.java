/*
 * Holds a fixed key and value plus a string list that is created on the first addItem call, so
 * items stays null until then.
 */
package com.zenlaro.client.android.database;

import java.util.ArrayList;
import java.util.List;

public final class KeyedItems {
    final String key, value;

    List<String> items;

    public KeyedItems(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void addItem(String item) {
        if (items == null)
            items = new ArrayList<>();

        items.add(item);
    }
}
