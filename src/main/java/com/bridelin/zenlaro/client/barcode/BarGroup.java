package com.bridelin.zenlaro.client.barcode;

/**
 * The kind of a group of bars (such as a start, stop or message character) that
 * BarListener.startBarGroup announces.
 */
public final class BarGroup {
  private final String name;

  public BarGroup(String name) {
    this.name = name;
  }

  public String toString() {
    return this.name;
  }
}
