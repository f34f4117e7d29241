package com.zenlaro.client.android.transport.channel;

/**
 * A RuntimeException from read or write is treated as a lost connection, other exceptions as a
 * failed transfer.
 */
public interface SerialAdapter {
    
    /**
     * Opens the serial adapter
     * @throws Exception on failure
     */
    void open() throws Exception;
    /**
     * Writes some data to the remote device
     * @param buffer array with data to write
     * @param len integer with the length of data to write
     * @throws Exception on failure
     */
    void write(byte[] buffer, int len) throws Exception;
    /**
     * Disconnects the adapter
     * @throws Exception on failure
     */
    void close() throws Exception;
    /**
     * Reads a single byte
     * @return the byte received, or -1 if nothing was read
     * @throws Exception on failure
     */
    int read() throws Exception;

    /**
     * After read() returns -1, false makes the reader sleep 20 ms; true retries at once.
     */
    boolean isReady();
}
