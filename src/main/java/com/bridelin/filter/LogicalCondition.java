/*
 * Combines child conditions into one parenthesised SQL predicate, joined by "and" or "or", or
 * wrapped in "not", and collects the children's bind parameters. The constructor builds the child
 * array once from a map definition, and toSql and addParams then walk that array in the same index
 * order.
 */
package com.bridelin.filter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Logical conditions: AND, OR, NOT.
 */
public final class LogicalCondition extends Condition {

   public static String AND = "and";
   public static String OR = "or";
   public static String NOT = "not";

   // 0 = and, 1 = or, 2 = not
   private final byte type;
   private final Condition[] conditions;

   /**
    * Type 2 hands child parsing to ConditionFactory.parseConditions. Any other type expects a
    * non-empty map whose keys are decimal positions, so an entry "1" becomes conditions[1]
    * whatever order the Hashtable enumerates it in.
    */
   public LogicalCondition(byte type, Hashtable dataDefinition) {
      this.type = type;
      if (this.type == 2) {
         this.conditions = ConditionFactory.parseConditions(dataDefinition);

      } else {
         Enumeration keys = dataDefinition.keys();
         if (dataDefinition.size() <= 0) {
            throw new IllegalArgumentException("Logical operation should contain at least one column condition.");
         }
         this.conditions = new Condition[dataDefinition.size()];
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            int index;
            try {
               index = Integer.parseInt(key);
            } catch (Throwable t) {
               throw new IllegalArgumentException("Expected enumerated logical or column conditions, but found key '" + key + "'");
            }
            // With three entries, only keys 0, 1 and 2 pass; "3" or "-1" is rejected here.
            if (index < 0 || index >= dataDefinition.size()) {
               throw new IllegalArgumentException("Illegal index " + index + " out of bounds (0, " + (dataDefinition.size() - 1) + ")");
            }
            conditions[index] = ConditionFactory.parseCondition(key, (Hashtable) dataDefinition.get(key));
         }
      }
   }

   @Override
   public final String toSql(boolean prependColumns) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < conditions.length; i++) {
         if (i != 0) {
            // Only types 0 and 1 put a joining word between children; type 2 adds none.
            switch (type) {
               case 0:
                  sb.append(" and ");
                  break;
               case 1:
                  sb.append(" or ");
                  break;
               default:
                  break;
            }
         }
         sb.append(conditions[i].toSql(prependColumns)); // children
      }
      String sql;
      // Example: type 1 with children rendering X and Y yields " ( X or Y ) ", and type 2 with one
      // child X yields " not ( X ) ".
      switch (type) {
         case 0:
            sql = " ( " + sb.toString() + " ) ";
            break;
         case 1:
            sql = " ( " + sb.toString() + " ) ";
            break;
         case 2:
            sql = " not ( " + sb.toString() + " ) ";
            break;
         default:
            sql = "";
      }
      return sql;
   }

   @Override
   public final void addParams(Vector params) {
      // Visits children in the same order toSql renders them, so the parameters follow the order
      // in which the children's SQL appears.
      for (int i = 0; i < conditions.length; i++) {
         conditions[i].addParams(params);
      }
   }

}
