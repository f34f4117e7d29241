/*
 * Binder returned by the push service's onBind, giving a bound client in the same process direct
 * access to that service instance.
 */
package com.zenlaro.client.android.push;

import android.os.Binder;

public final class PushBinder extends Binder {
    public final PushListenerService service;

    public PushBinder(final PushListenerService service) {
        this.service = service;
    }
}
