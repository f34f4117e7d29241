// Stand-in for the scanner SDK's overlay error log: writes to android.util.Log.
package com.honeywell.log;

import android.util.Log;

public final class ErrorLog {
    public static void log(Exception e) {
        Log.e("HSM", String.valueOf(e), e);
    }
}
