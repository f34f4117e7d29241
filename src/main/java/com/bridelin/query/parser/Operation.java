package com.bridelin.query.parser;

/**
 * Holds the information for an operation from the incoming map.
 */
public final class Operation {
   public String column;
   public String value;
   public int index;

   public Operation(String column, String value, int index) {
      this.column = column;
      this.value = value;
      this.index = index;
   }

   @Override
   public final String toString() {
      // Column and value are quoted, so an empty string shows as '' while null shows as 'null'.
      return "Op:'" + column + "' value:'" + value + "' index:" + index;
   }
}
