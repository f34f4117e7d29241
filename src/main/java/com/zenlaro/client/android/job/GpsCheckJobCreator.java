/*
 * Maps the job tag "android_job_tag" to a new GpsCheckJob; any other tag gets null.
 */
package com.zenlaro.client.android.job;

import com.evernote.android.job.c_2;
import com.evernote.android.job.k;

public final class GpsCheckJobCreator implements k {

    @Override
    public final c_2 a(String tag) {
        switch (tag) {
            case "android_job_tag":
                return new GpsCheckJob();
            default:
                return null;
        }
    }
}
