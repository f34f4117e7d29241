/*
 * Checked exception for a GET with a failing status or an oversized declared response length.
 */
package com.zenlaro.client.android.connect.modules.http;

public final class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
