/*
 * A reply set built from message metadata plus the encrypted nonreadMessages. load decrypts those
 * into kind, two byte blobs, counts, a date, page ids and 64 page parts. Through Codec, getFlags,
 * getIv and getMac return kind, primaryData and secondaryData, so they are filled only after load.
 * encode computes an HMAC over primaryData and messageCount. createModel uses only the constructor
 * values.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;

public class ReplySet implements Codec {
  protected short questionNumber;
  protected short pagePartNumber;
  protected short partCount;
  protected short partCountEntry;
  protected short invalidateCount;
  protected byte flag;
  protected byte[] nonreadMessages;

  protected Date createdAt;

  /**
   * Exactly 64 slots, and load fills every one from the stream.
   */
  protected final byte[][] pageParts = new byte[64][];

  protected int messageId;
  protected int messageCount;
  protected byte kind;

  protected byte[] primaryData;
  protected byte[] secondaryData;
  protected int groupCount;

  protected int pageId;
  protected int pageCount;

  public ReplySet(int messageId, int messageCount, short questionNumber, short pagePartNumber,
    short partCount, short partCountEntry, short invalidateCount, byte flag, byte[] nonreadMessages) {
    this.messageId= messageId;
    this.messageCount= messageCount;
    this.questionNumber= questionNumber;
    this.pagePartNumber= pagePartNumber;
    this.partCount= partCount;
    this.partCountEntry= partCountEntry;
    this.invalidateCount= invalidateCount;
    this.flag= flag;
    this.nonreadMessages= nonreadMessages;
  }

  public final int getMessageId() {
    return this.messageId;
  }

  public final int getMessageCount() {
    return this.messageCount;
  }

  @Override
  public final byte getFlags() {
    return this.kind;
  }

  @Override
  public final byte[] getIv() {
    return this.primaryData;
  }

  @Override
  public final byte[] getMac() {
    return this.secondaryData;
  }

  /**
   * A null key returns null instead of a MAC. Otherwise the HMAC input is primaryData followed by
   * messageCount in two bytes. secondaryData is not part of the input.
   */
  @Override
  public final byte[] encode(byte[] key) {
    if (key == null) {
      return null;
    } else {
      Mac mac = new DefaultHmac();
      mac.init(key);
      mac.update(this.primaryData);
      // messageCount is cast to short first, so only its low 16 bits count. For example, 70000
      // becomes 4464, and both produce the same MAC.
      final byte[] COUNT_BYTES= new byte[2];
      DataUtils.writeShort((short)this.messageCount, COUNT_BYTES);
      mac.update(COUNT_BYTES);
      return mac.doFinal();
    }
  }

  /**
   * Runs again on every call, re-decrypting and overwriting the fields. A stream holding fewer
   * than 64 page parts fails, and every failure becomes ZenlaroException code 14.
   */
  public final void load(Cipher cipher) throws ZenlaroException {
    try {
      DataInputStream dataInput= new DataInputStream(new ByteArrayInputStream(cipher.decrypt(this.nonreadMessages)));
      // The stream order is kind, primaryData, secondaryData, groupCount, date, pageId, pageCount,
      // then the page parts.
      this.kind= Serializer.readByte(dataInput);
      this.primaryData= Serializer.readBytes(dataInput);
      this.secondaryData= Serializer.readBytes(dataInput);
      this.groupCount= Serializer.readVarInt(dataInput);
      this.createdAt= Serializer.readDate(dataInput);
      this.pageId= Serializer.readVarInt(dataInput);
      this.pageCount= Serializer.readVarInt(dataInput);
      // Exactly 64 length-prefixed parts are read, one per slot.
      for (int i= 0; i < 64; i++) {
        this.pageParts[i]= Serializer.readBytes(dataInput);
      }
    } catch (Exception e) {
      throw new ZenlaroException((short)14, cipher, e, (byte)3);
    }
  }

  @Override
  public String toString() {
    StringBuffer buffer= new StringBuffer(256);
    buffer.append("replyset=[MUID=").append(this.messageId);
    buffer.append("; MCNT=").append(this.messageCount);
    buffer.append("; QNUM=").append(this.questionNumber);
    buffer.append("; PNUM=").append(this.pagePartNumber);
    buffer.append("; QCTN=").append(this.partCount);
    buffer.append("; QCTA=").append(this.partCountEntry);
    buffer.append("; FLAG=").append(this.flag);
    buffer.append("; GCNT=").append(this.groupCount);
    // A date that has not been loaded prints as 0.
    buffer.append("; CDAT=").append(this.createdAt != null ? this.createdAt.getTime() : 0);
    buffer.append("; PMID=").append(this.pageId);
    buffer.append("; PMC=").append(this.pageCount);
    if (this.pageParts != null) {
      for (int i= 0; i < 64; i++) {
        if (this.pageParts[i] != null) {
          buffer.append("; PPID" + i + "=").append(StringUtils2.bytesToHex(this.pageParts[i]));
        }
      }
      buffer.append(']');
    }
    return buffer.toString();
  }

  /**
   * Built only from the constructor arguments, including the still-encrypted nonreadMessages, so
   * it works without load and carries no decrypted fields.
   */
  public final com.bridelin.zenlaro.client.model.ReplySet createModel() {
    return new com.bridelin.zenlaro.client.model.ReplySet(this.messageId, this.messageCount, this.questionNumber,
        this.pagePartNumber, this.partCount, this.partCountEntry, this.invalidateCount, this.flag, this.nonreadMessages);
  }
}
