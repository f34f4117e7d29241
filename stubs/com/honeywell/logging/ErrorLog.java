// Stand-in for the scanner SDK's error log: writes to android.util.Log.
package com.honeywell.logging;

import android.util.Log;

public final class ErrorLog {
    private static final String TAG = "HSM";

    /** Logs the calling method. */
    public static void trace() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 3) {
            Log.v(TAG, stack[3].getClassName() + "." + stack[3].getMethodName());
        }
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(Exception e) {
        log(e);
    }

    public static void logMessage(String message) {
        Log.e(TAG, message);
    }
}
