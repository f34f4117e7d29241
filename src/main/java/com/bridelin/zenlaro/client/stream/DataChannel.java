/*
 * Declares a channel that records a transfer with start, end, label and sent/received counts, and
 * stores, loads and flushes byte data.
 */
package com.bridelin.zenlaro.client.stream;

public interface DataChannel {
    void recordTransfer(long start, long end, String label, int sent, int received);

    void store(String name, byte[] data) throws Exception;

    byte[] load() throws Exception;

    void flush() throws Exception;
}
