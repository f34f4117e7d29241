// Stand-in for the scanner SDK's trace and error log.
package com.honeywell.b;

public final class a_2 {
    public static void a() {
        com.honeywell.logging.ErrorLog.trace();
    }

    public static void a(Exception e) {
        com.honeywell.logging.ErrorLog.log(e);
    }
}
