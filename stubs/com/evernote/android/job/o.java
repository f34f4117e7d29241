// Stand-in for the android-job job manager: runs periodic requests on the main looper with a Handler.
package com.evernote.android.job;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class o {
    private static o instance;

    public final JobCreators b = new JobCreators();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> runs = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private int lastId;

    private o(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized o a(Context context) {
        if (instance == null) {
            instance = new o(context);
        }
        return instance;
    }

    public static synchronized o a() {
        return instance;
    }

    /** Cancels the scheduled requests with this tag, or all of them for null. */
    public synchronized void a(String tag) {
        for (int i = runs.size() - 1; i >= 0; i--) {
            if (tag == null || tag.equals(tags.get(i))) {
                handler.removeCallbacks(runs.remove(i));
                tags.remove(i);
            }
        }
    }

    /** Runs the job of the request once its interval has passed, and again each interval after. */
    synchronized int schedule(final x request) {
        a(request.tag);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                c_2 job = b.create(request.tag);
                if (job == null) {
                    Log.w("JobManager", "No job for tag " + request.tag);
                } else {
                    job.context = context;
                    try {
                        job.a();
                    } catch (RuntimeException e) {
                        Log.e("JobManager", "Job " + request.tag + " failed", e);
                    }
                }
                synchronized (o.this) {
                    if (runs.contains(this)) {
                        handler.postDelayed(this, request.g_3);
                    }
                }
            }
        };
        runs.add(run);
        tags.add(request.tag);
        handler.postDelayed(run, request.g_3);
        return ++lastId;
    }
}
