// Stand-in for the EMDK serial error.
package com.symbol.emdk.serialcomm;

public class SerialCommException extends Exception {
    public SerialCommException(String message, Throwable cause) {
        super(message, cause);
    }
}
