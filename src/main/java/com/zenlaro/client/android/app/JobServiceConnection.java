package com.zenlaro.client.android.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Holds a Messenger to the foreground service; on disconnect it drops it, passes null to o.a() if
 * present, and calls onDestroy directly.
 */
final class JobServiceConnection implements ServiceConnection {
    final AbstractMainActivity activity;

    JobServiceConnection(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.activity.serviceMessenger = new Messenger(binder);
        AbstractMainActivity.sendNullMessage(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceMessenger = null;
        if (com.evernote.android.job.o.a() != null) {
            com.evernote.android.job.o.a().a((String) null);
        }
        this.activity.onDestroy();
    }
}
