/*
 * Serves a StreamConnection whose input comes from data held in memory rather than a network.
 * Non-blank text wins over non-empty bytes, and with neither set, readers get an empty stream.
 * Closing stops the service whose intent is resolved from the action given at construction, so
 * callers set text or bytes before reading and close when done.
 */
package com.zenlaro.client.android.connection.service;

import android.content.Context;
import android.content.Intent;

import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.connect.modules.StreamConnection;
import com.zenlaro.client.android.util.system.ServiceIntentResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream connection backed by an Android service. The input is taken from the text or the bytes set
 * on this connection; closing it stops the service started for the given action.
 */
public final class ServiceStreamConnection implements StreamConnection {

    private final String serviceAction;
    public String text;
    public byte[] bytes;

    public ServiceStreamConnection(final String serviceAction) {
        this.serviceAction = serviceAction;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Text is turned into bytes with the platform default charset, and bytes are ignored
        // whenever text is non-blank.
        if (!StringUtils2.isBlank(this.text)) {
            return new ByteArrayInputStream(this.text.getBytes());
        }
        if (!DataUtils.isEmpty(this.bytes)) {
            return new ByteArrayInputStream(this.bytes);
        }
        return new ByteArrayInputStream(new byte[0]); // Empty input
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public void close() throws IOException {
        // The intent is resolved against the application context reached through ClientProxy, and
        // that same context stops the service.
        final Context appContext = ClientProxy.getInstance().host.getApplicationContext();
        appContext.stopService(ServiceIntentResolver.resolveServiceIntent(new Intent(this.serviceAction), appContext));
    }
}
