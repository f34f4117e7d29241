/*
 * Four justification constants: left, center, right and justify. There is no parse method, so the
 * static fields are the only way to obtain one.
 */
package com.bridelin.zenlaro.client.barcode;

public final class Justification {
   public static final Justification LEFT = new Justification("left");
   public static final Justification CENTER = new Justification("center");
   public static final Justification RIGHT = new Justification("right");
   public static final Justification JUSTIFY = new Justification("justify");
   private String value;

   private Justification(String value) {
     this.value = value;
   }
}
