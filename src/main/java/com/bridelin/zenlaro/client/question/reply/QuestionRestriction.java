/*
 * One restriction of a question, read from the stream as condition, expression, questionId and
 * position. It can be turned into the model restriction and is ordered by position through
 * compareTo2.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;

import java.io.DataInput;
import java.io.IOException;

public final class QuestionRestriction implements Orderable {
  protected byte[] condition;               /* binary buffer with the restriction condition */
  protected byte[] expression;
  protected short questionId;
  protected short position;

  public QuestionRestriction() {
  }
  /**
   * Reads the four fields from the stream's current position. Question.load calls this after all
   * answers have been read.
   */
  public QuestionRestriction(DataInput input) throws IOException {
    this.condition= Serializer.readBytes(input);
    this.expression= Serializer.readBytes(input);
    this.questionId= Serializer.readVarShort(input);
    this.position= Serializer.readVarShort(input);
  }

  /**
   * Passes the stored arrays on as they are, in the same field order as the read.
   */
  public final com.bridelin.zenlaro.client.model.QuestionRestriction toModel() {
    return new com.bridelin.zenlaro.client.model.QuestionRestriction(this.condition, this.expression,
        this.questionId, this.position);
  }

  @Override
  public final String toString() {
    StringBuffer buffer= new StringBuffer();
    buffer.append("questionrestriction=[ COND=").append(StringUtils2.byteArrayLengthString(this.condition));
    buffer.append("; EXPR=").append(StringUtils2.byteArrayLengthString(this.expression));
    buffer.append("; NQID=").append(this.questionId);
    buffer.append("; POS=").append(this.position).append(']');
    return buffer.toString();
  }

  @Override
  public final int compareTo2(final Object object) {
    if ((object == null) || !(object instanceof QuestionRestriction)) {
      return 0;
    } else {
      final QuestionRestriction qr2= (QuestionRestriction)object;
      return this.position-qr2.position;
    }
  }
}
