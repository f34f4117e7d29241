/*
 * Builds a tree of categories from per-level name arrays and files movelet ids at the deepest node
 * each path reaches. The root has level 0 and an empty name. A node at level n holds children
 * keyed by the name at index n of the path. update creates or refreshes nodes by timestamp,
 * addLeaf removes an id and prunes nodes left empty, and the query methods read leaf ids, counts
 * and children filtered by type.
 */
package com.bridelin.zenlaro.client.b.c.listing;

import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HierarchicalCategoryState {
    final String categoryName;
    private final int categoryLevel;
    private final HierarchicalCategoryState parent;
    public byte flags;
    /**
     * Last update timestamp for this node's attributes; update only overwrites the attributes when
     * an incoming timestamp is at least this value.
     */
    long timestamp;
    private final Hashtable children;
    /**
     * Ids of movelets filed here that are not extra-enabled; each has a matching mode entry in
     * idLevels.
     */
    final Vector leafIds;
    /**
     * Ids of extra-enabled movelets; they get no idLevels entry and countAll does not count them.
     */
    final Vector hiddenIds;
    final Hashtable idLevels;
    private byte categoryType;
    String displayName;
    String subtextName;
    String iconName;
    Short hotkeyName;

    private HierarchicalCategoryState(String categoryName, String displayName, String subtextName, byte flags, HierarchicalCategoryState parent, long timestamp, int categoryLevel, byte categoryType, String iconName, Short hotkeyName) {
        this.children = new Hashtable();
        this.leafIds = new Vector();
        this.hiddenIds = new Vector();
        this.idLevels = new Hashtable();
        this.timestamp = -32768;
        this.parent = parent;
        this.categoryName = categoryName;
        this.displayName = displayName;
        this.subtextName = subtextName;
        this.flags = flags;
        this.timestamp = timestamp;
        this.categoryLevel = categoryLevel;
        this.categoryType = categoryType;
        this.iconName = iconName;
        this.hotkeyName = hotkeyName;
    }

    public HierarchicalCategoryState() {
        this("", null, null, (byte) 0, null, 0, 0, (byte) 0, null, null);
    }

    /** Walks down the category path, creating or refreshing nodes, and registers the movelet at the deepest node. */
    public final void update(String[] categoryNames, String[] displayNames, String[] subtexts, byte[] flagValues, byte[] categoryTypes, byte[] hotkeys, String[] icons, Movelet movelet, long timestamp) {
        HierarchicalCategoryState current = this;
        // Every parallel array is indexed by the current level, so each must be at least as long
        // as categoryNames. For {"A","B"}, the walk goes root to A (level 1) to B (level 2), and
        // the movelet is filed at B.
        while (current.categoryLevel < categoryNames.length) {
            String name = categoryNames[current.categoryLevel];
            // A blank name ends the walk early, so {"A",""} files the movelet at A.
            if (!StringUtils2.isBlank(name)) {
                HierarchicalCategoryState child = current.getChild(name);
                if (child == null) {
                    String display = displayNames[current.categoryLevel];
                    String subtext = subtexts[current.categoryLevel];
                    byte flagValue = flagValues[current.categoryLevel];
                    byte type = categoryTypes[current.categoryLevel];
                    String icon = icons[current.categoryLevel];
                    Short hotkey = new Short((short) hotkeys[current.categoryLevel]);
                    int level = current.categoryLevel + 1;
                    HierarchicalCategoryState created = new HierarchicalCategoryState(name, display, subtext, flagValue, current, timestamp, level, type, icon, hotkey);
                    current.children.put(name, created);
                    current = created;
                } else if (timestamp >= child.timestamp) {
                    child.displayName = displayNames[current.categoryLevel];
                    child.timestamp = timestamp;
                    child.flags = flagValues[current.categoryLevel];
                    child.categoryType = categoryTypes[current.categoryLevel];
                    child.iconName = icons[current.categoryLevel];
                    child.hotkeyName = new Short((short) hotkeys[current.categoryLevel]);
                    if (!StringUtils2.isBlank(subtexts[current.categoryLevel])) {
                        child.subtextName = subtexts[current.categoryLevel];
                        current = child;
                    } else {
                        current = child;
                    }
                } else if (StringUtils2.isBlank(child.subtextName) && !StringUtils2.isBlank(subtexts[current.categoryLevel])) {
                    child.subtextName = subtexts[current.categoryLevel];
                    current = child;
                } else {
                    current = child;
                }
            } else {
                break;
            }
        }
        Integer id = new Integer(movelet.muid);
        // Duplicate ids are ignored in both lists, so repeated updates for the same movelet do not
        // add it twice.
        if (movelet.isExtraEnabled()) {
            if (!current.hiddenIds.contains(id)) {
                current.hiddenIds.addElement(id);
                return;
            }
            return;
        } else if (!current.leafIds.contains(id)) {
            current.leafIds.addElement(id);
            current.idLevels.put(id, new Byte(movelet.getMode()));
        } else {
            return;
        }
    }

    public final void addLeaf(String[] categoryNames, Movelet movelet) {
        // Removes the movelet's id from every node along the path, pruning nodes that end up
        // empty.
        removeLeaf(categoryNames, new Integer(movelet.muid));
    }

    /** Removes the id along the path and prunes child nodes that became empty. */
    private void removeLeaf(String[] categoryNames, Integer id) {
        if (this.categoryLevel < categoryNames.length) {
            String name = categoryNames[this.categoryLevel];
            if (!StringUtils2.isBlank(name)) {
                HierarchicalCategoryState child = (HierarchicalCategoryState) this.children.get(name);
                // If the path leads to a node that does not exist, the method returns before
                // removing the id from this node as well.
                if (child == null) {
                    return;
                }
                if (child != null) {
                    child.removeLeaf(categoryNames, id);
                    // A child is pruned only when it has no leaf ids, no hidden ids and no
                    // children left after the recursive removal.
                    boolean z = child.leafIds.isEmpty() && child.children.isEmpty() && child.hiddenIds.isEmpty();
                    if (z) {
                        this.children.remove(name);
                    }
                }
            }
        }
        this.leafIds.removeElement(id);
        this.hiddenIds.removeElement(id);
        this.idLevels.remove(id);
    }

    public final Vector getVisibleIds() {
        Vector vector = new Vector();
        int size = this.leafIds.size();
        for (int i = 0; i < size; i++) {
            Integer id = (Integer) this.leafIds.elementAt(i);
            // Keeps only ids whose recorded mode is 0. The cast relies on every leaf id having an
            // idLevels entry, which update guarantees.
            if (((Byte) this.idLevels.get(id)).byteValue() == 0) {
                vector.add(id);
            }
        }
        return vector;
    }

    /**
     * Returns the leaf ids of this node plus those of every descendant, found recursively; hidden
     * ids are excluded.
     */
    public final int countAll() {
        int size = this.leafIds.size();
        Enumeration keys = this.children.keys();
        while (true) {
            int i = size;
            if (!keys.hasMoreElements()) {
                return i;
            }
            size = ((HierarchicalCategoryState) this.children.get(keys.nextElement())).countAll() + i;
        }
    }

    public final HierarchicalCategoryState getChild(String str) {
        Object obj = this.children.get(str);
        return obj != null ? (HierarchicalCategoryState) obj : null;
    }

    public final Hashtable getChildrenMap() {
        // A new table is built on each call and holds only children of type 0; changing it does
        // not change the tree.
        Hashtable hashtable = new Hashtable();
        Enumeration keys = this.children.keys();
        while (keys.hasMoreElements()) {
            String str = (String) keys.nextElement();
            HierarchicalCategoryState child = (HierarchicalCategoryState) this.children.get(str);
            if (child.categoryType == 0) {
                hashtable.put(str, child);
            }
        }
        return hashtable;
    }

    public final HierarchicalCategoryState[] getChildrenByType(int i) {
        Vector vector = new Vector();
        Enumeration keys = this.children.keys();
        while (keys.hasMoreElements()) {
            String str = (String) keys.nextElement();
            // Blank keys are skipped. The array order follows Hashtable enumeration, which is not
            // sorted.
            if (!StringUtils2.isBlank(str)) {
                HierarchicalCategoryState child = (HierarchicalCategoryState) this.children.get(str);
                if (child.categoryType == i) {
                    vector.add(child);
                }
            }
        }
        HierarchicalCategoryState[] result = new HierarchicalCategoryState[vector.size()];
        vector.copyInto(result);
        return result;
    }

    @Override
    public final String toString() {
        return "HierarchicalCategoryState [_categoryLevel=" + this.categoryLevel + ", _categoryName=" + this.categoryName + "]";
    }
}
