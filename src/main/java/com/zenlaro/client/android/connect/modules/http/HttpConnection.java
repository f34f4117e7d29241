/*
 * Opens one HTTP or HTTPS request, either direct or through an HTTP proxy taken from the server
 * endpoint. The constructor encodes the URL, then adds proxy credentials, the user agent, caller
 * headers and timeouts. A POST only connects and leaves the body to getOutputStream. A GET runs at
 * once, and its status and declared length are checked before the constructor returns. A failed
 * read becomes an IOException carrying the status and the error body.
 */
package com.zenlaro.client.android.connect.modules.http;

import android.os.Build;

import com.bridelin.crypto.codec.Base64;
import com.bridelin.zenlaro.client.config.TransportConfig;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.connect.modules.StreamConnection;
import com.zenlaro.client.android.util.url.UrlEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

/**
 * Network connection via HTTP protocol.
 */
public final class HttpConnection implements StreamConnection {

    private HttpURLConnection connection = null;
    private final AbstractHandler settings;

    public HttpConnection(
            Clock settings, short requestMethod, String url, ServerEndpoint endpoint, Hashtable headers,
            int embeddedSizeLimitInBytes, String fallbackUserAgent,
            int connectTimeout, int readTimeout) throws Exception {
        this.settings = settings.config;

        URL u = new URL(UrlEncoder.encodeUrl(url));
        // A static setting: it changes redirect following for every HttpURLConnection in the
        // process, not just this one.
        HttpURLConnection.setFollowRedirects(true);

        if (endpoint.isUsable()) {
            // Uses an HTTP proxy at the endpoint's host and port when the endpoint is usable;
            // otherwise the default route applies.
            this.connection = (HttpURLConnection) u.openConnection(new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(endpoint.host, endpoint.port)));
        } else {
            this.connection = (HttpURLConnection) u.openConnection();
        }

        if (this.connection != null)
            if (this.connection instanceof HttpsURLConnection) {
                // On API 20 and below, HTTPS sockets come from TlsSocketFactory, which enables
                // every supported protocol not named SSL.
                if (Build.VERSION.SDK_INT <= 20) { // Build.VERSION_CODES.KITKAT_WATCH
                    ((HttpsURLConnection) this.connection).setSSLSocketFactory(new TlsSocketFactory());
                }
            }

        // we need proxy authentication if we have server endpoint set, add the default, very naive authentication
        if (endpoint.isUsable() && endpoint.hasUsablePath()) {
            // Path and query serve as user name and password, joined by a colon and Base64
            // encoded; for example, path a and query b give Basic YTpi.
            String unencoded = endpoint.path + ":" + endpoint.query;
            String basicAuth = new String(Base64.encode(unencoded.getBytes()));
            this.connection.setRequestProperty("Proxy-Authorization", "Basic " + basicAuth);
        }


        if (!StringUtils2.isBlank(fallbackUserAgent)) { // non-default configured fallback user agent
            String userAgent = this.connection.getRequestProperty("User-Agent");
            // Appends the fallback after a comma to the existing value: existing A and fallback B
            // give A, B.
            this.connection.setRequestProperty("User-Agent", userAgent + ", " + fallbackUserAgent);
        }

        if (headers != null) {
            Enumeration keys = headers.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String item = (String) headers.get(key);
                // Caller headers are applied last, so a User-Agent or Proxy-Authorization key here
                // replaces the value set above.
                this.connection.setRequestProperty(key, item);
            }
        }

        this.connection.setConnectTimeout(connectTimeout);
        this.connection.setReadTimeout(readTimeout);
        this.connection.setDoInput(true);

        switch (requestMethod) {
            // Both -1 and 1 mean POST. No response is read here, so a bad status only surfaces
            // when the input stream is read.
            case -1:
            case 1:
                this.connection.setRequestMethod("POST");
                this.connection.setDoOutput(true);
                this.connection.connect();
                break;
            case 0:
                this.connection.setRequestMethod("GET");
                // Sends the GET and waits for the status, so the request completes inside the
                // constructor; a code outside the success list throws, for example 404-Not Found.
                int code = this.connection.getResponseCode();
                if (!DataUtils.contains(TransportConfig.SUCCESS_STATUS_CODES, code)) {
                    throw new HttpException(code + "-" + this.connection.getResponseMessage());
                }
                int size = this.connection.getContentLength();
                // -1 means no declared length and is let through; with a 1000-byte limit, a
                // declared 1500 is rejected.
                if (size != -1 && size > embeddedSizeLimitInBytes) {
                    throw new HttpException("The content length exceeds the read size limit of " + embeddedSizeLimitInBytes + " bytes.");
                }
                break;
            default:
                throw new IllegalArgumentException("Request method was not recognized: " + requestMethod);
        }
    }

    public final void close() throws IOException {
        if (this.connection != null) {
            try {
                this.connection.disconnect();
            } catch (Exception e) {
                throw new IOException("Could not close HTTP connection");
            } finally {
                // even if the connection cannot be closed properly we will mark this
                // connection as finished along with the possible resources
                this.connection = null;
            }
        }

    }

    /**
     * Will return -1 if the response code cannot be parsed from the HTTP connection object.
     */
    private int getResponseCode() {
        int code = -1;
        try {
            code = this.connection.getResponseCode();
        } catch (Exception e) {

        }
        return code;
    }

    private String getResponseMessage() {
        String code = null;
        try {
            code = this.connection.getResponseMessage();
        } catch (Exception e) {

        }
        return code;
    }

    public final InputStream getInputStream() throws IOException {
        try {
            return this.connection.getInputStream();
        } catch (IOException e1) {
            // The code and message helpers return -1 or null instead of throwing; the error body
            // is read fully and decoded as UTF-8.
            String msg = e1.getMessage() + ", ResponseCode=" + getResponseCode() + ", ResponseMessage="
                    + getResponseMessage() + ", ErrorStream=" + readStream(connection.getErrorStream());
            throw new IOException(msg, e1);
        } catch (Exception ex) {
            // Any other failure, such as a null connection after close(), becomes a plain
            // IOException without a cause.
            throw new IOException("Could not return InputStream for HTTP Connection");
        }
    }

    public final OutputStream getOutputStream() throws IOException {
        if (this.connection != null) {
            return this.connection.getOutputStream();
        }
        throw new IOException("could not return InputStream for HTTP Connection");
    }

    private static String readStream(InputStream stream) throws IOException {
        if (stream != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[8096];

            while ((nRead = stream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
            byte[] byteArray = buffer.toByteArray();

            return new String(byteArray, "UTF-8");
        }
        return null;
    }

}
