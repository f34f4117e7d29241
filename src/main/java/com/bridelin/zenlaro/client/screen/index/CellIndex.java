package com.bridelin.zenlaro.client.screen.index;

import com.bridelin.zenlaro.client.search2.Orderable;

/**
 * The CellIndex holds either a list index or a row and column grid position.
 */
public final class CellIndex implements Orderable {

  /** The index. */
  public final int index;

  /** The row index. */
  public final int rowIndex;

  /** The col index. */
  public final int colIndex;

  /**
   * Instantiates a new cell index.
   *
   * @param index the index
   */
  public CellIndex(final int index) {
    // Builds a list position. The row and column are set to -1 to mark them unused.
    this.index = index;
    this.rowIndex = -1;
    this.colIndex = -1;
  }

  /**
   * Instantiates a new cell index.
   *
   * @param rowIndex the row index
   * @param colIndex the col index
   */
  public CellIndex(final int rowIndex, final int colIndex) {
    // Builds a grid position. The index is set to -1, which compareTo2 reads as the marker for
    // this form.
    this.rowIndex = rowIndex;
    this.colIndex = colIndex;
    this.index = -1;
  }

  /* (non-Javadoc)
   * @see com.bridelin.zenlaro.client.search2.Orderable#compareTo2(java.lang.Object)
   */
  @Override
  public final int compareTo2(final Object object) {
    int compare;
    // A null or non-CellIndex argument counts as equal rather than throwing.
    if (object != null && object instanceof CellIndex) {
      CellIndex itemIndex2 = (CellIndex) object;
      // The form of the argument chooses the field. Grid positions compare by row only, so cells
      // in one row tie whatever their columns. List positions compare by index.
      compare = (itemIndex2.index == -1) ? this.rowIndex - itemIndex2.rowIndex
          : this.index - itemIndex2.index;
    } else {
      compare = 0;
    }
    return compare;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("itemIndex=[ index=").append(this.index);
    stringBuffer.append("; rowIndex=").append(this.rowIndex);
    stringBuffer.append("; colIndex=").append(this.colIndex);
    stringBuffer.append(']');
    return stringBuffer.toString();
  }

}
