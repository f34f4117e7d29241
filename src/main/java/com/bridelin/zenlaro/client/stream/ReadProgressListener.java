package com.bridelin.zenlaro.client.stream;

/**
 * Declares a callback that receives a count of bytes read.
 */
public interface ReadProgressListener {
    void onBytesRead(int count);
}
