/*
 * Holds two service references for ListenerTask, which reads only the service field's active flag
 * and handleReceivedData.
 */
package com.zenlaro.client.android.push;

public final class ServiceReference {
    final PushListenerService owner;
    final PushListenerService service;

    public ServiceReference(final PushListenerService owner, final PushListenerService service) {
        this.owner = owner;
        this.service = service;
    }
}
