/*
 * Holds one reply. The caller supplies the encrypted rawData, the per-item itemData, count and
 * optionally pages, and load decrypts rawData into header fields and count ReplyItems. pages has
 * 64 slots indexed by page id; parsePages can build such an array from text, and toString prints
 * the filled slots as hex.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;

public class Reply {
  public short questionNumber;
  protected short partNumber;
  protected short itemTotal;
  public short questionCount;
  protected short answerCountA;

  public byte[][] itemData;
  protected ReplyItem[] items= null;

  protected Date createdAt;

  /**
   * Fixed at 64 slots. A slot stays null unless the caller fills it.
   */
  public final byte[][] pages= new byte[64][];

  public int count= 0;

  public Long invalidation= null;

  public byte[] rawData;

  /**
   * Builds exactly count items, not itemTotal. itemData needs at least count entries. Failures
   * become ZenlaroException code 15.
   */
  public final void load(Cipher cipher) throws ZenlaroException {
    try {
      DataInputStream dataInput= new DataInputStream(new ByteArrayInputStream(cipher.decrypt(this.rawData)));
      // The header order is part number, item total, answer count, then creation date. The items
      // follow directly.
      this.partNumber= Serializer.readVarShort(dataInput);
      this.itemTotal= Serializer.readVarShort(dataInput);
      this.answerCountA= Serializer.readVarShort(dataInput);
      this.createdAt= Serializer.readDate(dataInput);
      this.items= new ReplyItem[this.count];
      for (int i= 0; i < this.count; i++) {
        ReplyItem item= new ReplyItem();
        item.read(dataInput);
        // An item's payload is not in the stream. It is taken from itemData at the same index.
        item.setPayload(this.itemData[i]);
        this.items[i]= item;
      }
    } catch (Exception e) {
      throw new ZenlaroException((short)15, cipher, e, (byte)3);
    }
  }

  @Override
  public String toString() {
    StringBuffer buffer= new StringBuffer();
    buffer.append("reply=[QNUM=").append(this.questionNumber);
    buffer.append("; PNUM=").append(this.partNumber);
    buffer.append("; NNUM=").append(this.itemTotal);
    buffer.append("; QCTN=").append(this.questionCount);
    buffer.append("; QCTA=").append(this.answerCountA);
    buffer.append("; INVAL=").append(this.invalidation);
    if (this.pages != null) {
      // Walks all 64 slots and prints only the non-null ones, each tagged with its index.
      for (int i= 0; i < 64; i++) {
        byte[] page= this.pages[i];
        if (page != null) {
          buffer.append("; PID").append(i).append('=').append(StringUtils2.bytesToHex(page));
        }
      }
    }
    buffer.append(']');
    return buffer.toString();
  }

  /**
   * The input is a run of hex id, 'K', hex data, 'V'. For example, "1AK0AFFV" puts
   * hexToBytes("0AFF") in slot 26. Only the outer whitespace is trimmed. A missing K or V makes
   * substring throw, and an id of 64 or more overflows the array. A repeated id overwrites the
   * earlier slot.
   */
  public static byte[][] parsePages(final String pageString) {
    final byte[][] pages= new byte[64][];
    String workingString= pageString.trim();
    while (workingString.length() > 0) {
      final int indexK= workingString.indexOf('K');
      final int indexV= workingString.indexOf('V');
      final String idString= workingString.substring(0, indexK);
      final String dataString= workingString.substring(indexK+1, indexV);
      final long codeL= Long.parseLong(idString, 16);
      final int id= (int)codeL;
      pages[id]= StringUtils2.hexToBytes(dataString);
      workingString= workingString.substring(indexV+1);
    }
    return pages;
  }
}
