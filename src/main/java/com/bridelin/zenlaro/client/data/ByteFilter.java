package com.bridelin.zenlaro.client.data;

/** The interface for byte filters. */
public interface ByteFilter {

  /** True if byte is accepted. */
  public boolean accepts(byte pByte);
}
