package com.zenlaro.client.android.util.metaio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Look of the AR app's footer bar, handed over in the "BUNDLE_KEY_FOOTERBAR_DATA" extra: the
 * arrow and cross images (PNG, normal and pressed), the line colour, title and subtitle, and the
 * colour range of the screen's scheme.
 */
public final class FooterBarCustomizationData implements Parcelable {
    public final byte[] arrowImage;
    public final byte[] arrowImagePressed;
    public final byte[] crossImage;
    public final byte[] crossImagePressed;
    public final int lineColor;
    public final String titleText;
    public final String subtitleText;
    public final int rangeStart;
    public final int rangeEnd;
    public final int rangeSize;
    public final boolean rangeValid;
    public final byte rangeDepth;

    public FooterBarCustomizationData(byte[] arrowImage, byte[] arrowImagePressed, byte[] crossImage,
            byte[] crossImagePressed, int lineColor, String titleText, String subtitleText, int rangeStart,
            int rangeEnd, int rangeSize, boolean rangeValid, byte rangeDepth) {
        this.arrowImage = arrowImage;
        this.arrowImagePressed = arrowImagePressed;
        this.crossImage = crossImage;
        this.crossImagePressed = crossImagePressed;
        this.lineColor = lineColor;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.rangeSize = rangeSize;
        this.rangeValid = rangeValid;
        this.rangeDepth = rangeDepth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(arrowImage);
        out.writeByteArray(arrowImagePressed);
        out.writeByteArray(crossImage);
        out.writeByteArray(crossImagePressed);
        out.writeInt(lineColor);
        out.writeString(titleText);
        out.writeString(subtitleText);
        out.writeInt(rangeStart);
        out.writeInt(rangeEnd);
        out.writeInt(rangeSize);
        out.writeByte((byte) (rangeValid ? 1 : 0));
        out.writeByte(rangeDepth);
    }
}
