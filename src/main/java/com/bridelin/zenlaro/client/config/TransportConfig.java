/*
 * Declares a transport addressed by short channel ids. It covers sending commands and HTTP-style
 * requests, writing raw bytes, and reading bytes, strings, status codes and properties from a
 * channel. It also offers reset, a version, supported codes and the last error. The constant
 * tables list recognised option names for HTTP requests, settings, serial ports and sockets, plus
 * the status codes counted as success.
 */
package com.bridelin.zenlaro.client.config;

import com.bridelin.zenlaro.client.stream.ServerEndpoint;

import java.util.Hashtable;

public interface TransportConfig {
    /**
     * Mixes standard HTTP header names with request settings that are not headers, such as the two
     * timeouts and the redirect and buffering switches.
     */
    public final static String[] HTTP_HEADER_NAMES   = {"connectTimeout", "readTimeout", "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "AllowAutoRedirect",
            "AllowWriteStreamBuffering", "Authorization", "Cache-Control", "Connection", "Cookie", "Content-Length", "Content-MD5", "Content-Type", "Date", "Expect", "From", "Host",
            "If-Match", "If-Modified-Since", "If-None-Match", "If-Range", "If-Unmodified-Since", "KeepAlive", "Max-Forwards", "Pragma", "Proxy-Authorization", "Range", "Referer", "TE",
            "Upgrade", "User-Agent", "Via", "Warning", "SOAPAction"};
    /**
     * Names of connection settings, including authentication, encryption, PIN and close-delay
     * entries.
     */
    public final static String[] SETTING_KEYS        = {"name", "authenticate", "authorize", "encrypt", "master", "pin", "closeDelay"};
    /**
     * Serial line options: speed, framing, flow control and the two timeouts.
     */
    public final static String[] SERIAL_PORT_OPTIONS = {"baudrate", "bitsperchar", "stopbits", "parity", "blocking", "autocts", "autorts", "readTimeout", "writeTimeout"};
    /**
     * Socket tuning option names for buffers, timeouts, keep-alive, linger, no-delay and traffic
     * class.
     */
    public final static String[] SOCKET_OPTIONS      = {"KeepAlive", "LingerState", "NoDelay", "ReceiveBufferSize", "ReceiveTimeout", "SendBufferSize", "SendTimeout", "TrafficClass"};
    /**
     * Includes the 2xx codes listed here plus 302.
     */
    public final static int[]    SUCCESS_STATUS_CODES = {200, 201, 202, 203, 204, 205, 206, 207, 208, 226, 302};

    String readString(short channel, String name) throws Exception;

    void sendCommand(short channel);

    void sendRequest(short channel, short method, String url, short mode, ServerEndpoint endpoint, Hashtable headers, int timeout, String body, int first, int second) throws Exception;

    void writeData(short channel, byte[] data) throws Exception;

    boolean isKnownOption(String option);

    byte[] readBytes(short channel, int length) throws Exception;

    byte[] exchangeBytes(short channel, byte[] data, int length) throws Exception;

    short[] getSupportedCodes();

    int getVersion();

    int readStatus(short channel) throws Exception;

    Hashtable readProperties(short channel, String name) throws Exception;

    void reset();

    String getLastError() throws Exception;
}
