package com.bridelin.zenlaro.client.stream;

import com.bridelin.zenlaro.client.syncqos.TransferListener;

import java.io.DataInput;

public interface StreamOpener {
    /**
     * Takes a slice of data by offset and length, plus separate transfer and progress listeners.
     */
    DataInput openStream(String url, byte[] data, int offset, int length, ServerEndpoint endpoint, TransferListener transferListener, ReadProgressListener progressListener) throws Exception;

    void reset();

    void release();

    String getStreamId();
}
