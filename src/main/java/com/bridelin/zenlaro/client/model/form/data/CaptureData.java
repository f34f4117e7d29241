package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * The model of the image capture screen (type 10 camera, type 33 gallery): the stored image, its
 * preview and where the answer goes.
 */
public interface CaptureData extends ExtendedAnswerGroup {

    void initialize();

    /** The screen type, 33 for the gallery. */
    byte getType();

    /** Option 1 is a Boolean: use the built-in camera. */
    Object getOption(int index);

    boolean isEnabled();

    /** Capture starts at once when the screen shows. */
    boolean hasPreview();

    /** The result is delivered through notifyResult with getResultCode instead of as an answer. */
    boolean isDirect();

    int getResultCode();

    byte getAnswerType();

    short getId();

    String getKey();

    byte[] getImageData();

    String getImagePath();

    /** The preview bitmap of the stored image, or null. */
    Object getPreview();

    Color2 getDialogStyle();

    Paint2 getDialogTheme();
}
