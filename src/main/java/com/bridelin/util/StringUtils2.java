/*
 * Provides static string helpers: null-tolerant comparison and conversion, rendering of arrays,
 * vectors and enumerations as bracketed comma lists, hex and UTF-8 byte conversion, splitting,
 * chunking, padding, parsing with defaults, and decimal formatting. toStringOrNull sends byte
 * arrays to bytesToString and object arrays to arrayToStringWithNulls, which calls toStringOrNull
 * again for each element, so nested arrays are rendered recursively. Many methods use isBlank as
 * their guard against null or whitespace-only input. Every method is static and no state is kept
 * between calls.
 */
package com.bridelin.util;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final public class StringUtils2 {
  /**
   * Two nulls are equal because the reference comparison is reached only when at least one side is
   * null, and one null with one non-null is unequal.
   */
  public static boolean equalsNullSafe(String str1, String str2) {
    if (str1 != null && str2 != null)
      return str1.equals(str2);
    else 
      return str1 == str2;
  }
  
  /**
   * Null is compared as the empty string, so null and "" give 0 and null sorts before "a".
   */
  public static int compareNullSafe(String str1, String str2) {
    return (toStringOrEmpty(str1).compareTo(toStringOrEmpty(str2)));
  }  
  
  public static String bytesToString(byte[] bytes) {
    if (bytes == null)
      return null;
    
    // Bytes are written as signed decimals, so {1, -1} becomes "[1,-1]".
    StringBuffer result = new StringBuffer("[");
    for (int i = 0; i < bytes.length; ++i) {
      if (i > 0)
        result.append(',');
      
      result.append(bytes[i]);
    }

    return result.append("]").toString();
  }

  public static String vectorToString(Vector vector) {
    if (vector == null)
      return null;
    
    StringBuffer result = new StringBuffer("[");
    for (int i = 0; i < vector.size(); ++i) {
      if (i > 0)
        result.append(',');
      
      result.append(vector.elementAt(i));
    }

    return result.append("]").toString();
  }

  public static String enumerationToString(Enumeration enumeration) {
  if (enumeration == null)
  return null;

  StringBuffer result = new StringBuffer("[");
  boolean first=true;
  // Reading consumes the enumeration, so the caller cannot iterate it again afterwards.
  while (enumeration.hasMoreElements()){
    String elem=enumeration.nextElement().toString();
    if(!first)
      result.append(',');
    result.append(elem);
    first=false;
    }
  return result.append("]").toString();
  }
  
  public static String arrayToString(Object[] arr) {
    return arrayToStringWithNulls(arr, true);
  }

  public static String byteArrayLengthString(byte [] arr){
    return (arr == null) ? null : Integer.toString(arr.length);
  }

  public static String arrayLengthString(Object [] arr){
    return (arr == null) ? null : Integer.toString(arr.length);
  }

  public static String arrayToStringWithNulls(Object[] arr, boolean expandNulls) {
    if (arr == null) {
    return null;
    }
    StringBuffer result = new StringBuffer("[");
    boolean first = true;
    for (int i = 0; i < arr.length; i++) {
      Object elem = arr[i];
      // With expandNulls false, a null element is dropped together with its comma, so {a, null, b}
      // gives "[a,b]"; with true it gives "[a,null,b]".
      if (elem == null && !expandNulls) {
        continue;
      }
      if (first) {
        first = false;
      } else {
        result.append(',');
      }
      result.append(toStringOrNull(elem));
    }
    return result.append("]").toString();
  }

  public static String toStringOrEmpty (Object obj) {
    return (obj == null) ? "" : toStringOrNull(obj);
  }

  /**
   * Checking byte[] before Object[] matters only for clarity, since a primitive array is never an
   * Object[]; arrays of arrays recurse through arrayToStringWithNulls.
   */
  public static String toStringOrNull (Object obj) {
  if (obj == null) {
  return null;
  } else if (obj instanceof byte[]){
  return bytesToString((byte[])obj);
  } else if(obj instanceof Object[]) {
  return arrayToStringWithNulls((Object[])obj, true);
  }

  return obj.toString();
  }

  public static boolean isEmpty(String input) {
    return input == null || input.length() == 0;
  }

  public static boolean isBlank(String input) { 
    // Whitespace-only strings count as blank because of the trim.
    return (input == null || input.trim().length() <= 0); 
  }

  public static String replaceAllOccurrences(String in, String find, String repl) {
    if (isBlank(in) || find == null || find.length() == 0) 
      return in;

    int index, start = 0;
    StringBuffer out = new StringBuffer();

    // Matches are found left to right without overlap, and the search resumes after each match, so
    // replacement text is never searched again; "aaa" with find "aa" and repl "b" gives "ba".
    while ((index = in.indexOf(find, start)) >= 0) {
      out.append(in.substring(start, index));
      out.append(repl);
      start = index + find.length();
    }
    out.append(in.substring(start));
    return out.toString();
  }

  /** Joins a directory and a relative name with one "/" between them; a blank directory gives the name. */
  public static String joinPath(String dir, String name) {
    // A whitespace-only directory also yields the bare name.
    if (isBlank(dir)) {
      return name;
    }
    return dir.endsWith("/") ? dir + name : dir + "/" + name;
  }

  public static String substringBefore(String text, String substr) {
    // Only the first occurrence is used, and null is returned when the substring is absent.
    int idx = text.indexOf(substr);
    return (idx < 0) ? null : text.substring(0, idx);
  }

  public static String substringAfter(String text, String substr) {
    int idx = text.indexOf(substr);
    return (idx < 0) ? null : text.substring(idx + substr.length());
  }

  public static String longToHex(long l) {
    // The sign is written in front of the hex digits, so -255 gives "-ff".
    if (l < 0L)
      return "-"+Long.toString(-l, 16);
    else 
      return Long.toString(l, 16);
  }

  public static String bytesToHex(byte[] bytes) {
    if (bytes == null)
      return "";
    StringBuffer sb = new StringBuffer();
    for (byte b : bytes) {
      // Mask to bottom byte in case the byte is negative
      String str = Integer.toHexString(b & 0xFF);
      if (str.length() < 2)
        sb.append("0");
      sb.append(str);
    }
    return sb.toString();
  }

  public static byte[] hexToBytes(String str) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Pairs of characters are read, so an odd trailing character is ignored; "0aff" gives {10,
    // -1}.
    for (int i=0; i<(str.length()/2); i++) {
      int idx = i*2;
      baos.write((char)(Integer.parseInt(str.substring(idx, idx+2),16)));
    }
    return baos.toByteArray();
  }  

  public static String bytesToUtf8(byte[] bytes) {
    if (bytes == null)
      return null;
    try {
      int len = bytes.length;
      
      // Drop trailing 0x00 padding
      while (len > 0 && bytes[len-1] == 0) {
        len--;
      }
      return new String(bytes, 0, len, "UTF-8");        
    } catch (Exception e) {
      // return bytes as HEX string if they can't be decoded as UTF-8
      return bytesToHex(bytes);
    }
  }

  public static byte[] utf8Bytes(String string) {
    try {
      return (string == null) ? null : string.getBytes("UTF-8");
    } catch (Exception e) {
      // The checked encoding exception is rethrown unchecked so callers need no throws clause.
      throw new RuntimeException(e.toString());
    }
  }
  
  public static int parseIntOrDefault(String str, int defaultVal) {
    try {
      // Integer.parseInt does not trim, so " 5" fails to parse and the default is returned.
      if (!isBlank(str))
        return Integer.parseInt(str);
    } catch (NumberFormatException e) {}
    
    return defaultVal;
  }
  
  public static long parseLongOrDefault(String str, long defaultVal) {
    try {
      if (!isBlank(str))
        return Long.parseLong(str);
    } catch (NumberFormatException e) {}
    
    return defaultVal;
  }
  
  /**
  * Breaks up string into chunks of at most 1023 characters.
  */
  public static String [] chunkString(String str){
    if(str.length() <= 1023){
      return new String [] { str };
    }
    // The count rounds up: 2500 characters give 3 segments covering 0–1023, 1023–2046 and
    // 2046–2500, while exactly 2046 characters give 2.
    int numSegments = (str.length() % 1023 == 0) ? str.length() /
                                    1023 : str.length() / 1023 + 1;
    String [] segments = new String[numSegments];
    for(int i=0; i < numSegments; i++){
      int begIdx = i * 1023;
      int endIdx = begIdx + 1023;
      if(endIdx > str.length()){
        endIdx = str.length();
      }
      segments[i] = str.substring(begIdx, endIdx);
    }
    return segments;
  }

  public static String padLeft(int totalLen, String str) {
    // A string already longer than totalLen gets no padding and is not cut; padLeft(5, "42") gives
    // "00042".
    int lenDiff = totalLen - str.length();   
    StringBuffer zeros = new StringBuffer();
    for (int i = 0; i < lenDiff; i++)
      zeros.append("0");
    return zeros.append(str).toString();
  }
  
  /**
   * Splits a string into parts that are delimited by the specified delimiter 
   * pattern.  If mid is null, null is returned.
   * 
   * @param mid  Value to be split into parts.
   * @param del  Delimiter that breaks up string.
   * @return     Collection of string objects.
   */
  public static String[] split(String mid, String del) {
    if (mid == null)
      return null;
    
    Vector vec = new Vector();
    String str = mid;
    int len = del.length();
    // Empty fields are kept: "a,,b" split on "," gives ["a", "", "b"], a trailing delimiter adds a
    // final "", and input without the delimiter gives one element.
    int i = str.indexOf(del);
    while (i >= 0) {
      String s = str.substring(0, i);
      str = str.substring(i + len);
      vec.addElement(s);
      i = str.indexOf(del);
    }
    vec.addElement(str);
    String[] splits = new String[vec.size()];
    if (vec.size() > 0)
      for (int lcv = 0; lcv < vec.size(); lcv++)
        splits[lcv] = (String) vec.elementAt(lcv);
    return splits;
  }
  
  public static int lastIndexOfChar(String str, char ch) {
    char[] chars = str.toCharArray();
    for (int i = chars.length -1; i >=0 ; i--) {
      if(chars[i] == ch)
        return i;
    }
    return -1;
  }
  
  /**
   * Skips the first qty fields delimited by '\244' and returns the rest.
   * If qty is zero, the whole input is returned.
   * @returns Null if more fields were specified than actually existed. 
   */
  public static String skipDelimitedFields(String input, int qty) {
    // A negative qty skips the loop, leaves clipIndex at 0 and so returns null.
    if (qty == 0) return input;
    int clipIndex = 0;
    int delIndex = 0;
    int runs = 0;
    while (runs < qty) { // We knock off qty fields, then return the rest.
      int tempIndex = input.indexOf(164, delIndex);
      if (tempIndex < 0) {
        clipIndex = -1; // Not enough fields.
        break;
      }
      // clipIndex points just past the delimiter; for "a\244b\244c" with qty 2 it ends at 4 and
      // the result is "c".
      clipIndex = tempIndex + 1;
      delIndex = clipIndex;
      runs++;
    }
    return (clipIndex > 0) ? input.substring(clipIndex) : null;  
  }

  // Counts the number of instances of a given character in a given string.
  public static int countChar(String input, char delim) {
    if (input == null || input.length() == 0)
      return 0;
      
    int count = 0;
    for (int i = 0; i < input.length(); i++) {
      if (input.charAt(i) == delim)
        count++;
    }
    return count;
  }

  public static boolean parseBoolean(String input) {
  boolean result = false;
  if (input != null) {
  String val = input.trim();
  // The trimmed value is matched case-insensitively against "true", "1" and "yes"; anything else,
  // including null, gives false.
  result = val.equalsIgnoreCase("true") | val.equalsIgnoreCase("1");
  result = result | val.equalsIgnoreCase("yes");
  }
  return result;
  }
  
  public static String applyReplacements(Hashtable params, String str) {
    if(params != null) {
          Enumeration keys = params.keys();
          while(keys.hasMoreElements()) {
              // Keys are applied in Hashtable enumeration order and each replacement works on the
              // output of the previous ones, so keys that overlap or appear inside other values
              // can give results that depend on that order; null values are replaced with "".
              String key = keys.nextElement().toString();
              String value = StringUtils2.toStringOrEmpty(params.get(key));
              str = StringUtils2.replaceAllOccurrences(str, key, value);
          }
      }
    return str;
  }
  
  public static String doubleToPlainString(double d) {
    // String.valueOf may still produce exponent form, such as "1.0E10" for 1e10.
    return String.valueOf(d).replaceFirst(",", ".");
  }
  
  /**
   * Checks if the given sub string is contained in the original string.
   * @param original  Original string to be searched.
   * @param sub       Sub string to find.
   * @return          True if sub is contained in original; otherwise false.
   */
  public static boolean containsSubstring(String original, String sub){
    // A null original gives false instead of throwing.
    return original != null && original.indexOf(sub) >= 0;
  }

  public static String formatDecimal(double value, int decPlaces, boolean stripZeros) {
    if(decPlaces < 0) {
      throw new IllegalArgumentException("Illegal value for number of decimal places " 
                                         + decPlaces + ". Should be 0 or more");
    }
    
    String str = String.valueOf(value);
    // Large or small values print in exponent form, which would break the split on '.', so they
    // are rewritten as plain digits: 1.0E7 becomes "10000000".
    if (str.indexOf('E') >= 0) {
      str = BigDecimal.valueOf(value).toPlainString();
    }
    
    String decimals = null;
    String number = str;
    
    if (str.contains(".")) {
      int dotPos = str.indexOf(".");
      number = str.substring(0, dotPos);
      decimals = str.substring(dotPos + 1);
    }
    
    // Strip off unnecessary zeros
    if(decimals != null && Double.parseDouble(decimals) != 0) {
      String decPart = "";
      if(decPlaces > 0) {
        // Short decimals are padded with zeros, so 2.5 with 3 places gives "2.500".
        if (isBlank(decimals) || decPlaces > decimals.length()) {
          decPart = "." + decimals;
          for(int i = decimals.length(); i < decPlaces; i++) {
            decPart += "0";
          }
        }
        else {
          decPart = "." + decimals.substring(0, decPlaces);
        }
      }
      number += decPart;
    }
    else if(!stripZeros) {
      String decPart = "";
      for(int i=0; i<decPlaces; i++){
        decPart += "0";
      }
      number += (decPlaces > 0) ? "." + decPart : "";
    }
    
    return number;
  }
  
} // StringUtils2
