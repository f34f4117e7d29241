/*
 * Stateless predicates over byte token codes. Each is a fixed membership test, except canFollow,
 * which checks a pair of codes, and isEmptyLiteralPair, which also inspects two strings. Several
 * sets share codes, such as 20, which is in both isOpenGroup and isLogicalGroup.
 */
package com.bridelin.query.token;

import com.bridelin.util.StringUtils2;

/**
 * Helper methods classifying token codes.
 */
public final class TokenClassifier {

   /**
    * Inverted test: every code is plain except 34, 68 and 72.
    */
   public static boolean isPlainToken(byte token) {
      boolean value;
      switch (token) {
         case 34:
         case 68:
         case 72:
            value = false;
            break;
         default:
            value = true;
      }
      return value;
   }

   public static boolean isSetOperator(byte operator) {
      boolean value;
      switch (operator) {
         case 35:
         case 36:
            value = true;
            break;
         default:
            value = false;
      }
      return value;
   }

   public static boolean isStartOfGroup(byte operator) {
      boolean value;
      switch (operator) {
         case 5:
         case 15:
            value = true;
            break;
         default:
            value = false;
      }
      return value;
   }

   public static boolean isRangeOperator(byte operator) {
      return operator == 51 || operator == 53;
   }

   public static boolean isEditableType(byte operator) {
      boolean value;
      switch (operator) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 17:
         case 21:
         case 23:
         case 24:
         case 28:
         case 29:
         case 35:
         case 65:
         case 66:
         case 67:
            value = true;
            break;
         default:
            value = false;
      }
      return value;
   }

   /**
    * Operators 5, 9 and 36 accept only next codes 14 or 30. Operators 6, 17 and 18 accept every
    * next code except 9, 33 and 72, and any other operator returns false. Example: canFollow(6,
    * 14) is true and canFollow(5, 9) is false.
    */
   public static boolean canFollow(byte operator, byte nextType) {
      boolean value = false;
      switch (operator) {
         case 5:
         case 9:
         case 36:
            if (nextType == 14 || nextType == 30) {
               value = true;
            }
            break;
         case 6:
         case 17:
         case 18:
            switch (nextType) {
               case 9:
               case 33:
               case 72:
                  value = false;
                  break;
               default:
                  value = true;
            }
            break;
         default:
            value = false;
      }
      return value;
   }

   public static boolean isComparisonOperator(byte token) {
      boolean value;
      switch (token) {
         case 8:
         case 13:
         case 15:
         case 16:
         case 25:
         case 26:
         case 27:
         case 36:
            value = true;
            break;
         default:
            value = false;
      }
      return value;
   }

   /**
    * True only when the operator is 8 or 13, the next literal code is 2, and both strings are
    * blank by StringUtils2.isBlank; a non-blank value on either side makes it false.
    */
   public static boolean isEmptyLiteralPair(byte operator, byte nextLiteral, String cleanCompareValue, String literalText) {
      return (operator == 8 || operator == 13) && nextLiteral == 2 && StringUtils2.isBlank(cleanCompareValue) && StringUtils2.isBlank(literalText);
   }

   public static boolean isLogicalGroup(byte operator) {
      return operator == 20 || operator == 21;
   }

   /**
    * Code 20 also passes isLogicalGroup, while 18 opens a group only here and 21 is only a logical
    * group.
    */
   public static boolean isOpenGroup(byte operator) {
      return operator == 18 || operator == 20;
   }

   public static boolean isLiteral(byte operator) {
      boolean val;
      switch(operator) {
         case 6: case 22: case 28: case 29:
            val = true;
            break;
         default:
            val = false;
      }
      return val;
   }
}
