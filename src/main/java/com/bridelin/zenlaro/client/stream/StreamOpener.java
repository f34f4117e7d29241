package com.bridelin.zenlaro.client.stream;

import com.bridelin.zenlaro.client.syncqos.TransferListener;

import java.io.DataInput;

public interface StreamOpener {
    /**
     * Posts data to url with the given connect and read timeouts, plus separate transfer and progress listeners.
     */
    DataInput openStream(String url, byte[] data, int connTimeout, int readTimeout, ServerEndpoint endpoint, TransferListener transferListener, ReadProgressListener progressListener) throws Exception;

    void reset();

    void release();

    String getStreamId();
}
