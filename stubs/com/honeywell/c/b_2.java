// Stand-in for the scanner SDK's trace log.
package com.honeywell.c;

public final class b_2 {
    public static void a() {
        com.honeywell.logging.ErrorLog.trace();
    }
}
