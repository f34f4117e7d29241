/*
 * Holds a pair of masterdata records, primary and secondary, for one pool and key, either decoded
 * or as one encrypted blob. encrypt serializes the bucket's encryption header, both records'
 * payloads, the sequence and the flags into a buffer, then encrypts that buffer with the Cipher
 * into encodedData. decrypt reverses that layout, rebuilds both records and decrypts their
 * content. Buckets order by timestamp.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MasterdataBucket implements Orderable {

   public final long poolId;
   public final String key;
   public final long timestamp;
   public MasterdataRecord primary;
   public MasterdataRecord secondary;
   private int sequence;
   private boolean readOnly;
   private boolean archived;

   /**
    * Encrypted bucket bytes, set by the second constructor and by encrypt, and cleared after a
    * successful decrypt.
    */
   public byte[] encodedData;

   protected byte encryptionType;
   protected byte[] encryptionIV;
   protected byte[] encryptionHMAC;

   /**
    * Once this is true, decrypt returns without doing any work, so a bucket is decoded at most
    * once.
    */
   protected boolean decrypted = false;

   public MasterdataBucket(long poolId, String key, long timestamp, MasterdataRecord primary, MasterdataRecord secondary, int sequence, boolean readOnly, boolean archived) {
      this.poolId = poolId;
      this.key = key;
      this.timestamp = timestamp;
      this.primary = primary;
      this.secondary = secondary;
      this.sequence = sequence;
      this.readOnly = readOnly;
      this.archived = archived;
   }

   public MasterdataBucket(long poolId, String key, long timestamp, byte[] encodedData) {
      this.poolId = poolId;
      this.key = key;
      this.timestamp = timestamp;
      this.encodedData = encodedData;
   }

   public final void decrypt(Cipher cipher, CipherMode filters_cipherMode_active) throws ZenlaroException {
      try {
         if (!decrypted) {
            // Without encoded bytes nothing is read, and the bucket stays undecrypted.
            if (encodedData != null) {
               byte[] byteArray = cipher.decrypt(encodedData);
               DataInputStream dataIS = new DataInputStream(new ByteArrayInputStream(byteArray));

               // Reads follow the exact order that encrypt writes: type, IV, HMAC, primary,
               // secondary, sequence, readOnly, archived.
               this.encryptionType = Serializer.readByte(dataIS);
               this.encryptionIV = Serializer.readBytes(dataIS);
               this.encryptionHMAC = Serializer.readBytes(dataIS);

               this.primary = new MasterdataRecord(poolId, key);
               this.primary.readPayload(dataIS);
               this.primary.decryptContent(cipher, filters_cipherMode_active);

               this.secondary = new MasterdataRecord(poolId, key);
               this.secondary.readPayload(dataIS);
               this.secondary.decryptContent(cipher, filters_cipherMode_active);

               this.sequence = Serializer.readVarInt(dataIS);
               this.readOnly = Serializer.readBool(dataIS);
               this.archived = Serializer.readBool(dataIS);

               // The flag is set and the blob dropped only after every read has succeeded. An
               // earlier failure leaves encodedData in place so decrypt can run again, though
               // fields read before the failure keep their new values.
               decrypted = true;
               encodedData = null;
            }
         }
      } catch (Exception ex) {
         // Any failure, including cipher or stream errors, is rethrown as a ZenlaroException.
         throw new ZenlaroException((short) 16, cipher, ex, (byte) 3);
      }
   }

   public final void encrypt(Cipher cipher, CipherMode filters_cipherMode_active) throws Exception {
      // Requires primary and secondary to be set, so a bucket built from encoded bytes must be
      // decrypted first.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dataOS = new DataOutputStream(bos);

      Serializer.writeByte(this.encryptionType, dataOS);
      Serializer.writeBytes(this.encryptionIV, dataOS);
      Serializer.writeBytes(this.encryptionHMAC, dataOS);

      // write primary and secondary masterdata individually
      primary.writeRecord(dataOS, filters_cipherMode_active);
      secondary.writeRecord(dataOS, filters_cipherMode_active);

      Serializer.writeVarInt(this.sequence, dataOS);
      Serializer.writeBool(this.readOnly, dataOS);
      Serializer.writeBool(this.archived, dataOS);

      // encodedData is replaced, but the decrypted flag stays as it was.
      this.encodedData = cipher.encrypt(bos.toByteArray());
   }

   @Override
   public final int compareTo2(Object a) {
      // Null and other types compare as equal. Otherwise the older timestamp sorts first.
      if (a == null) return 0;
      if (a instanceof MasterdataBucket) {
         MasterdataBucket mine = (MasterdataBucket) a;
         if (timestamp > mine.timestamp) return 1;
         if (timestamp < mine.timestamp) return -1;
      }
      return 0;
   }

}
