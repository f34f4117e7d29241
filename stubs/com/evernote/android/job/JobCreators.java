// Stand-in for the android-job creator holder: the creators asked for a job by tag.
package com.evernote.android.job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JobCreators {
    public final List<k> a = new CopyOnWriteArrayList<>();

    c_2 create(String tag) {
        for (k creator : a) {
            c_2 job = creator.a(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }
}
