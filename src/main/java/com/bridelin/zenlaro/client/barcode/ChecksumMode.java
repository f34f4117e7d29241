/*
 * Four checksum mode constants, each identified by a lowercase word and obtained through parse or
 * the static fields.
 */
package com.bridelin.zenlaro.client.barcode;

public final class ChecksumMode {
   public static final ChecksumMode AUTO = new ChecksumMode("auto");
   public static final ChecksumMode IGNORE = new ChecksumMode("ignore");
   public static final ChecksumMode ADD = new ChecksumMode("add");
   public static final ChecksumMode CHECK = new ChecksumMode("check");
   public String value;

   private ChecksumMode(String value) {
     this.value = value;
   }

   /**
    * Tests the words in the order auto, ignore, add, check, ignoring case. It returns the shared
    * constant, so callers can compare modes with ==. Unknown text throws IllegalArgumentException,
    * and null throws NullPointerException.
    */
   public static ChecksumMode parse(String value) {
       ChecksumMode mode;
    if (value.equalsIgnoreCase(AUTO.value)) {
      mode = AUTO;
    }
    else if (value.equalsIgnoreCase(IGNORE.value)) {
      mode = IGNORE;
    }
    else if (value.equalsIgnoreCase(ADD.value)) {
      mode = ADD;
    }
    else if (value.equalsIgnoreCase(CHECK.value)) {
      mode = CHECK;
    }
    else
      throw new IllegalArgumentException("Invalid ChecksumMode: " + value);
      return mode;
  }
}
