/*
 * Reads the "result", "order", "limit" and "offset" entries of a filter map into public fields.
 * The constructor resets every field to its default and then handles each key in turn. Offset is
 * checked after limit because it depends on the hasPaging flag that the limit step sets.
 * getOrderByClause turns the parsed order entries into SQL text, and isFilterSelected answers for
 * each filter column.
 */
package com.bridelin.filter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Used to extract the result section of the filter map.
 */
public final class ResultOptions {

   /**
    * One flag per filter column 1..6, stored at index column - 1.
    */
   private final boolean[] filterFlags = new boolean[6];
   public boolean fetchAll;
   public boolean fetchCount;
   public int limit;
   public int offset;
   public boolean fetchDescription;
   public boolean hasPaging;
   public String[][] orderBy;

   /**
    * A null or empty "result", or "all" in any case, sets fetchAll. A value that matches none of
    * the known words and does not start with "filter" leaves every flag false.
    */
   public ResultOptions(Hashtable filter) {
      fetchAll = false;
      fetchCount = false;
      limit = -1;
      offset = 0;
      fetchDescription = false;
      hasPaging = false;

      if (filter.containsKey("result")) {
         String result = (String) filter.get("result");
         if (result == null || result.equals("") || result.equalsIgnoreCase("all")) {
            fetchAll = true;

         } else {
            String flag = result.toLowerCase();
            if (flag.equals("count")) {
               fetchCount = true;

            } else if (flag.equals("description")) {
               fetchDescription = true;

            } else if (flag.startsWith("filter")) {
               //expected filter1, filter2, ..., filter6
               String filterCode = flag.substring("filter".length());
               int columnCode;
               // Example: "Filter3" lowercases to "filter3", parses to 3 and sets filterFlags[2].
               // "filter" or "filter7" throws, and the range exception raised inside the try is
               // caught and rethrown with the same message.
               try {
                  columnCode = Integer.parseInt(filterCode);
                  if (columnCode <= 0 || columnCode > 6) {
                     throw new IllegalArgumentException("Unkown column '" + flag + "'. Must be " + "one of 'all', 'count', 'description', 'filter1', ..., 'filter6'");
                  }
                  filterFlags[columnCode - 1] = true;
               } catch (Throwable t) {
                  throw new IllegalArgumentException("Unkown column '" + flag + "'. Must be " + "one of 'all', 'count', 'description', 'filter1', ..., 'filter6'");
               }
            }
         }
      }
      if (filter.containsKey("order")) {
         Hashtable orderHash = (Hashtable) filter.get("order");
         // Each key of the "order" map is the sort position and indexes this array, so keys must
         // be integers 0..size-1. Each value is a one-entry map from a column name to a direction.
         orderBy = new String[orderHash.size()][2];
         Enumeration enumeration = orderHash.keys();
         while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Hashtable data = (Hashtable) orderHash.get(key);
            int column = Integer.parseInt(key);
            String name, dir;
            Enumeration enum1 = data.keys();
            if (enum1.hasMoreElements()) {
               name = (String) enum1.nextElement();
               dir = (String) data.get(name);
            } else {
               throw new IllegalArgumentException("Wrong column specification.");
            }
            // The name is written verbatim into the ORDER BY clause, so only identifier-shaped
            // names pass. A second entry in the same map is rejected after the first is stored.
            if (!isColumnName(name)) {
               throw new IllegalArgumentException("Wrong column specification: " + name);
            }
            orderBy[column] = new String[] { name, dir };
            if (enum1.hasMoreElements()) {
               throw new IllegalArgumentException("Wrong column specification: " + enum1.nextElement());
            }
         }
      }
      if (filter.containsKey("limit")) {
         try {
            Object val = filter.get("limit");
            // Accepts a Long, truncated by intValue, or a numeric String. Any other type keeps
            // limit at -1, yet hasPaging is still set because the key exists.
            if (val != null && val instanceof Long) {
               limit = ((Long) val).intValue();
            } else if (val != null && val instanceof String) {
               limit = Integer.parseInt((String) val);
            }
         } catch (Throwable t) {
            throw new IllegalArgumentException("Illegal limit specified - '" + filter.get("limit") + "'. In must be integer value");
         }
         hasPaging = true;
      }

      if (filter.containsKey("offset")) {
         // Offset is only allowed when a "limit" key was present.
         if (!hasPaging) {
            throw new IllegalArgumentException("Cannot use offset without limit.");
         }
         try {
            Object val = filter.get("offset");
            if (val != null && val instanceof Long) {
               offset = ((Long) val).intValue();
            } else if (val != null && val instanceof String) {
               offset = Integer.parseInt((String) val);
            }
         } catch (Throwable t) {
            throw new IllegalArgumentException("Illegal offset specified - '" + (String) filter.get("offset") + "'. In must be integer value");
         }
      }
   }

   /** Returns whether a filter column must be included in the select result. */
   public final boolean isFilterSelected(int column) {
      // Columns outside 1..6 return false instead of indexing the array.
      return column > 0 && column <= 6 ? filterFlags[column - 1] : false;
   }

   @Override
   public final String toString() {
      return "Result [fetchFilter=" + (filterFlags != null ? formatBooleans(filterFlags, filterFlags.length) : null) + ", fetchAll=" + fetchAll + ", fetchCount=" + fetchCount + ", limit=" + limit + ", offset=" + offset + ", fetchDescription=" + fetchDescription + ", hasPaging=" + hasPaging + "]";
   }

   /**
    * Accepts a letter or underscore followed by letters, digits, underscores or dots: "t.name" and
    * "_id" pass, while "1col" and "name desc" fail.
    */
   private static boolean isColumnName(String name) {
      if (name == null || name.length() == 0) {
         return false;
      }
      char first = name.charAt(0);
      if (!Character.isLetter(first) && first != '_') {
         return false;
      }
      for (int i = 1; i < name.length(); i++) {
         char c = name.charAt(i);
         if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
            return false;
         }
      }
      return true;
   }

   /**
    * Element values are written only when the argument is a boolean[]; for the values true, false,
    * false the result is "[true, false, false]".
    */
   private static String formatBooleans(Object booleans, int count) {
      StringBuffer data = new StringBuffer();
      data.append("[");
      for (int i = 0; i < count; i++) {
         if (i > 0) {
            data.append(", ");
         }
         if (booleans instanceof boolean[]) {
            data.append((((boolean[]) booleans)[i]));
         }
      }
      return data.append("]").toString();
   }

   public final String getOrderByClause() {
      String orderBySql;
      if (orderBy != null && orderBy.length > 0) {
         StringBuffer buf = new StringBuffer();
         for (int i = 0; i < orderBy.length; i++) {
            if (i > 0) {
               buf.append(", ");
            } else {
               buf.append(" ORDER BY ");
            }
            // The direction "A" in any case gives ASC and anything else gives DESC, so orders {0:
            // {name: A}, 1: {id: d}} give " ORDER BY name ASC, id DESC".
            String order = orderBy[i][1].equalsIgnoreCase("A") ? "ASC" : "DESC";
            buf.append(orderBy[i][0]).append(" ").append(order);
         }
         orderBySql = buf.toString();
      } else {
         orderBySql = "";
      }
      return orderBySql;
   }
}
