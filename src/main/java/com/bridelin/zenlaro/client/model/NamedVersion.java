/*
 * Pairs a name with a version that starts at 1 and has no setter here.
 */
package com.bridelin.zenlaro.client.model;

public class NamedVersion {

   protected String name;

   protected int version = 1;

   public NamedVersion(String name) {
      this.name = name;
   }

   public final int getVersion() {
      return version;
   }

   public final String getName() {
      return name;
   }

}
