// Stand-in for the android-job request builder: a periodic request by tag, interval g_3 and flex h (ms).
package com.evernote.android.job;

public final class x {
    final String tag;
    public long g_3;
    public long h;

    public x(String tag) {
        this.tag = tag;
    }

    /** Builds the request. */
    public x a() {
        if (g_3 <= 0) {
            throw new IllegalArgumentException("No interval set");
        }
        return this;
    }

    /** Schedules the request with the job manager; returns its id. */
    public int f() {
        o manager = o.a();
        if (manager == null) {
            throw new IllegalStateException("Job manager not created");
        }
        return manager.schedule(this);
    }
}
