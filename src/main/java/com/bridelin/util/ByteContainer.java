/*
 * Wraps a byte array in a public, reassignable field without copying it.
 */
package com.bridelin.util;

public final class ByteContainer {
   public byte[] data;

   public ByteContainer(byte[] data) {
      this.data = data;
   }
}
