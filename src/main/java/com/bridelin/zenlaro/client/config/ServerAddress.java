/*
 * Holds an immutable host, port and secure flag, stored exactly as passed with no validation.
 */
package com.bridelin.zenlaro.client.config;

public final class ServerAddress {
    public final String host;
    public final int port;
    public final boolean secure;

    public ServerAddress(String host, int port, boolean secure) {
        this.host = host;
        this.port = port;
        this.secure = secure;
    }
}
