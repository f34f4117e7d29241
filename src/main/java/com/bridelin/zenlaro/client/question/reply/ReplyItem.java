/*
 * One answer entry of a reply. read fills it from Reply's decrypted stream, and Reply.load then
 * attaches the item's payload from its itemData array.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;

import java.io.DataInput;
import java.io.IOException;

public final class ReplyItem {
  protected short answerId;
  protected short flags;
  protected byte answerType;
  protected byte[] checkKey;
  protected byte[] answerText;

  protected byte[] payload;

  public ReplyItem() {
  }

  /**
   * The order is answerId, flags, checkKey, answerType, answerText. checkKey comes before
   * answerType, unlike the field order.
   */
  protected final void read(DataInput dataInput) throws IOException {
    this.answerId = Serializer.readVarShort(dataInput);
    this.flags = Serializer.readVarShort(dataInput);
    this.checkKey = Serializer.readBytes(dataInput);
    this.answerType = Serializer.readByte(dataInput);
    this.answerText = Serializer.readBytes(dataInput);
  }

  protected final void setPayload(byte[] payload) {
    this.payload = payload;
  }

  /**
   * flags and payload are left out of this text.
   */
  @Override
  public final String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("replyitem=[");
    buffer.append("ASID=").append(answerId);
    buffer.append("; CKEY=").append(StringUtils2.bytesToString(checkKey));
    buffer.append("; ATYP=").append(String.valueOf(answerType));
    buffer.append("; RTXT=").append(StringUtils2.bytesToString(answerText));
    buffer.append(']');
    return buffer.toString();
  }
}
