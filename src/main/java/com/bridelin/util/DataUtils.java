/*
 * Static helpers over Vector, Hashtable, Enumeration and byte arrays. The byte-array builders
 * return new arrays and leave their inputs alone, while copyInto, the unique-merge methods, fill,
 * increment and the write methods change the array or collection passed in. mergeValues and
 * mergeTables call each other to merge nested Hashtables three ways, and deepCopy recurses the
 * same way. Integers move between int[] and Vector as boxed Integer objects.
 */
package com.bridelin.util;

import com.bridelin.serial.Serializer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class DataUtils {

   public static int byteLength(byte[] bytes) {
      return bytes == null ? 0 : bytes.length;
   }

   public static boolean hasElements(Object[] array) {
      return array != null && array.length > 0;
   }

   public static boolean isNotEmpty(byte[] array) {
      return array != null && array.length > 0;
   }

   public static boolean isEmpty(byte[] array) {
      return array == null || array.length <= 0;
   }

   public static Enumeration snapshot(Enumeration iterator) {
      // Drains the given enumeration into a new Vector, so the returned Enumeration does not
      // change when the source collection changes later.
      Vector elements = new Vector();

      while(iterator.hasMoreElements()) {
         elements.addElement(iterator.nextElement());
      }

      return elements.elements();
   }

   // True when the table contains only nested tables that are themselves empty trees.
   public static boolean isEmptyTable(Hashtable table) {
      // A null or empty table counts as empty. For example, {a:{}} is empty, while {a:{b:1}} and
      // {a:1} are not; the loop stops at the first value that is not an empty subtree.
      if(table != null && !table.isEmpty()) {
         boolean result = true;
         Iterator values = table.values().iterator();

         while(values.hasNext()) {
            Object current = values.next();
            if(current instanceof Hashtable) {
               if(result) {
                  boolean result2 = isEmptyTable((Hashtable)current);
                  if(result2) {
                     result = true;
                  } else {
                     result = false;
                  }
               } else {
                  result = false;
               }

               if(!result) {
                  break;
               }
            } else {
               result = false;
               break;
            }
         }

         return result;
      } else {
         return true;
      }
   }

   public static String[] sortedKeys(Hashtable hTable, boolean ascending, String filterLower, String filterUpper) {
      // The result length always equals the table size, so keys outside the inclusive filter
      // bounds leave null slots at the end. Every key must be a String.
      int size = hTable.size();
      String[] sortedKeys = new String[size];
      Enumeration keys = hTable.keys();

      while(keys.hasMoreElements()) {
         String currentKey = (String)keys.nextElement();
         if((filterLower == null || filterLower.compareTo(currentKey) <= 0) && (filterUpper == null || filterUpper.compareTo(currentKey) >= 0)) {
            // Insertion sort: the key goes into the first free slot, or before the first stored
            // key that should follow it. For example, in ascending order "b" fills slot 0; then
            // "a" finds "b".compareTo("a") > 0, so "b" moves to slot 1 and "a" takes slot 0.
            for(int index = 0; index < size; ++index) {
               String prevKey = sortedKeys[index];
               if(prevKey == null) {
                  sortedKeys[index] = currentKey;
                  break;
               }

               int cmp = ascending?prevKey.compareTo(currentKey):currentKey.compareTo(prevKey);
               if(cmp > 0) {
                  // The shift starts at size-2, so the last slot is overwritten; that slot is
                  // still null because fewer than size keys are stored at this point.
                  for(int i = size - 2; i >= index; --i) {
                     sortedKeys[i + 1] = sortedKeys[i];
                  }

                  sortedKeys[index] = currentKey;
                  break;
               }
            }
         }
      }

      return sortedKeys;
   }

   public static int[] toIntArray(Vector vector) {
      int[] result;
      if(vector == null) {
         result = new int[0];
      } else {
         int size = vector.size();
         result = new int[size];

         for(int index = 0; index < size; ++index) {
            // Each element must be an Integer, or the cast fails.
            result[index] = ((Integer)vector.elementAt(index)).intValue();
         }
      }

      return result;
   }

   public static void addIntegersUnique(int[] integers, Vector vector) {
      if(integers != null) {
         int size = integers.length;

         for(int index = 0; index < size; ++index) {
            Integer integer = new Integer(integers[index]);
            // Vector.contains compares with equals, so duplicates by value are skipped, including
            // repeats within integers itself.
            if(!vector.contains(integer)) {
               vector.addElement(integer);
            }
         }
      }

   }

   public static void mergeUnique(Vector items, Vector merged) {
      if(items != null) {
         int size = items.size();

         for(int index = 0; index < size; ++index) {
            Object current = items.elementAt(index);
            // Keeps the order of first appearance; a value already in merged, or repeated in
            // items, is added once.
            if(!merged.contains(current)) {
               merged.addElement(current);
            }
         }
      }

   }

   /**
    * Appends the values as Integers. A null source appends nothing.
    */
   public static void copyInto(int[] source, Vector target) {
      if(source != null) {
         for(int i = 0; i < source.length; i++) {
            target.addElement(new Integer(source[i]));
         }
      }
   }

   /**
    * Appends the elements in order. A null source appends nothing.
    */
   public static void copyInto(Vector source, Vector target) {
      if(source != null) {
         for(int i = 0; i < source.size(); i++) {
            target.addElement(source.elementAt(i));
         }
      }
   }

   public static void copyInto(Hashtable source, Hashtable target) {
      if(source != null) {
         Enumeration keys = source.keys();

         while(keys.hasMoreElements()) {
            Object currentKey = keys.nextElement();
            // Existing keys in target are overwritten, and nested tables are shared rather than
            // copied, unlike deepCopy.
            target.put(currentKey, source.get(currentKey));
         }
      }

   }

   public static byte[] appendByte(byte[] bytes, byte newByte) {
      // Always returns a new array one element longer; a null input yields a single-element array.
      int currentLength = bytes == null?0:bytes.length;
      byte[] result = new byte[currentLength + 1];
      if(currentLength > 0) {
         System.arraycopy(bytes, 0, result, 0, currentLength);
      }

      result[currentLength] = newByte;
      return result;
   }

   public static byte[] concat(byte[] array1, byte[] array2) {
      return concatAll(new byte[][]{array1, array2});
   }

   public static byte[] concat(byte[] array1, byte[] array2, byte[] array3) {
      return concatAll(new byte[][]{array1, array2, array3});
   }

   // Null arrays are skipped.
   private static byte[] concatAll(byte[][] arrays) {
      int length = 0;

      int result;
      // The first pass sums the lengths, and result is then reused as the write offset in the
      // second pass. For example, {1,2}, null and {3} give {1,2,3}.
      for(result = 0; result < arrays.length; ++result) {
         if(arrays[result] != null) {
            length += arrays[result].length;
         }
      }

      byte[] combined = new byte[length];
      result = 0;

      for(int index = 0; index < arrays.length; ++index) {
         byte[] current = arrays[index];
         if(current != null) {
            int currentLength = current.length;
            System.arraycopy(current, 0, combined, result, currentLength);
            result += currentLength;
         }
      }

      return combined;
   }

   public static byte[] appendByteCopy(byte[] bytes, byte newByte) {
      byte[] copy = new byte[]{newByte};
      return concat(bytes, copy);
   }

   public static byte[] copyRange(byte[] sourceArray, int offset, int length) {
      byte[] resultArray = null;
      // Returns null unless 0 <= offset < source length and length >= 0. The length is clamped to
      // the bytes that remain, so a source of 5 with offset 3 and length 10 copies 2 bytes.
      if(offset < sourceArray.length && offset >= 0 && length >= 0) {
         int resultSize = Math.min(length, sourceArray.length - offset);
         resultArray = new byte[resultSize];
         System.arraycopy(sourceArray, offset, resultArray, 0, resultSize);
      }

      return resultArray;
   }

   public static Hashtable deepCopy(Hashtable source) {
      Hashtable result = new Hashtable();
      if(source != null) {
         Enumeration keys = source.keys();

         while(keys.hasMoreElements()) {
            Object currentKey = keys.nextElement();
            Object currentValue = source.get(currentKey);
            // Only nested Hashtables are copied; every other value object is shared with the
            // source.
            if(currentValue instanceof Hashtable) {
               currentValue = deepCopy((Hashtable)currentValue);
            }

            result.put(currentKey, currentValue);
         }
      }

      return result;
   }

   public static Object mergeValues(Object client, Object server, Object patch) {
      // A null client returns server unchanged. Two tables are merged key by key. For other
      // values, if server still equals client, the patch value wins; otherwise server's own change
      // is kept.
      if(client != null) {
         if(client instanceof Hashtable && server instanceof Hashtable) {
            // A patch that is not a table cannot be merged into tables, so it is rejected.
            if(patch != null && !(patch instanceof Hashtable)) {
               throw new IllegalStateException();
            }

            server = mergeTables((Hashtable)client, (Hashtable)server, (Hashtable)patch);
         } else if(client.equals(server)) {
            server = patch;
         }
      }

      return server;
   }

   // Keys removed from the original are marked with the serializer's null marker.
   private static Hashtable mergeTables(Hashtable original, Hashtable modified, Hashtable patch) {
      // For example, client {a:1, c:3}, server {a:1, b:2} and patch {a:5} give a:5 and b:2, and c
      // gets the marker. Keys that appear only in patch are ignored.
      Hashtable result = new Hashtable();
      Enumeration keys = modified.keys();

      Object marker;
      while(keys.hasMoreElements()) {
         marker = keys.nextElement();
         Object patchChild = patch == null?null:patch.get(marker);
         Object mergedValue = mergeValues(original.get(marker), modified.get(marker), patchChild);
         // A null merge result, such as an unchanged value with no patch entry, leaves the key
         // out.
         if(mergedValue != null) {
            result.put(marker, mergedValue);
         }
      }

      keys = original.keys();

      while(keys.hasMoreElements()) {
         marker = keys.nextElement();
         if(modified.get(marker) == null) {
            result.put(marker, Serializer.NULL_MARKER);
         }
      }

      return result;
   }

   public static boolean contentEquals(byte[] arr1, byte[] arr2) {
      boolean result = false;
      // Two null arrays are equal; a null array and a non-null array are not.
      if(arr1 != null && arr2 != null) {
         if(arr1.length == arr2.length) {
            result = true;

            for(int index = 0; index < arr1.length; ++index) {
               if(arr1[index] != arr2[index]) {
                  result = false;
                  break;
               }
            }
         }
      } else if(arr1 == arr2) {
         result = true;
      }

      return result;
   }

   // Increments the array as a big-endian unsigned number, carrying into higher bytes.
   public static void increment(byte[] bytes) {
      boolean overflow = true;

      for(int index = bytes.length - 1; index >= 0; --index) {
         // For example, {0x00, 0xFF} becomes {0x01, 0x00}. An array of all 0xFF bytes wraps to all
         // zeros and the final carry is lost.
         int value = (bytes[index] & 255) + (overflow ? 1 : 0);
         overflow = value > 255;
         bytes[index] = (byte)value;
      }

   }

   public static void writeShort(short shortVal, byte[] target) {
      // Writes big-endian, always at indices 0 and 1 of target.
      target[0] = (byte)(shortVal >>> 8);
      target[1] = (byte)shortVal;
   }

   public static int readInt(byte[] source, int offset) {
      // Reads four bytes big-endian from offset. The lower bytes are masked so their sign
      // extension cannot set higher bits, so 00 00 01 FF reads as 511.
      return source[offset] << 24 | (source[++offset] & 255) << 16 | (source[++offset] & 255) << 8 | source[++offset] & 255;
   }

   public static void writeInt(int aInt, byte[] aClientDataBuffer, int aBufferOffset) {
      // Writes big-endian into offset through offset+3.
      aClientDataBuffer[aBufferOffset] = (byte)(aInt >>> 24);
      aClientDataBuffer[++aBufferOffset] = (byte)(aInt >>> 16);
      aClientDataBuffer[++aBufferOffset] = (byte)(aInt >>> 8);
      aClientDataBuffer[++aBufferOffset] = (byte)aInt;
   }

   public static void writeLong(long aLong, byte[] aClientDataBuffer, int aBufferOffset) {
      int upperInt = (int)(aLong >>> 32);
      // Needs eight bytes from the offset: the high word goes first and the low word goes at
      // offset+4.
      int lowerInt = (int)(4294967295L & aLong);
      writeInt(upperInt, aClientDataBuffer, aBufferOffset);
      writeInt(lowerInt, aClientDataBuffer, aBufferOffset + 4);
   }

   public static void fill(byte[] array, byte value) {
      for(int index = 0; index < array.length; ++index) {
         array[index] = value;
      }

   }

   public static String[] toStringArray(Vector vector) {
      String[] array = new String[vector.size()];

      for(int index = 0; index < array.length; ++index) {
         // Each element must be a String or null, or the cast fails.
         array[index] = (String)vector.elementAt(index);
      }

      return array;
   }

   public static boolean contains(int[] source, int value) {
      boolean result = false;
      if(source != null) {
         for(int index = 0; index < source.length; ++index) {
            if(source[index] == value) {
               result = true;
               break;
            }
         }
      }

      return result;
   }

   public static Object[] toObjectArray(int[] ids) {
      int size = ids.length;
      Object[] result = new Object[size];

      for(int index = 0; index < size; ++index) {
         // Autoboxes each int into an Integer.
         result[index] = ids[index];
      }

      return result;
   }
}
