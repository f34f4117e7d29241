package com.bridelin.zenlaro.client.screen.index;

import com.bridelin.zenlaro.client.search2.Orderable;

/**
 * The SortKey pairs a key with its sort order.
 */
public final class SortKey implements Orderable {

  /** The order. */
  protected final int order;

  /** The label. */
  final String label;

  /**
   * Instantiates a new sort key.
   *
   * @param order the order
   * @param label the label
   */
  public SortKey(final int order, final String label) {
    // The order drives sorting through compareTo2, and the label is carried along unchanged so the
    // sorted keys can be returned in that order.
    this.order = order;
    this.label = label;
  }

  /* (non-Javadoc)
   * @see com.bridelin.zenlaro.client.search2.Orderable#compareTo2(java.lang.Object)
   */
  @Override
  public final int compareTo2(final Object object) {
    // The result is negative when this order is lower and 0 on equal orders. The cast throws
    // ClassCastException for any other type.
    return this.order - ((SortKey) object).order;
  }

}
