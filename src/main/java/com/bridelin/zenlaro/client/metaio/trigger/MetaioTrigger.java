/*
 * A value object for one AR trigger: the trigger text or path, its kind, its media path, a scale
 * and a replacement id, all fixed at construction. The kind decides whether the object is an image
 * (55) or a video (57), and what toString appends after the trigger.
 */
package com.bridelin.zenlaro.client.metaio.trigger;

public final class MetaioTrigger {
  public final String trigger;
  // 55 = image, 56 = text, 57 = video replacement
  private final byte kind;
  public final String media;
  public final double scale;
  public final int id;

  public MetaioTrigger(byte kind, String trigger, String media, double scale, int id) {
    this.trigger = trigger;
    this.kind = kind;
    this.media = media;
    this.scale = scale;
    this.id = id;
  }

  public final boolean isImage() {
    return this.kind == 55;
  }

  public final boolean isVideo() {
    boolean z = false;
    if (this.kind == 57) {
      z = true;
    }

    return z;
  }

  @Override
  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Trigger: " + this.trigger);
    // Kind 55 appends an Image part, 56 a Text part and 57 a Video part, each listing media, scale
    // and id. Any other kind prints only "Trigger: " followed by the trigger.
    if (this.isImage()) {
      sb.append(" | Image: " + this.media + ", scale=" + this.scale + ", id=" + this.id);
    } else if (this.kind == 56) {
      sb.append(" | Text: " + this.media + ", scale=" + this.scale + ", id=" + this.id);
    }

    if (this.isVideo()) {
      sb.append(" | Video: " + this.media + ", scale=" + this.scale + ", id=" + this.id);
    }

    return sb.toString();
  }
}
