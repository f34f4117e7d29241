// Stand-in for the android-job request limits: the least periodic interval and flex.
package com.evernote.android.job;

import java.util.concurrent.TimeUnit;

public final class t {
    public static long a() {
        return TimeUnit.MINUTES.toMillis(15);
    }

    public static long b() {
        return TimeUnit.MINUTES.toMillis(5);
    }
}
