// Stand-in for the android-job job: run() is the work, d() its context.
package com.evernote.android.job;

import android.content.Context;

public abstract class c_2 {
    Context context;

    protected abstract f a();

    protected final Context d() {
        return context;
    }
}
