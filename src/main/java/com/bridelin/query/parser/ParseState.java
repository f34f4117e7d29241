package com.bridelin.query.parser;

import com.bridelin.util.StringUtils2;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Data class used during parsing to store information about the current parse state.
 */
public final class ParseState {

   public String currentKey;
   public int index;
   public final Stack stringStack;
   public final Stack tableStack;
   public final String prefix;
   public final String suffix;
   public final String open;
   public final String close;
   public final String value;
   public Hashtable params;
   public final boolean hasValue;

   public ParseState(String prefix, String suffix, String open, String close, String value) {
      // -1 means no element has been reached yet.
      this.index = -1;
      stringStack = new Stack();
      tableStack = new Stack();
      this.prefix = prefix;
      this.suffix = suffix;
      this.open = open;
      this.close = close;
      this.value = value;
      params = null;
      // Worked out once from the value given to the constructor, because value is final.
      hasValue = !StringUtils2.isBlank(value);
   }

   /** Returns the table from the top of the stack, or null if empty. */
   public final Hashtable popTable() {
      // An empty stack, or a top element that is not a Hashtable, returns null. In the second case
      // that element is still removed.
      Hashtable value = null;
      try {
         value = (Hashtable) tableStack.pop();
      } catch (Throwable t) {
         // do nothing.
      }
      return value;
   }

   /** Returns string value from top of stack, or null if empty. */
   public final String popString() {
      // An empty stack, or a top element that is not a String, returns null. In the second case
      // that element is still removed.
      String value = null;
      try {
         value = (String) stringStack.pop();
      } catch (Throwable t) {
         // do nothing.
      }
      return value;
   }

}
