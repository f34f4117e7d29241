// Stand-in for the android-job job creator: makes the job for a tag, or null.
package com.evernote.android.job;

public interface k {
    c_2 a(String tag);
}
