/*
 * Represents one masterdata record with a key and pool group. Three text filters and a description
 * are stored encrypted, each with its own variant of the record's IV. Three numeric filters are
 * stored in the clear, and the content object is held as encrypted bytes. readHeader or
 * readPayload fill the encrypted forms from a stream, decryptFields turns the filter bytes into
 * text, and decryptContent turns the data into content. updateFields sets new plaintext and
 * re-encrypts the content. writeRecord encrypts any field still lacking an encrypted form, then
 * writes the same layout that readPayload reads.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.cipher.CipherKey;
import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MasterdataRecord implements Encryptable {

   protected final long poolId;

   protected String poolGroup;

   protected String key;

   protected String filter1;

   protected String filter2;

   protected String filter3;

   /**
    * Numeric filters 4 to 6 are never encrypted and go to the stream as nullable longs.
    */
   protected Long filter4;

   protected Long filter5;

   protected Long filter6;

   protected String description;

   protected byte encryptionType;

   protected byte[] encryptionIV;

   protected byte[] encryptionHMAC;

   /**
    * Cipher-encrypted serialized content, which decryptContent turns into content and updateFields
    * rebuilds.
    */
   protected byte[] encryptedData;

   /**
    * Encrypted filter text, which writeRecord fills from filter1 while this is null and
    * updateFields clears.
    */
   protected byte[] encryptedFilter1;

   protected byte[] encryptedFilter2;

   protected byte[] encryptedFilter3;

   protected byte[] encryptedDescription;

   protected Object content;

   /**
    * One key object shared by every instance and passed to the mapped serializer for content.
    */
   private final static CipherKey sharedKey = new CipherKey();

   public MasterdataRecord(long poolId) {
      this.poolId = poolId;
   }

   public MasterdataRecord(long poolId, String key) {
      this.poolId = poolId;
      this.key = key;
   }

   public MasterdataRecord(long poolId, String poolGroup, String key, String filter1, String filter2, String filter3, Long filter4, Long filter5, Long filter6, String description, byte encryptionType, byte[] encryptionIV, byte[] encryptionHMAC, byte[] data) {
      this.poolId = poolId;
      this.poolGroup = poolGroup;
      this.key = key;
      this.filter1 = filter1;
      this.filter2 = filter2;
      this.filter3 = filter3;
      this.filter4 = filter4;
      this.filter5 = filter5;
      this.filter6 = filter6;
      this.description = description;
      this.encryptionType = encryptionType;
      this.encryptionIV = encryptionIV;
      this.encryptionHMAC = encryptionHMAC;
      this.encryptedData = data;
   }

   public final long getPoolId() {
      return this.poolId;
   }

   public final String getPoolGroup() {
      return this.poolGroup;
   }

   public final String getKey() {
      return this.key;
   }

   public final String getFilter1() {
      return this.filter1;
   }

   public final String getFilter2() {
      return this.filter2;
   }

   public final String getFilter3() {
      return this.filter3;
   }

   public final Long getFilter4() {
      return this.filter4;
   }

   public final Long getFilter5() {
      return this.filter5;
   }

   public final Long getFilter6() {
      return this.filter6;
   }

   public final String getDescription() {
      return this.description;
   }

   public final byte[] getEncryptedData() {
      return this.encryptedData;
   }

   /**
    * Reads the key, encryption type, IV and HMAC, then the same payload that readPayload reads, so
    * readPayload alone suits streams that keep the header elsewhere.
    */
   public final void readHeader(DataInput is) throws IOException {
      this.key = Serializer.readString(is);
      this.encryptionType = Serializer.readByte(is);
      this.encryptionIV = Serializer.readBytesOrEmpty(is);
      this.encryptionHMAC = Serializer.readBytesOrEmpty(is);
      readPayload(is);
   }

   public final void readPayload(DataInput is) throws IOException {
      // The order must match writeRecord: pool group, three encrypted filters, three numeric
      // filters, encrypted description, encrypted data.
      this.poolGroup = Serializer.readNullableString(is);
      this.encryptedFilter1 = Serializer.readBytes(is);
      this.encryptedFilter2 = Serializer.readBytes(is);
      this.encryptedFilter3 = Serializer.readBytes(is);
      this.filter4 = Serializer.readNullableLong(is);
      this.filter5 = Serializer.readNullableLong(is);
      this.filter6 = Serializer.readNullableLong(is);
      this.encryptedDescription = Serializer.readBytes(is);
      this.encryptedData = Serializer.readBytes(is);
   }

   /**
    * Reads encryptionIV, so the IV must already be loaded.
    */
   public final void decryptFields(CipherMode filterCipherMode) {
      // Each field decrypts with the IV extended by its own number, 1 to 3 for the filters and 4
      // for the description. These match the numbers writeRecord encrypts with, and swapping them
      // would garble the text.
      this.filter1 = filterCipherMode.applyToText(this.encryptedFilter1, DataUtils.appendByte(this.encryptionIV, (byte) 1));
      this.filter2 = filterCipherMode.applyToText(this.encryptedFilter2, DataUtils.appendByte(this.encryptionIV, (byte) 2));
      this.filter3 = filterCipherMode.applyToText(this.encryptedFilter3, DataUtils.appendByte(this.encryptionIV, (byte) 3));
      this.description = filterCipherMode.applyToText(this.encryptedDescription, DataUtils.appendByte(this.encryptionIV, (byte) 4));

      this.filter1 = StringUtils2.toStringOrEmpty((Object) this.filter1);
      this.filter2 = StringUtils2.toStringOrEmpty((Object) this.filter2);
      this.filter3 = StringUtils2.toStringOrEmpty((Object) this.filter3);
      this.description = StringUtils2.toStringOrEmpty((Object) this.description);
   }

   /**
    * An encrypted form that already exists is written as it is; updateFields clears it so the new
    * plaintext values are encrypted here.
    */
   public final void writeRecord(DataOutput os, CipherMode filterCipherMode) throws IOException {
      // encrypt each set field that has no encrypted form yet
      if (this.filter1 != null && this.encryptedFilter1 == null) this.encryptedFilter1 = filterCipherMode.applyString(this.filter1, DataUtils.appendByte(this.encryptionIV, (byte) 1));
      if (this.filter2 != null && this.encryptedFilter2 == null) this.encryptedFilter2 = filterCipherMode.applyString(this.filter2, DataUtils.appendByte(this.encryptionIV, (byte) 2));
      if (this.filter3 != null && this.encryptedFilter3 == null) this.encryptedFilter3 = filterCipherMode.applyString(this.filter3, DataUtils.appendByte(this.encryptionIV, (byte) 3));
      // A null plaintext leaves its encrypted slot untouched, so after updateFields that slot is
      // written as null.
      if (this.description != null && this.encryptedDescription == null)
         this.encryptedDescription = filterCipherMode.applyString(this.description, DataUtils.appendByte(this.encryptionIV, (byte) 4));

      Serializer.writeString(this.poolGroup, os);
      Serializer.writeBytes(this.encryptedFilter1, os);
      Serializer.writeBytes(this.encryptedFilter2, os);
      Serializer.writeBytes(this.encryptedFilter3, os);
      Serializer.writeNullableLong(this.filter4, os);
      Serializer.writeNullableLong(this.filter5, os);
      Serializer.writeNullableLong(this.filter6, os);
      Serializer.writeBytes(this.encryptedDescription, os);
      // encryptedData is written as it is, because only updateFields re-encrypts content.
      Serializer.writeBytes(this.encryptedData, os);
   }

   public final void decryptContent(Cipher cipher, CipherMode cipherMode) throws ZenlaroException {
      try {
         // Decrypts the data with the Cipher, then decodes it through the mapped serializer using
         // cipherMode, the shared key and the IV.
         this.content = Serializer.mappedBytesToObject(cipher.decrypt(this.encryptedData), cipherMode, sharedKey, this.encryptionIV);
      } catch (Exception ex) {
         throw new ZenlaroException((short) 16, cipher, ex, (byte) 3);
      }
   }

   public final Object getContent() {
      return this.content;
   }

   /**
    * Replaces every plaintext field, including with nulls, and keeps the content object as given.
    */
   public final void updateFields(String poolGroup, String filter1, String filter2, String filter3, Long filter4, Long filter5, Long filter6, String description, Object content, Cipher cipher,
         CipherMode cipherMode) {
      try {
         this.poolGroup = poolGroup;
         this.filter1 = filter1;
         this.filter2 = filter2;
         this.filter3 = filter3;
         this.filter4 = filter4;
         this.filter5 = filter5;
         this.filter6 = filter6;
         this.description = description;
         this.encryptedFilter1 = this.encryptedFilter2 = this.encryptedFilter3 = this.encryptedDescription = null;
         // Content is serialized with the current IV and encrypted before content is assigned. If
         // this step fails, the fields above are already changed.
         this.encryptedData = cipher.encrypt(Serializer.mappedObjectToBytes(content, cipherMode, sharedKey, this.encryptionIV));
         this.content = content;
      } catch (Exception ex) {
         // ZenlaroException is thrown here without a throws clause, so it must be an unchecked
         // exception.
         throw new ZenlaroException((short) 19, cipher, ex, (byte) 3);
      }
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
      // The MAC covers the IV, pool group and key but no filter, description or content, so
      // changing those leaves it the same.
      final Mac hmac = new DefaultHmac();
      hmac.init(hmacKey);
      hmac.update(this.encryptionIV);
      hmac.update(StringUtils2.utf8Bytes(this.poolGroup));
      hmac.update(StringUtils2.utf8Bytes(this.key));
      return hmac.doFinal();
   }

   public String toString() {
      // The data entry shows the encrypted data length, or -1 when there is none.
      return "MasterdataCBO [poolId=" + poolId + ", poolGroup=" + poolGroup + ", key=" + key + ", filter1=" + filter1 + ", filter2=" + filter2 + ", filter3=" + filter3 + ", filter4=" + filter4 +
            ", filter5=" + filter5 + ", filter6=" + filter6 + ", description=" + description + ", encryptionAlgorithm=" + encryptionType + ", encryptionIV=" + StringUtils2.bytesToHex(encryptionIV) +
            ", encryptionHMAC=" + StringUtils2.bytesToHex(encryptionHMAC) + ", data=" + ((encryptedData == null) ? -1 : encryptedData.length) + "]";
   }

}
