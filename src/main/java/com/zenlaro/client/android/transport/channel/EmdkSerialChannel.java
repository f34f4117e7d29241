/*
 * Wraps the EMDK SerialComm feature behind SerialAdapter, taking the instance from the scanner's
 * EMDK manager. Incoming data is read in chunks and kept in a byte list that read hands out one
 * byte per call.
 */
package com.zenlaro.client.android.transport.channel;

import com.zenlaro.client.android.platform.ScannerProvider;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.serialcomm.SerialComm;
import com.symbol.emdk.serialcomm.SerialCommException;

import java.util.ArrayList;

public final class EmdkSerialChannel implements SerialAdapter {

    private SerialComm serialComm;
    private ArrayList<Byte> receivedBytes = new ArrayList<>();

    public EmdkSerialChannel(ScannerProvider scannerProvider) throws Exception {
        // The constructor throws when the manager returns no SerialComm instance.
        serialComm = (SerialComm) scannerProvider.getScanner().manager.getInstance(EMDKManager.FEATURE_TYPE.SERIALCOMM);
        if (serialComm == null) {
            throw new Exception("Could not initialize EMDK SerialComm instance.");
        }
    }

    @Override
    public void open() throws Exception {
        serialComm.enable();
        if (serialComm.isEnabled()) {
            // Bytes buffered from an earlier session are dropped only when enabling succeeds.
            receivedBytes.clear();
        }
    }

    @Override
    public void close() throws Exception {
        serialComm.disable();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void write(byte[] inputBytes, int length) throws Exception {
        try {
            serialComm.write(inputBytes, length);
        } catch (SerialCommException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the next buffered byte (0..255), or -1 after filling the buffer
     * from the port when it was empty.
     */
    @Override
    public int read() throws Exception {
        if (receivedBytes.size() > 0) {
            // The mask turns signed bytes into 0..255, for example byte -1 becomes 255.
            return receivedBytes.remove(0) & 0xFF;
        }

        byte[] data = null;
        try {
            data = serialComm.read(20);
        } catch (SerialCommException e) {
            throw new RuntimeException(e);
        }
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                receivedBytes.add(data[i]);
            }
        }
        // -1 is returned even when new bytes were just buffered, so it means "nothing yet" and the
        // caller must call again to get them.
        return -1;
    }
}
