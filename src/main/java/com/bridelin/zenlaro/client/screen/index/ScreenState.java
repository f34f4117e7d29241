package com.bridelin.zenlaro.client.screen.index;

import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.util.DataUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ScreenState holds the recorded selection data of a screen (target,
 * row, column and index items, selected, unselected and pending keys) and its
 * state flags.
 */
public class ScreenState implements Orderable {

  /** The modified. */
  public boolean modified = false;

  /** The target. */
  public String target = null;

  /** The finished. */
  public boolean finished = false;

  /** The selected index. */
  public int selectedIndex = -1;

  /** The first item. */
  public CellIndex firstItem = null;

  /** The last item. */
  public CellIndex lastItem = null;

  public boolean hidden = false;
  public boolean changed = false;
  public boolean valid = false;
  public boolean required = false;
  public boolean readOnly = false;
  public boolean visited = false;
  public boolean dirty = false;
  public boolean locked = false;

  /** The screen number. */
  protected final int screenNumber;

  /** The screen type. */
  private final byte screenType;

  /** The row items. */
  protected final Vector rowItems;

  /** The col items. */
  protected final Vector colItems;

  /** The index items. */
  protected final Vector indexItems;

  /** The unselected keys. */
  protected final Hashtable unselectedKeys;

  /** The selected keys. */
  protected final Hashtable selectedKeys;

  /** The pending keys. */
  protected final Hashtable pendingKeys;

  /** The item indices. */
  public final Vector itemIndices;

  /** The result info. */
  public Level resultInfo;

  /**
   * Instantiates a new screen state.
   *
   * @param screenNumber the screen number
   * @param screenType the screen type
   */
  public ScreenState(final int screenNumber, final byte screenType) {
    // The collections are created once and never replaced. Only their contents change, so
    // references taken from the public itemIndices stay valid.
    super();
    this.screenNumber = screenNumber;
    this.screenType = screenType;
    this.rowItems = new Vector();
    this.colItems = new Vector();
    this.indexItems = new Vector();
    this.unselectedKeys = new Hashtable();
    this.selectedKeys = new Hashtable();
    this.pendingKeys = new Hashtable();
    this.itemIndices = new Vector();
    this.resultInfo = new Level();
  }

  /**
   * Resets all temporary state and recording data.
   */
  public void reset() {
    // The screen number and type are final and survive a reset. Every collection is emptied in
    // place.
    this.pendingKeys.clear();
    this.rowItems.clear();
    this.colItems.clear();
    this.indexItems.clear();
    this.unselectedKeys.clear();
    this.selectedKeys.clear();
    this.itemIndices.clear();

    this.modified = false;
    this.target = null;
    this.finished = false;
    this.selectedIndex = -1;
    this.firstItem = null;
    this.lastItem = null;
    // A level of -1 keeps hasContent from counting the result after a reset.
    this.resultInfo.level = -1;
    this.hidden = false;
    this.changed = false;
    this.valid = false;
    this.required = false;
    this.readOnly = false;
    this.visited = false;
    this.dirty = false;
    this.locked = false;
  }

  /**
   * Gets the screen number.
   *
   * @return the screen number
   */
  public final int getScreenNumber() {
    return screenNumber;
  }

  /**
   * Adds a currently selected key.
   *
   * @param key the key
   */
  public final void addSelectedKey(final String key) {
    // Keys are stored as their own value. Later filters read either keys() or elements() and get
    // the same strings.
    selectedKeys.put(key, key);
  }

  /**
   * Deselects the given key: removes it from the selected keys if present,
   * otherwise records it as unselected.
   *
   * @param key the key
   */
  public final void toggleKey(final String key) {
    // An absent key is recorded as unselected but is not added to the selected keys. The sets are
    // not kept disjoint.
    if (selectedKeys.containsKey(key)) {
      selectedKeys.remove(key);
    } else {
      unselectedKeys.put(key, key);
    }
  }

  /**
   * Adds a pending key.
   *
   * @param key the key
   */
  public final void addPendingKey(final String key) {
    // If the key was already selected, it is not added or overwritten.
    if (!selectedKeys.containsKey(key)) {
      pendingKeys.put(key, key);
    }
  }

  /**
   * Adds a item to index item list.
   *
   * @param itemIndex the item index
   */
  public final void addIndexItem(final CellIndex itemIndex) {
    indexItems.add(itemIndex);
  }

  /**
   * Adds a item to column item list.
   *
   * @param itemIndex the item index
   */
  public final void addColItem(final CellIndex itemIndex) {
    colItems.add(itemIndex);
  }

  /**
   * Adds a item to row item list.
   *
   * @param itemIndex the item index
   */
  public final void addRowItem(final CellIndex itemIndex) {
    rowItems.add(itemIndex);
  }

  /**
   * Adds an item index element to the item index list.
   *
   * @param itemIndex the item index
   */
  public final void addItemIndex(final int itemIndex) {
    // Values are boxed because Vector only holds objects.
    itemIndices.addElement(new Integer(itemIndex));
  }

  /**
   * Gets the last item flag.
   *
   * @return the last item flag
   */
  public final boolean hasLastItem() {
    return lastItem != null;
  }

  /**
   * Gets the first item flag.
   *
   * @return the first item flag
   */
  public final boolean hasFirstItem() {
    return firstItem != null;
  }

  /**
   * Gets the selected index flag.
   *
   * @return the selected index flag
   */
  public final boolean hasSelectedIndex() {
    return selectedIndex >= 0;
  }

  /**
   * Gets the target flag.
   *
   * @return the target flag
   */
  public boolean hasTarget() {
    return target != null;
  }

  /**
   * Checks whether back handling is needed: recorded items on a screen of a
   * handled type, or a finished state.
   *
   * @return true, if back handling is needed
   */
  public final boolean needsBackHandling() {
    // Recorded items force back handling only on the screen types listed below. A finished state
    // forces it on any type, with or without items.
    if(hasItems()) {
      boolean handling;
      switch (screenType) {
        case 3:
        case 7:
        case 8:
        case 10:
        case 11:
        case 12:
        case 13:
        case 15:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 30:
        case 31:
        case 32:
        case 33:
        case 50:
        case 51:
        case 52:
          handling = true;
          break;
        default:
          handling = false;
      }
      if(handling) {
        return true;
      }
    }
    if (finished == true) {
      return true;
    }
    // no back-handling
    return false;
  }

  /**
   * Gets the selected keys.
   *
   * @return the selected keys
   */
  public final String[] getSelectedKeys() {
    // The order follows Hashtable enumeration, which is unspecified. Use getSelectedKeysIn for a
    // sorted result.
    Hashtable hashtable = this.selectedKeys;
    String[] keys = new String[hashtable.size()];
    int keyIndex = 0;
    Enumeration keysEnumeration = hashtable.keys();
    while (keysEnumeration.hasMoreElements()) {
      keys[keyIndex] = (String) keysEnumeration.nextElement();
      keyIndex++;
    }
    return keys;
  }

  /**
   * Gets the selected keys within the given key list.
   *
   * @param keyList the key list
   * @return the selected keys in
   */
  public final String[] getSelectedKeysIn(final Hashtable keyList) {
    // The key list must map each key to an Integer position. Keys missing from it are dropped, and
    // the rest come back in ascending position.
    SortKey[] sortKeys = toKeyIndexArray(this.selectedKeys, keyList);
    return toKeyArray(sortKeys);
  }

  /**
   * Gets the unselected keys within the given key list.
   *
   * @param keyList the key list
   * @return the unselected keys in
   */
  public final String[] getUnselectedKeysIn(final Hashtable keyList) {
    SortKey[] sortKeys = toKeyIndexArray(this.unselectedKeys, keyList);
    return toKeyArray(sortKeys);
  }

  /**
   * Gets the pending keys within the given key list.
   *
   * @param keyList the key list
   * @return the pending keys in
   */
  public final String[] getPendingKeysIn(final Hashtable keyList) {
    String[] keys;
    // The result is never null. With no pending keys an empty array is returned without touching
    // keyList.
    if (pendingKeys == null || pendingKeys.size() == 0) {
      keys = new String[0];
    } else {
      Vector vector = new Vector();
      Enumeration keysEnumeration = pendingKeys.elements();
      String key;
      while (keysEnumeration.hasMoreElements()) {
        key = (String) keysEnumeration.nextElement();
        // check if key is in list
        if (keyList.containsKey(key)) {
          // check if already in selected
          if (!(selectedKeys.containsKey(key))) {
            vector.add(key);
          }
        }
      }
      // This result is filtered but not sorted, unlike the selected and unselected variants.
      keys = DataUtils.toStringArray(vector);
    }
    return keys;
  }

  /**
   * Checks for items.
   *
   * @return true, if successful
   */
  private boolean hasItems() {
    boolean found = false;
    if (indexItems.size() > 0) {
      found = true;
    } else if (rowItems.size() > 0) {
      found = true;
    } else if (colItems.size() > 0) {
      found = true;
    }
    return found;
  }

  /**
   * Gets the index items.
   *
   * @return the index items
   */
  public final CellIndex[] getIndexItems() {
    // Sorting works on a fresh array, so the recorded insertion order in the vector is kept.
    CellIndex[] indexItems = toItemArray(this.indexItems);
    QuickSorter.sort(indexItems);
    return indexItems;
  }

  /**
   * Gets the column items.
   *
   * @return the col items
   */
  public final CellIndex[] getColItems() {
    CellIndex[] colItems = toItemArray(this.colItems);
    QuickSorter.sort(colItems);
    return colItems;
  }

  /**
   * Gets the row items.
   *
   * @return the row items
   */
  public final CellIndex[] getRowItems() {
    CellIndex[] rowItems = toItemArray(this.rowItems);
    // row items are returned unsorted
    return rowItems;
  }

  /**
   * Checks whether any recorded content or state flag is set.
   *
   * @return true, if successful
   */
  public boolean hasContent() {
    // The checks run in order and stop at the first hit. needsBackHandling can therefore only
    // decide when no items are recorded, through the finished flag.
    boolean content = false;
    if (hasTarget()) {
      content = true;
    } else if (resultInfo.level >= 0) {
      content = true;
    } else if (hasItems()) {
      content = true;
    } else if (hasLastItem()) {
      content = true;
    } else if (hasFirstItem()) {
      content = true;
    } else if (hasSelectedIndex()) {
      content = true;
    } else if (needsBackHandling()) {
      content = true;
    } else if(modified 
        || changed 
        || valid
        || required
        || readOnly
        || visited
        || locked
        || dirty
        ) {
      content = true;
    }
    return content;
  }

  /**
   * To CellIndex array.
   *
   * @param vector the vector
   * @return the item array
   */
  private static CellIndex[] toItemArray(Vector vector) {
    CellIndex[] itemArray;
    if (vector == null || vector.size() == 0) {
      itemArray = new CellIndex[0];
    } else {
      int size = vector.size();
      itemArray = new CellIndex[size];
      for (int index = 0; index < size; index++) {
        // The cast throws ClassCastException if anything other than a CellIndex was added.
        itemArray[index] = (CellIndex) vector.elementAt(index);
      }
    }
    return itemArray;
  }

  /**
   * To key index array.
   *
   * @param keyList the key list
   * @param indexList the index list
   * @return the key index[]
   */
  private static SortKey[] toKeyIndexArray(Hashtable keyList, Hashtable indexList) {
    SortKey[] sortKeys;
    if (keyList == null || keyList.size() == 0) {
      sortKeys = new SortKey[0];
    } else {
      Vector vector = new Vector();
      Enumeration indecesEnumeration = keyList.elements();
      SortKey sortKey;
      String key;
      Integer index;
      while (indecesEnumeration.hasMoreElements()) {
        key = (String) indecesEnumeration.nextElement();
        // Keys without an Integer entry in indexList are skipped. A ClassCastException occurs if
        // the entry is another type.
        index = (Integer) indexList.get(key);
        if (index != null) {
          sortKey = new SortKey(index.intValue(), key);
          vector.add(sortKey);
        }
      }
      sortKeys = new SortKey[vector.size()];
      for (int position = 0; position < sortKeys.length; position++) {
        sortKeys[position] = (SortKey) vector.get(position);
      }
    }
    // A tie in position leaves the relative order of those keys to QuickSorter.
    QuickSorter.sort(sortKeys);
    return sortKeys;
  }

  /**
   * To key array.
   *
   * @param sortKeys the key index[]
   * @return the keys
   */
  private static String[] toKeyArray(SortKey[] sortKeys) {
    String[] keys;
    if (sortKeys == null || sortKeys.length == 0) {
      keys = new String[0];
    } else {
      keys = new String[sortKeys.length];
      int index = 0;
      for (int lenght = sortKeys.length; index < lenght; index++) {
        keys[index] = sortKeys[index].label;
      }
    }
    return keys;
  }

  /* (non-Javadoc)
   * @see com.bridelin.zenlaro.client.search2.Orderable#compareTo2(java.lang.Object)
   */
  @Override
  public final int compareTo2(final Object object) {
    int compare;
    // The result is ascending by screen number. Comparing instead of subtracting keeps extreme int
    // values in order.
    ScreenState screenState2 = (ScreenState) object;
    if (screenState2.screenNumber == this.screenNumber) {
      compare = 0;
    } else {
      compare = (screenState2.screenNumber > this.screenNumber) ? -1 : 1;
    }
    return compare;

  }

}
