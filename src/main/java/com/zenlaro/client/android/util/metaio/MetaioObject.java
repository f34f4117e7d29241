package com.zenlaro.client.android.util.metaio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One AR trigger as handed to the external AR app in the "BUNDLE_KEY_METAIO_OBJECTS" extra:
 * the trigger, its replacement type (REPLACEMENTTYPE_IMAGE, _VIDEO or _TEXT), the media, the
 * scale and the trigger id.
 */
public final class MetaioObject implements Parcelable {
    public final String trigger;
    public final String replacementType;
    public final String media;
    public final double scale;
    public final int id;

    public MetaioObject(String trigger, String replacementType, String media, double scale, int id) {
        this.trigger = trigger;
        this.replacementType = replacementType;
        this.media = media;
        this.scale = scale;
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trigger);
        out.writeString(replacementType);
        out.writeString(media);
        out.writeDouble(scale);
        out.writeInt(id);
    }
}
