/*
 * Stores a named variable with a priority and timestamp, whose value is an encrypted inner record.
 * The building constructor serializes the object through the mapped serializer and wraps it with a
 * record id, a date and an encryption header. It then encrypts the whole record with the Cipher
 * into value. decodeValue decrypts value back into those fields, after which getValue rebuilds the
 * object. A variable read from a stream holds only a name and the encrypted value, so decodeValue
 * must run before getValue.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.cipher.CipherKey;
import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class StoredVariable implements Encryptable, Orderable {

   public String name;
   public short priority;
   public long timestamp;

   protected byte encryptionType;
   protected byte[] encryptionIV;
   protected byte[] encryptionHMAC;

   /**
    * Mapped-serialized form of the object, filled by the building constructor or by decodeValue.
    */
   protected byte[] data;
   /**
    * The encrypted inner record, and the only payload that writeTo writes.
    */
   public byte[] value;
   protected int recordId;
   protected Date date;

   /**
    * One key object shared by all instances for the mapped serializer.
    */
   private final static CipherKey sharedKey = new CipherKey();

   public StoredVariable() {

   }

   public StoredVariable(String name, short priority, long timestamp,byte[] value){
      this.name = name;
      this.priority = priority;
      this.timestamp = timestamp;
      this.value = value;
  }

   public StoredVariable(int recordId, String name, Object value, Cipher cipher, CipherMode variables_cipherModeOrActive, short priority,
         byte encryptionType, byte[] encryptionIV, Date time) throws IOException {
      this.date = time;
      this.recordId = recordId;
      this.name = name;
      this.priority = priority;
      // time must be non-null, since both date and timestamp come from it.
      this.timestamp = time.getTime();

      this.encryptionType = encryptionType;
      // type 0 means no encryption
      if (this.encryptionType == 0) {
         this.encryptionIV = new byte[0];
         this.encryptionHMAC = new byte[0];
      } else {
         this.encryptionIV = encryptionIV;
         // The IV is assigned first because computeMac reads it, and name must already be set
         // because it is part of the MAC. The MAC key is the cipher mode's iv field.
         this.encryptionHMAC = computeMac(variables_cipherModeOrActive.iv);
      }

      this.data = Serializer.mappedObjectToBytes(value, variables_cipherModeOrActive, sharedKey, this.encryptionIV);

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dataOS = new DataOutputStream(bos);
      // The field order must match decodeValue: record id, data, date, type, IV, HMAC.
      Serializer.writeVarInt(this.recordId, dataOS);
      Serializer.writeBytes(this.data, dataOS);
      Serializer.writeDate(this.date, dataOS);
      Serializer.writeByte(this.encryptionType, dataOS);
      Serializer.writeBytes(this.encryptionIV, dataOS);
      Serializer.writeBytes(this.encryptionHMAC, dataOS);

      this.value = cipher.encrypt(bos.toByteArray());
   }

   public StoredVariable(DataInput is) throws IOException {
      this.name = Serializer.readNullableString(is);
      // The stream form holds no priority, so it defaults to 0, and data stays unset until
      // decodeValue runs.
      this.priority = 0;
      this.value = Serializer.readBytes(is);
   }

   public final Object getValue(CipherMode variables_cipherModeOrActive) {
      return Serializer.mappedBytesToObject(this.data, variables_cipherModeOrActive, sharedKey, encryptionIV);
   }

   @Override
   public final byte getEncryptionType() {
      return this.encryptionType;
   }

   @Override
   public final byte[] getEncryptionIV() {
      return this.encryptionIV;
   }

   @Override
   public final byte[] getEncryptionHMAC() {
      return this.encryptionHMAC;
   }

   @Override
   public final byte[] computeMac(byte[] hmacKey) {
      if (hmacKey == null) {
         return null;
      }
      final Mac hmac2 = new DefaultHmac();
      hmac2.init(hmacKey);
      hmac2.update(this.encryptionIV);
      hmac2.update(StringUtils2.utf8Bytes(this.name));
      return hmac2.doFinal();
   }

   /**
    * Fields are assigned in stream order, so a failure midway leaves the earlier ones updated. Any
    * failure is rethrown as a ZenlaroException.
    */
   public final void decodeValue(Cipher cipher) throws ZenlaroException {
      try {
         byte[] byteArray = cipher.decrypt(this.value);
         ByteArrayInputStream bos = new ByteArrayInputStream(byteArray);
         DataInputStream dataIS = new DataInputStream(bos);
         this.recordId = Serializer.readVarInt(dataIS);
         this.data = Serializer.readBytes(dataIS);
         this.date = Serializer.readDate(dataIS);
         this.encryptionType = Serializer.readByte(dataIS);
         this.encryptionIV = Serializer.readBytes(dataIS);
         this.encryptionHMAC = Serializer.readBytes(dataIS);
      } catch (Exception ex) {
         throw new ZenlaroException((short) 17, cipher, ex, (byte) 3);
      }
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("melvar=[");
      sb.append(" VNAM=").append(name);
      sb.append("; VVAL=").append(StringUtils2.byteArrayLengthString(value));
      sb.append(']');
      return sb.toString();
   }

   /**
    * value must be non-null, since its length is read for the returned result.
    */
   public final int writeTo(DataOutput os) throws IOException {
      Serializer.writeString(name, os);
      Serializer.writeVarShort(priority, os);
      Serializer.writeBytes(value, os);
      return 20 + value.length;
   }

   @Override
   public final int compareTo2(Object a) {
      if (a == null) return 0;
      if (a instanceof StoredVariable) {
         StoredVariable stored = (StoredVariable) a;
         // Higher priority sorts first: with this at 5 and the other at 2, the result is 2 - 5 =
         // -3. Equal priorities fall back to ascending timestamp, and null or other types compare
         // as equal.
         if (stored.priority != priority) {
            return stored.priority - priority;
         } else if (timestamp < stored.timestamp) {
            return -1;
         } else if (timestamp != stored.timestamp) {
            return 1;
         }
      }
      return 0;
   }


}
