/*
 * Splits entries into a head of non-injected entries with a payload, capped by hintColumn0Width,
 * and a tail of the rest, both in input order.
 */
package com.bridelin.zenlaro.client.g.form;

import java.util.Vector;

public final class ItemPartition {
    public final AnswerItem[] head, tail;
    public ItemPartition(AnswerItem[] items, byte hintCount, int hintColumn0Width, byte minimumHint) {
        Vector w = new Vector(), s = new Vector();
        
        // hintColumn0Width limits the number of items that go into the head
        if (minimumHint < 2) {
            // With minimumHint below 2 the cap shrinks: hintCount 2, more than one item and a
            // positive cap give 0, sending everything to tail; otherwise a cap above 1 is cut to
            // 1.
            if (hintCount == 2 && items != null && items.length > 1 && hintColumn0Width > 0) {
                hintColumn0Width = 0;
            } else if (hintColumn0Width > 1) {
                hintColumn0Width = 1;
            }
        }
        
        AnswerItem item;
        if (items != null) for (int i = 0; i < items.length; ++i) {
            item = items[i];
            // An injected entry passing this test goes into neither array; one with a null payload
            // or past the cap goes to tail.
            if (item.payload != null && w.size() < hintColumn0Width) {
                // injected items are left out of both parts
                if (!item.injected) w.add(item);
            } else {
                s.add(item);
            }
        }
        
        this.head = AnswerItem.toItemArray(w);
        this.tail = AnswerItem.toItemArray(s);
    }
    public final boolean hasRemaining() {
        return this.tail.length > 0;
    }
}
