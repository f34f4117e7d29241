/*
 * One validation rule of a question, read from the shared stream as position, condition,
 * expression, encrypted text, type and inverted flag. The text is decrypted with a key tied to the
 * rule's position, and rules order by position through compareTo2.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.io.DataInput;

public final class Validation implements Orderable {
  protected short position;
  protected byte type;
  protected String text;
  protected byte[] expression;
  protected byte[] condition;
  protected boolean inverted;

  public Validation(DataInput input, CipherMode cm, byte[] userKey) throws Exception {
    this.position = Serializer.readVarShort(input);
    // The position must be read first, because the text key depends on it. The key is userKey plus
    // byte 86 plus the position's high and low bytes. For example, position 258 appends 86, 1, 2.
    byte[] tempKey = DataUtils.concat(userKey, new byte[]{86, (byte)(this.position >> 8), (byte)this.position});
    this.condition = Serializer.readBytes(input);
    this.expression = Serializer.readBytes(input);
    // The text key is ready before the text bytes are reached, which come after condition and
    // expression.
    this.text = cm.applyToText(Serializer.readBytes(input), tempKey);
    this.type = Serializer.readByte(input);
    this.inverted = Serializer.readBool(input);
  }

  protected Validation() {}

  @Override
  public final String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("validation=[ COND=").append(StringUtils2.byteArrayLengthString(this.condition));
    buffer.append("; TEXT=").append(this.text);
    buffer.append("; TYPE=").append(this.type);
    buffer.append("; POS=").append(this.position).append(']');
    return buffer.toString();
  }

  @Override
  public final int compareTo2(final Object object) {
    if ((object == null) || !(object instanceof Validation)) {
      return 0;
    } else {
      final Validation qv2= (Validation)object;
      return this.position-qv2.position;
    }
  }

  public final com.bridelin.zenlaro.client.model.Validation toModel() {
    return new com.bridelin.zenlaro.client.model.Validation(this.condition, this.expression, this.text, this.type,
        this.position, this.inverted);
  }
}
