/*
 * Holds mutable connection settings for one server and normalises the address when constructed.
 * The keep-alive, certificate, secure, compression and caching flags are copied as given. Host,
 * path and query are kept only when the host is non-blank and the port is in range; otherwise
 * host, path and query become empty and the port becomes -1. isUsable and hasUsablePath read that
 * state, but public fields let later writes bypass it.
 */
package com.bridelin.zenlaro.client.stream;

import com.bridelin.util.StringUtils2;

public final class ServerEndpoint {
    public boolean keepAlive;
    public boolean compressed;
    public boolean cached;
    public String  host;
    public int     port;
    public String  path;
    public String  query;
    public boolean blocked;
    public boolean secure;
    public boolean verifyCert;

    public ServerEndpoint(String host, int port, String path, String query, boolean blocked, boolean secure, boolean verifyCert, boolean keepAlive, boolean compressed, boolean cached) {
        this.keepAlive = keepAlive;
        this.verifyCert = verifyCert;
        this.secure = secure;
        this.compressed = compressed;
        this.cached = cached;

        // With a blank host, blocked is never assigned and stays false; isUsable is still false
        // because port is -1.
        if ( StringUtils2.isBlank(host) ) {
            this.host = "";
            this.port = -1;
            this.path = "";
            this.query = "";
        } else {
            // Ports 0 through 65536 are accepted as given; any other value becomes -1.
            if ( port >= 0 && port <= 65536 ) {
                this.port = port;
            } else {
                this.port = -1;
            }

            // For example, host "h" with port 70000 yields port -1 and empty host, path and query,
            // so isUsable returns false.
            if ( this.port == -1 ) {
                this.host = "";
                this.path = "";
                this.query = "";
            } else {
                this.host = host;
                this.path = path;
                this.query = query;
            }

            this.blocked = blocked;
        }
    }

    public final boolean isUsable() {
        return ! blocked && port != -1 && ! StringUtils2.isBlank(host);
    }

    /**
     * An empty path returns false before isUsable is consulted.
     */
    public final boolean hasUsablePath() {
        return path.length() > 0 && isUsable();
    }
}
