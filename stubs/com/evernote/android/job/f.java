// Stand-in for the android-job job result.
package com.evernote.android.job;

public enum f {
    SUCCESS, FAILURE, RESCHEDULE
}
