/*
 * Connects the activity to the push listener service through its binder. On connect it casts the
 * binder to PushBinder, keeps the binder's service, marks the binding and hands the service the
 * activity's client messenger. On disconnect only the bound flag is cleared.
 */
package com.zenlaro.client.android.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenlaro.client.android.push.PushBinder;

final class PushServiceConnection implements ServiceConnection {
    final AbstractMainActivity activity;

    PushServiceConnection(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        AbstractMainActivity.logTag.concat("onServiceConnected className=".concat(className.toString().concat(" service=").concat(String.valueOf(service))));
        try {
            // If the cast fails, the exception is printed and serviceBound is not set.
            PushBinder _binder = (PushBinder) service;
            this.activity.pushListenerService = _binder.service;
            this.activity.serviceBound = true;
            this.activity.pushListenerService.clientMessenger = this.activity.clientMessenger;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // pushListenerService keeps its last value after a disconnect; only the flag changes.
        this.activity.serviceBound = false;
    }
}
