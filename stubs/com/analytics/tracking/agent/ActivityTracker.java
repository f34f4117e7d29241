// Stand-in for an analytics agent's ActivityTracker: no-op (no analytics service here).
package com.analytics.tracking.agent;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityCreated(Activity activity) {
    }

    public void activityResumed(Activity activity) {
    }

    public void activityDestroyed(Activity activity) {
    }
}
