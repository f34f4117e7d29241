/*
 * Holds per-screen paging state on top of ScreenState: a queue, three page tables, a page-url
 * array, a pending index, a current index and several status booleans. reset returns every field
 * to the constructor's defaults. hasContent reports whether anything differs from that default
 * state.
 */
package com.bridelin.zenlaro.client.cache.state;

import com.bridelin.zenlaro.client.screen.index.ScreenState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Internal screen state.
 */
public final class SessionState extends ScreenState {
    public boolean enabled;
    public Vector queue;

    public int pendingIndex;
    public int currentIndex;
    public boolean hasPage;
    public boolean needsRefresh;
    public boolean dirty;
    public boolean modified;
    public boolean invalidated;
    public String[] pageUrls;
    /**
     * The tables are final, so reset clears them in place instead of replacing them, and outside
     * references to them stay valid.
     */
    public final Hashtable pagesByName;
    public final Hashtable pagesById;
    public final Hashtable pendingPages;

    public SessionState(int id, byte type2) {
        super(id, type2);
        this.pageUrls = null;
        this.enabled = false;
        this.pagesByName = new Hashtable();
        this.pagesById = new Hashtable();
        this.pendingPages = new Hashtable();
        this.queue = new Vector();
        // A value of -1 in either index means no position.
        this.pendingIndex = this.currentIndex = -1;
        this.needsRefresh = this.hasPage = false;
        this.dirty = false;
        this.modified = false;
        this.invalidated = false;
    }

    @Override
    public final void reset() {
        super.reset();
        this.pagesByName.clear();
        this.pagesById.clear();
        this.pendingPages.clear();
        this.queue.clear();
        this.pendingIndex = this.currentIndex = -1;
        this.hasPage = this.needsRefresh = false;
        this.dirty = false;
        this.pageUrls = null;
        this.modified = false;
        this.invalidated = false;
        this.enabled = false;
    }

    @Override
    public final boolean hasTarget() {
        return this.pageUrls != null;
    }

    public final boolean hasItems() {
        return this.hasPage && this.currentIndex >= 0;
    }

    public final void markRefresh() {
        this.hasPage = false;
        this.needsRefresh = true;
    }

    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
        // A real current index cancels any pending one, while a negative index leaves the pending
        // index as it was. For example, with pendingIndex 3, setCurrentIndex(2) sets pendingIndex
        // to -1, whereas setCurrentIndex(-1) keeps it at 3.
        if (index >= 0) {
            this.pendingIndex = -1;
        }
    }

    @Override
    public final boolean hasContent() {
        // True when any listed field differs from its reset value or the base class has content. A
        // freshly built or reset state therefore answers only what super.hasContent answers; the
        // three page tables are not consulted.
        return this.queue.size() > 0 || this.hasTarget() || super.hasContent()
                || this.enabled || this.modified || this.invalidated || this.dirty
                || this.pendingIndex >= 0
                || this.currentIndex >= 0 || hasItems() || this.needsRefresh;
    }

    /**
     * Returns the values of the table in the order of its key enumeration.
     */
    public static String[] valuesOf(Hashtable hashtable) {
        // Keys and values are cast to String, so a table holding other types throws
        // ClassCastException. An empty table yields an empty array.
        String[] result = new String[hashtable.size()];
        Enumeration enumeration = hashtable.keys();
        int index = 0;
        while (enumeration.hasMoreElements()) {
            result[index] = (String) hashtable
                    .get((String) enumeration.nextElement());
            ++index;
        }
        return result;
    }
}
