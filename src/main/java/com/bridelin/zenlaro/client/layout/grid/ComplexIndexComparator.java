/*
 * Orders grid complexes by their grid position in descending order, for use with the search2
 * Orderable sorting; each comparator carries an index and the ComplexInfo that supplies the
 * positions.
 */
package com.bridelin.zenlaro.client.layout.grid;

import com.bridelin.zenlaro.client.search2.Orderable;

public final class ComplexIndexComparator implements Orderable {
  private ComplexInfo info;
  public int index;

  public ComplexIndexComparator(int index, ComplexInfo info) {
    this.index = index;
    this.info = info;
  }
  
  @Override
  public final int compareTo2(final Object object) {
    // Comparing against any other type fails here with a ClassCastException.
    final ComplexIndexComparator that = (ComplexIndexComparator) object;
    int order;
    if (this.info == null || that.info == null)
    throw new IllegalStateException(
        "ComplexIndexComplexInfoComposite should always have initialized ComplexInfo objects when beeing compared");
    byte first;
    byte next;
    // Only this side's layout flag picks the axis: horizontal compares X and breaks ties on Y,
    // vertical the reverse.
    if (this.info.horizontalLayout) {
      if (this.info.gridPosX == that.info.gridPosX) {
        first = this.info.gridPosY;
        next = that.info.gridPosY;
      } else {
        first = this.info.gridPosX;
        next = that.info.gridPosX;
      }
    } else {
      if (this.info.gridPosY == that.info.gridPosY) {
        first = this.info.gridPosX;
        next  = that.info.gridPosX;
      } else {
        first = this.info.gridPosY;
        next  = that.info.gridPosY;
      }
    }
    // descending order
    if (first < next) {
      // A smaller position yields 1, so larger positions sort first: X 2 against X 5 gives 1,
      // placing the X=5 complex ahead.
      order = 1;
    } else if (first == next) {
      order = 0;
    } else {
      order = -1;
    }
    return order;
  }
}
