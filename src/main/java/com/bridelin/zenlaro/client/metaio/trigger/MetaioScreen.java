/*
 * MetaioScreen and MetaioTrigger turn a question's middle group of answers into AR triggers.
 * groupAnswersByType clears the trigger list, then validates each candidate's texts and resolves
 * relative links into device paths. It checks that the referenced files exist in the key-value
 * store, rejects duplicate trigger values and replacement ids, and keeps at most five triggers of
 * a single mode. Each rejected answer is reported to the error handler and then skipped. Accepted
 * answers and their MetaioTrigger objects are appended in the same order, so getTriggers matches
 * the returned middle group position by position. getArFlag and getTitle read the state that this
 * grouping leaves behind.
 */
package com.bridelin.zenlaro.client.metaio.trigger;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.zenlaro.client.model.form.data.MetaioModel;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.h.path.PathResolver;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.validation.ConstraintValidator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MetaioScreen extends AnswerSelection implements MetaioModel {
  /**
   * Holds MetaioTrigger objects in the same order as the accepted answers returned by
   * groupAnswersByType.
   */
  private Vector triggers = new Vector();
  // 0 = location trigger mode, 1 = image trigger mode; fixed by the first accepted answer
  private Byte mode = null;
  // set once the answers have been checked for AR objects
  private boolean supported;

  public MetaioScreen(int screenId, boolean flag, ManagerFactory controller, Clock app, CycleState catalog, Question question, DataaccessManager settings, Listener services) {
    super(screenId, flag, controller, app, catalog, question, settings, services);
  }

  @Override
  public final boolean hasPendingSelection() {
    return false;
  }

  @Override
  protected final void initialize() {
  }

  @Override
  protected final PreparedReply createAnswer(Answer answer) {
    return new PreparedReply(answer.getAnswerId(), answer.getClientKey(), answer.getPredefinedValue(), null);
  }

  @Override
  public final void applyAnswer(PreparedAnswer item, PreparedReply data) {
    this.applyAnswerData(item, data);
  }

  @Override
  protected final void applyAnswers(Answer[] newAnswers) {
    this.addAnswers(newAnswers);
  }

  @Override
  public final PreparedAnswer[][] groupAnswersByType(Enumeration enumeration) {
    // The trigger list is rebuilt on every grouping call. mode is not cleared here, so a mode
    // fixed during an earlier call still filters answers in later calls.
    this.triggers.clear();
    this.supported = true;
    // ht holds the trigger values accepted so far and ht1 the replacement ids, so that the first
    // answer with a given value or id wins.
    Hashtable ht = new Hashtable();
    Hashtable ht1 = new Hashtable();
    PreparedAnswer[][] groups = groupAnswersByType(enumeration, (short[]) null);
    PreparedAnswer[] candidates = groups[1];
    int count = candidates.length;
    Vector v = new Vector();

    for (int i = 0; i < count; ++i) {
      // The limit is checked at the start of an iteration. Once five answers are accepted, the
      // next remaining candidate triggers the error and the loop stops, even if that candidate
      // would have been rejected anyway. Exactly five candidates raise no error.
      if (v.size() == 5) {
        ZenlaroException mle = new ZenlaroException((short)278, "The MetaioScreen currently supports a maximum of 5 MetaioObjects per question.", (byte)2);
        this.clientContext.errorHandler.onError(mle);
        break;
      }

      PreparedAnswer answer = candidates[i];
      byte type = answer.answerCode;
      // Text replacements are applied to both the trigger text and the reply value; a null reply
      // text becomes an empty string before replacement.
      String s = StringUtils2.applyReplacements(this.textsByKey, answer.answerText);
      String s1 = StringUtils2.applyReplacements(this.textsByKey, StringUtils2.toStringOrEmpty((Object) answer.replyText));
      // A non-null result is the reason the answer is invalid; such an answer is reported and
      // skipped.
      String error = ConstraintValidator.validateConstraint(this.questionType, type, s, s1, null);
      if (error != null) {
        ZenlaroException mle = new ZenlaroException((short)278, "The answer with answerId=" + (int) answer.answerId + ", clientKey=" + answer.clientKey + " does not define a valid MetaioObject error=" + error, (byte)2);
        this.clientContext.errorHandler.onError(mle);
      } else {
        // A colon marks the trigger as an absolute link, which selects location mode. Other
        // triggers are resolved into device paths. If resolving fails, the error is reported and
        // processing continues with the unresolved text.
        boolean absoluteLink = s.contains(":");
        if (!absoluteLink) {
          try {
            s = this.resolveLink(s);
          } catch (Exception exception2) {
            ZenlaroException mle = new ZenlaroException((short)278, "Error on parsing the provided replacement document link (" + s + ") Question: " + this.question, (byte)2);
            this.clientContext.errorHandler.onError(mle);
          }
        }

        // value format: media, scale and id separated by the currency sign
        String[] split = StringUtils2.split(s1, "\u00a4");
        // The value splits into media, scale and id, in that order.
        String mediaPath = split[0];
        // Only types 55 (image) and 57 (video) carry media paths, so only they are resolved. Type
        // 56 keeps its text as is.
        if (type == 55 || type == 57) {
          try {
            mediaPath = this.resolveLink(split[0]);
          } catch (Exception exception2) {
            ZenlaroException mle = new ZenlaroException((short)278, "Error on parsing the provided replacement document link (" + split[0] + ")", (byte)2);
            this.clientContext.errorHandler.onError(mle);
          }
        }

        String id = split[2];
        // A duplicate trigger value is checked before a duplicate id; the earlier answer stays and
        // the later one is reported and dropped.
        if (ht.containsKey(s)) {
          ZenlaroException mle = new ZenlaroException((short)278, "There is already an answer with triggerValue=" + s + ". The answer (answerId= " + (int) answer.answerId + ", clientKey=" + answer.clientKey + ") is filtered out.", (byte)2);
          this.clientContext.errorHandler.onError(mle);
        } else if (ht1.containsKey(id)) {
          ZenlaroException mle = new ZenlaroException((short)278, "There is already an answer with replacement id=" + id + ". The answer (answerId= " + (int) answer.answerId + ", clientKey=" + answer.clientKey + ") is filtered out.", (byte)2);
          this.clientContext.errorHandler.onError(mle);
        } else {
          String sscale = split[1];
          // The scale and the id are parsed from the split value; a non-numeric scale or id throws
          // a NumberFormatException out of this method.
          MetaioTrigger metaTrigger = new MetaioTrigger(type, s, mediaPath, Double.valueOf(sscale).doubleValue(), Integer.valueOf(id).intValue());
          KeyValueStore kv = this.clientContext.storage.keyValueStore();
          // Only relative triggers name a file in the store, so location triggers skip the
          // existence check.
          if (!absoluteLink) {
            Exception cause = null;
            boolean exists = false;

            try {
              // A store failure is kept as the cause of the report, and the trigger is then
              // treated as missing.
              exists = kv.hasValue(metaTrigger.trigger);
            } catch (Exception exception2) {
              cause = exception2;
            }

            if (!exists) {
              ZenlaroException mle = new ZenlaroException((short)278, "The trigger image file (" + metaTrigger.trigger + ") for the answer with answerId=" + (int) answer.answerId + ", clientKey=" + answer.clientKey + " does not exist, answer is filtered out.", cause, (byte)2);
              this.clientContext.errorHandler.onError(mle);
              // continue skips the bookkeeping below, so the trigger value and id of this answer
              // stay free for later answers.
              continue;
            }
          }

          // Text triggers carry no media file, so only image and video media are checked.
          if (metaTrigger.isVideo() || metaTrigger.isImage()) {
            Exception cause = null;
            boolean exists = false;

            try {
              exists = kv.hasValue(metaTrigger.media);
            } catch (Exception exception2) {
              cause = exception2;
            }

            if (!exists) {
              ZenlaroException mle = new ZenlaroException((short)278, "The replacement media file (" + metaTrigger.media + ") for the answer with answerId=" + (int) answer.answerId + ", clientKey=" + answer.clientKey + " does not exist, answer is filtered out.", cause, (byte)2);
              this.clientContext.errorHandler.onError(mle);
              continue;
            }
          }

          // The mode is checked only after all file checks have passed, so an answer filtered out
          // earlier never fixes the mode. For example, if the first accepted answer has a colon,
          // mode becomes 0, and a later relative trigger is reported and filtered out.
          byte modeValue = absoluteLink ? (byte)0 : 1;
          if (this.mode == null) {
            this.mode = new Byte(modeValue);
          } else if (modeValue != this.mode.byteValue()) {
            String sa = this.mode.byteValue() == 0 ? "LOCATION_TRIGGER" : "IMAGE_TRIGGER";
            ZenlaroException mle = new ZenlaroException((short)278, "The first answer defined the MetaioScreen to be used in mode " + sa + ". The answer with " + "answerId=" + (int) answer.answerId + ", clientKey=" + answer.clientKey + " is not of this type and is filtered out.", (byte)2);
            this.clientContext.errorHandler.onError(mle);
            continue;
          }

          // All four collections are updated together, which keeps the triggers aligned with the
          // accepted answers and marks the value and id as taken.
          this.triggers.add(metaTrigger);
          v.add(answer);
          ht.put(s, s);
          ht1.put(id, id);
        }
      }
    }

    // An empty result is reported, but grouping still returns the three groups with an empty
    // middle.
    if (v.size() == 0) {
      ZenlaroException mle = new ZenlaroException((short)278, "MetaioScreen cannot be executed. At least one valid MetaioObject is required.", (byte)2);
      this.clientContext.errorHandler.onError(mle);
    }

    PreparedAnswer[] bobjects = PreparedAnswer.fromVector(v);
    return new PreparedAnswer[][] {
      groups[0], bobjects, groups[2]
    };
  }

  // Turns a link that contains a known path alias into a path on the device.
  private String resolveLink(String s) throws Exception {
    // Only the first placeholder key found in the link triggers resolution; a link containing no
    // key is returned unchanged.
    Enumeration dt = this.clientContext.config.placeholders().keys();

    while (dt.hasMoreElements()) {
      String key = (String)dt.nextElement();
      if (s.contains(key)) {
        String rootPath = this.clientContext.storage.keyValueStore().getDeviceId();
        String documentsPathOnDevice = this.clientContext.storage.getTransportConfig().getLastError();
        String tmp = PathResolver.normalizePath(StringUtils2.replaceAllOccurrences(StringUtils2.replaceAllOccurrences(StringUtils2.replaceAllOccurrences(s, "file://", ""), "file:/", ""), "file:", ""), rootPath);
        // The root path is prefixed only when the normalized path does not already start with it,
        // so it is never doubled.
        s = PathResolver.resolvePath(!tmp.startsWith(rootPath) ? rootPath + tmp : tmp, documentsPathOnDevice, this.clientContext.config.placeholders(), rootPath);
        break;
      }
    }

    return s;
  }

  @Override
  public final void applyReplyDefinition(PreparedReply data) {
    this.updateAnswer(data);
  }

  @Override
  public final boolean hasAnswers() {
    return false;
  }

  @Override
  public final boolean isSingleAnswer() {
    return false;
  }

  @Override
  public final void removeAnswer(short code, String key) throws Exception {
    this.removeAnswer2(code, key);
  }

  @Override
  public final boolean isMultiple() {
    return false;
  }

  @Override
  public final void refreshScreen() {
    this.refreshAllAnswers(true);
  }

  @Override
  public final void prepareScreen() {
  }

  @Override
  public final boolean hasDefaultAnswer() {
    return false;
  }

  @Override
  public final boolean isNavigable() {
    return true;
  }

  @Override
  public final PreparedReply[] getAnswerArray() {
    // This screen returns no replies of its own.
    return new PreparedReply[0];
  }

  @Override
  public final PreparedAnswer getCurrentSelection() {
    return this.getFirstAnswer();
  }

  @Override
  public final String getTitle() {
    String s = null;
    // supported becomes true at the first grouping, so the no-objects text replaces the title only
    // after a grouping has run and left no answers.
    if (this.getAnswerCount() == 0 && this.supported) {
      s = this.clientContext.codec.decrypt("screen-metaio-no-valid-objects");
    } else {
      s = super.getTitle();
    }

    return s;
  }

  @Override
  public final MetaioTrigger[] getTriggers() {
    // The triggers are copied into a new array, so callers cannot add to or reorder the list
    // itself.
    int size = this.triggers.size();
    MetaioTrigger[] mTriggers = new MetaioTrigger[size];

    for (int i = 0; i < size; ++i) {
      mTriggers[i] = (MetaioTrigger)this.triggers.elementAt(i);
    }

    return mTriggers;
  }

  /** Whether the AR view runs with image triggers (true) or location triggers. */
  @Override
  public final boolean getArFlag() {
    // Before any answer has been accepted, mode is null and this reports location triggers.
    return this.mode != null && this.mode.byteValue() == 1;
  }

  /** The AR view may go back when the question allows back navigation. */
  @Override
  public final boolean isArEnabled() {
    return this.question.isFlagBit1();
  }
}
