// Stand-in for the EMDK device manager: present when a serial line is set (see android_serialport_api.SerialPort).
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.serialcomm.SerialComm;

public class EMDKManager {
    public enum FEATURE_TYPE { SERIALCOMM }

    public interface EMDKListener {
        void onOpened(EMDKManager manager);

        void onClosed();
    }

    private SerialComm serialComm;

    /** Opens the manager and hands it to the listener; fails when this machine has no serial line. */
    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        String line = System.getProperty("serial.line");
        if (line == null || line.isEmpty()) {
            return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE);
        }
        listener.onOpened(new EMDKManager());
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE feature) {
        if (feature == FEATURE_TYPE.SERIALCOMM) {
            if (serialComm == null) {
                serialComm = new SerialComm();
            }
            return serialComm;
        }
        return null;
    }

    public void release() {
        if (serialComm != null) {
            serialComm.disable();
            serialComm = null;
        }
    }
}
