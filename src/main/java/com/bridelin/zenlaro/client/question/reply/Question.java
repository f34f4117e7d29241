/*
 * Models one question as it arrives: the caller sets data, answerCount and answerDefs, and load
 * decrypts data with the cipher and reads every field from it in one fixed order. Title, text,
 * hint and validation texts are each decrypted through the CipherMode with a key built from the
 * seed and the question's own key. Answers, restrictions and validations are then read from the
 * same stream, in that order. createQuestion copies the loaded state into the model Question and
 * encodes it, so load must succeed first. toString works before load too.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.serial.Serializer;
import com.bridelin.util.ByteContainer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Question {
  public short questionNumber;

  protected byte questionType;
  protected byte pageDefault;
  protected long pageUse;
  protected byte pageType;

  protected int imageId;
  protected byte imageType;
  protected byte navigationFlags;

  protected byte[] enableCondition;

  protected byte[] loeCondition;
  protected byte[] lotCondition;
  protected byte[] lvbCondition;

  protected byte[] sensitivityCondition;

  protected byte[] validationCondition;

  protected boolean scaEnabled;

  protected byte stcValue;
  protected byte ssmValue;

  protected byte hintFlags;

  protected byte inputMode;

  protected Byte extraJ;
  protected Byte extraK;
  protected Byte extraL;
  protected Byte extraM;
  protected Byte extraN;
  protected Byte extraO;
  protected Byte extraP;
  protected Byte extraQ;
  protected Byte extraR;
  protected Byte extraS;

  protected byte[] pexpCondition;
  protected byte[] questionKey;

  protected QuestionRestriction[] restrictions;
  protected Validation[] validations = null;

  protected Answer[] answers;

  protected String title;
  protected String text;
  protected byte iconId;

  protected short pageNumber;

  protected byte optionA;
  protected byte optionB;
  protected byte optionC;

  protected String hint;

  public int answerCount;                  /* number of answers for this question */
  public ByteContainer[] answerDefs;         /* array of ByteContainer to hold answer definitions */
  public byte[] data;                      /* holds raw data for question */

  /**
   * Set only at the end of a complete parse, so a failed load can be retried. Once it is true,
   * later calls do nothing, even with a different cipher or seed.
   */
  private boolean loaded = false;

  public final void load(Cipher cipher, CipherMode mode, byte[] seed) throws ZenlaroException {
    try {
      if (!loaded) {
        // The whole payload is decrypted at once, and every field below is read from this one
        // stream.
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(cipher.decrypt(data)));

        // The read order is the wire format. pageUse is read after pageType, not in field order,
        // and swapping any two reads shifts every value after them.
        questionType = Serializer.readByte(dis);
        pageDefault = Serializer.readByte(dis);
        pageType = Serializer.readByte(dis);
        pageUse = Serializer.readVarLong(dis);
        questionKey = Serializer.readBytes(dis);

        // Base key is the seed followed by questionKey, so questionKey must be read before any
        // text. Each text field adds its own suffix byte: title 1, text 0, hint 2. For example, a
        // 4-byte seed and a 2-byte questionKey give a 6-byte base and a 7-byte key per field.
        byte[] keyBytes = DataUtils.concat(seed, questionKey);
        title = mode.applyToText(Serializer.readBytes(dis),
            DataUtils.appendByteCopy(keyBytes, (byte)1));
        text = mode.applyToText(Serializer.readBytes(dis),
            DataUtils.appendByteCopy(keyBytes, (byte)0));
        iconId = Serializer.readByte(dis);
        pageNumber = Serializer.readVarShort(dis);
        optionA = Serializer.readByte(dis);
        optionB = Serializer.readByte(dis);
        optionC = Serializer.readByte(dis);

        // The hint comes after the three option bytes in the stream and uses suffix byte 2.
        hint = mode.applyToText(Serializer.readBytes(dis),
            DataUtils.appendByteCopy(keyBytes, (byte)2));

        navigationFlags = Serializer.readByte(dis);

        imageId = Serializer.readVarInt(dis);
        imageType = Serializer.readByte(dis);

        // The seven condition blobs are kept as raw length-prefixed bytes. They are not decrypted
        // or parsed here.
        enableCondition = Serializer.readBytes(dis);

        loeCondition = Serializer.readBytes(dis);

        lotCondition = Serializer.readBytes(dis);

        lvbCondition = Serializer.readBytes(dis);

        pexpCondition = Serializer.readBytes(dis);

        sensitivityCondition = Serializer.readBytes(dis);

        validationCondition = Serializer.readBytes(dis);

        scaEnabled = Serializer.readBool(dis);

        stcValue = Serializer.readByte(dis);
        ssmValue = Serializer.readByte(dis);

        // Both counts are read as unsigned bytes, so each is 0 to 255. Their entries come only
        // after the answers, further down the stream.
        int questionRestrictionCount = Serializer.readUnsignedByte(dis);
        int questionValidationCount= Serializer.readUnsignedByte(dis);

        hintFlags = Serializer.readByte(dis);

        inputMode = Serializer.readByte(dis);

        // Each of these ten values may be null after reading.
        extraJ= Serializer.readNullableByte(dis);
        extraK= Serializer.readNullableByte(dis);
        extraL= Serializer.readNullableByte(dis);
        extraM= Serializer.readNullableByte(dis);
        extraN= Serializer.readNullableByte(dis);
        extraO= Serializer.readNullableByte(dis);
        extraP= Serializer.readNullableByte(dis);
        extraQ= Serializer.readNullableByte(dis);
        extraR= Serializer.readNullableByte(dis);
        extraS= Serializer.readNullableByte(dis);

        // answerCount and answerDefs come from the caller, not from the stream. answerDefs needs
        // at least answerCount entries, or the index error is wrapped as code 13. Every answer
        // reads from the shared stream and gets the base key.
        answers = new Answer[answerCount];
        for (int i = 0; i < answerCount; i++) {
          answers[i] = new Answer(dis, answerDefs[i].data, mode, keyBytes);
        }

        // Restrictions follow the answers in the stream, so the answers must be fully consumed
        // first.
        restrictions = new QuestionRestriction[questionRestrictionCount];
        for (int i = 0; i < questionRestrictionCount; i++) {
          restrictions[i] = new QuestionRestriction(dis);
        }

        validations = new Validation[questionValidationCount];
        for (int i = 0; i < questionValidationCount; i++) {
          validations[i] = new Validation(dis, mode, keyBytes);
        }

        // Because this is set last, an exception leaves loaded false, though fields already read
        // stay overwritten.
        loaded = true;
      }
    } catch (Exception e) {
      // Any exception, including runtime errors such as a short stream, becomes ZenlaroException
      // code 13.
      throw new ZenlaroException((short)13, cipher, e, (byte)3);
    }
  }

  /**
   * Needs a successful load: before it, restrictions is null and the first line throws.
   * Restrictions and validations are converted with toModel, answers with toRecord, and the arrays
   * keep their stream order.
   */
  public final com.bridelin.zenlaro.client.model.Question createQuestion(Cipher cipher, CipherMode mode, byte[] seed) throws Exception {
    int restrictionCount = this.restrictions.length;
    com.bridelin.zenlaro.client.model.QuestionRestriction[] restrictions = new com.bridelin.zenlaro.client.model.QuestionRestriction[restrictionCount];
    for (int i = 0; i < restrictionCount; i++) {
      restrictions[i] = this.restrictions[i].toModel();
    }
    int validationCount = this.validations.length;
    com.bridelin.zenlaro.client.model.Validation[] validations = new com.bridelin.zenlaro.client.model.Validation[validationCount];
    for (int i = 0; i < validationCount; i++) {
      validations[i] = this.validations[i].toModel();
    }
    int answerCount = this.answers.length;
    com.bridelin.zenlaro.client.model.Answer[] answers = new com.bridelin.zenlaro.client.model.Answer[answerCount];
    for (int i = 0; i < answerCount; i++) {
      answers[i] = this.answers[i].toRecord();
    }
    com.bridelin.zenlaro.client.model.Question question = new com.bridelin.zenlaro.client.model.Question(
        this.questionNumber, this.answerCount, this.answerDefs, this.questionType, this.pageDefault, this.pageUse,
        this.pageType, this.questionKey, restrictions, validations, answers, this.title, this.text, this.iconId,
        this.pageNumber, this.optionA, this.optionB, this.optionC, this.hint, this.enableCondition, this.loeCondition,
        this.lotCondition, this.lvbCondition, this.pexpCondition, this.sensitivityCondition, this.validationCondition,
        this.imageId, this.imageType, this.navigationFlags, this.scaEnabled, this.stcValue, this.ssmValue,
        this.hintFlags, this.inputMode);
    // The model is encoded with the given cipher, mode and seed before it is returned, so callers
    // receive it already encoded.
    question.encode(cipher, mode, seed);
    return question;
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append("question=[QNUM=").append(questionNumber);
    buffer.append("; QTIT=").append(title);
    buffer.append("; QTYP=").append(questionType);
    buffer.append("; QICO=").append(iconId);
    buffer.append("; PDEF=").append(pageDefault);
    buffer.append("; PUSE=").append(pageUse);
    buffer.append("; PTYP=").append(pageType);
    buffer.append("; QTXT=").append(text);
    buffer.append("; IMID=").append(imageId);
    buffer.append("; IMTP=").append(imageType);
    // BNAV shows only bit 0 of navigationFlags. For example, flags 3 and 1 both print true, and 2
    // prints false.
    buffer.append("; BNAV=").append(((navigationFlags & 1) > 0));
    // Condition blobs are printed through byteArrayLengthString instead of their contents.
    buffer.append("; ENA=").append(StringUtils2.byteArrayLengthString(enableCondition));
    buffer.append("; LOE=").append(StringUtils2.byteArrayLengthString(loeCondition));
    buffer.append("; LOT=").append(StringUtils2.byteArrayLengthString(lotCondition));
    buffer.append("; LVB=").append(StringUtils2.byteArrayLengthString(lvbCondition));
    buffer.append("; PEXP=").append(StringUtils2.byteArrayLengthString(pexpCondition));
    // SEA is false if either ssmValue or stcValue is -1. For example, stc 5 with ssm -1 prints
    // false, and stc 5 with ssm 0 prints true.
    buffer.append("; SEA=").append((ssmValue == -1 || stcValue == -1) ? false : true);
    buffer.append("; SCA=").append(scaEnabled);
    buffer.append("; STC=").append(stcValue);
    buffer.append("; SSM=").append(ssmValue);
    // Arrays still null before load are replaced with empty ones, so toString never dereferences
    // null here.
    buffer.append("; RSTR=").append(StringUtils2.arrayLengthString(restrictions == null ? new QuestionRestriction[0] : restrictions));
    buffer.append("; VALI=").append(StringUtils2.arrayLengthString(validations == null ? new Validation[0] : validations));
    buffer.append("; ANSW=").append((answers == null ? new Answer[0] : answers).length);
    buffer.append(']');
    return buffer.toString();
  }
}
