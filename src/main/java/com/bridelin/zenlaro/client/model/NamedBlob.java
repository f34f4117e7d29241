/*
 * Keeps a name with a byte value that holds a serialized object, optionally encrypted with a
 * Cipher. storeValue builds the bytes and loadValue reverses them.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;

public class NamedBlob {

   protected String name;

   protected byte[] value;

   public NamedBlob() {

   }

   public NamedBlob(String name, byte[] value) {
      this.name = name;
      this.value = value;
   }

   public final String getName() {
      return name;
   }

   public final void setName(String n2) {
      this.name = n2;
   }

   public final byte[] getValue() {
      return value;
   }

   public final void clearValue() {
      this.value = null;
   }

   /**
    * isEncrypted must match the flag used in storeValue, or the bytes are decoded in the wrong
    * form.
    */
   public final Object loadValue(Cipher c, boolean isEncrypted) {
      if (isEncrypted) {
         return Serializer.bytesToObject(c.decrypt(this.value));
      }
      return Serializer.bytesToObject(this.value);
   }

   public final void storeValue(Object value, Cipher c, boolean isEncrypted) {
      if (isEncrypted) {
         // Serialization happens before encryption, and loadValue undoes the two steps in reverse
         // order.
         this.value = c.encrypt(Serializer.objectToBytes(value));
      } else {
         this.value = Serializer.objectToBytes(value);
      }
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("melvar=[");
      sb.append(" VNAM=").append(name);
      // Only the value's length is shown, not its bytes.
      sb.append("; VVAL=").append(StringUtils2.byteArrayLengthString(value));
      sb.append(']');
      return sb.toString();
   }

}
