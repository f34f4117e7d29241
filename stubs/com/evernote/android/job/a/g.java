// Stand-in for the android-job argument check: a value must lie in [min, max].
package com.evernote.android.job.a;

public final class g {
    public static long a(long value, long min, long max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " " + value + " out of range [" + min + ", " + max + "]");
        }
        return value;
    }
}
