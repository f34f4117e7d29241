/*
 * Keeps raw byte values under string keys and turns them into text, dates, times, durations,
 * labels or icons on request. Callers fill the public entries table directly; each getter reads
 * one key through getRawBytes. The customization applier supplies label options and custom icons.
 */
package com.bridelin.zenlaro.client.b.c.listing;

import com.bridelin.zenlaro.client.context.config.ValueAccessor;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.util.DateUtils2;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;
import java.util.TimeZone;

public final class ContentStore {
    private final CustomizationApplier descriptor;
    /**
     * Values are expected to be byte arrays; getRawBytes casts them and fails on anything else.
     */
    public final Hashtable entries = new Hashtable();
    private final ValueAccessor resources;

    public ContentStore(CustomizationApplier customizationApplier, ValueAccessor valueAccessor) {
        this.descriptor = customizationApplier;
        this.resources = valueAccessor;
    }

    public final byte[] getRawBytes(String str) {
        return (byte[]) this.entries.get(str);
    }

    public final LabelSpec getTypedValue(String str) {
        // The label combines the stored text with two settings read from the customization
        // options.
        return new LabelSpec(getString(str), this.descriptor.options.getInt(9), this.descriptor.options.getBackgroundColor());
    }

    /** The stored text is an icon number; 127 means no icon. */
    public final Object getObject(String str) throws Exception {
        byte[] rawBytes = getRawBytes(str);
        if (rawBytes != null && rawBytes.length > 0) {
            // The text must parse as a byte (-128 to 127), or Byte.valueOf throws. For example,
            // "5" gives icon 5 + 228 = 233, while "127" gives null.
            byte byteValue = Byte.valueOf(StringUtils2.bytesToUtf8(rawBytes)).byteValue();
            if (byteValue != Byte.MAX_VALUE) {
                return this.descriptor.getCustomIcon((short) (byteValue + 228));
            }
        }
        return null;
    }

    public final String getString(String str) {
        String bytesToUtf8 = StringUtils2.bytesToUtf8(getRawBytes(str));
        // A missing key or unconvertible bytes become an empty string, so the date, time and
        // duration helpers never see null.
        return bytesToUtf8 == null ? "" : bytesToUtf8;
    }

    public final String getDateText(String str) {
        String string = getString(str);
        // Text that fails the date check gives "", not an error. Valid dates are formatted in the
        // device's default time zone.
        return DateUtils2.isDate(string) ? DateUtils2.formatDate(DateUtils2.parseDate(string, true), TimeZone.getDefault(), true) : "";
    }

    public final String getTimeText(String str) {
        String string = getString(str);
        // Follows the same pattern as getDateText: only text that passes isTime is parsed and
        // formatted. Anything else gives "".
        return DateUtils2.isTime(string) ? DateUtils2.formatTime(DateUtils2.parseTime(string, true), TimeZone.getDefault(), true) : "";
    }

    public final String getDurationText(String str) {
        String string = getString(str);
        // Follows the same pattern for durations: only text that passes isDuration is parsed and
        // formatted. Anything else gives "".
        return DateUtils2.isDuration(string) ? DateUtils2.formatDuration(DateUtils2.parseDuration(string, true), TimeZone.getDefault(), true) : "";
    }
}
