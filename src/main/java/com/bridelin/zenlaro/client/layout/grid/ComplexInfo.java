package com.bridelin.zenlaro.client.layout.grid;

/**
 * The Class ComplexInfo.
 */
public final class ComplexInfo {
  
  /** The is main scrollbar. */
  public final boolean mainScrollbar;

  /** The is horizontal layout. */
  public final boolean horizontalLayout;

  /** The complex grid pos x. */
  public final byte gridPosX;

  /** The complex grid pos y. */
  public final byte gridPosY;

  /** The complex screen data group id. */
  public byte screenDataGroupId;

  /** The is complex question isolated. */
  public boolean questionIsolated = false;

  /**
   * Instantiates a new complex info.
   *
   * @param isMainScrollbar the is main scrollbar
   * @param isHorizontalLayout the is horizontal layout
   * @param complexGridPosX the complex grid pos x
   * @param complexGridPosY the complex grid pos y
   */
  public ComplexInfo(boolean isMainScrollbar, boolean isHorizontalLayout, byte complexGridPosX, byte complexGridPosY) {
    // Layout and grid position are fixed at construction. The byte positions range from -128 to
    // 127.
    super();
    // The group id and the isolation flag stay mutable and start at 0 and false until a caller
    // sets them.
    this.mainScrollbar = isMainScrollbar;
    this.horizontalLayout = isHorizontalLayout;
    this.gridPosX = complexGridPosX;
    this.gridPosY = complexGridPosY;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    // The mutable group id and isolation flag are printed too, so the text shows their values at
    // call time.
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("ComplexInfo: [");
    stringBuffer.append("isMainScrollbar=" + mainScrollbar);
    stringBuffer.append(", isHorizontalLayout=" + horizontalLayout);
    stringBuffer.append(", complexGridPosX=" + gridPosX);
    stringBuffer.append(", complexGridPosY=" + gridPosY);
    stringBuffer.append(", complexScreenDataGroupId=" + screenDataGroupId);
    stringBuffer.append(", isComplexQuestionIsolated=" + questionIsolated);
    stringBuffer.append("]");
    return stringBuffer.toString();
  }
}
