// Stand-in for the scanner SDK's activation result: 1 is activated, anything else is not.
package com.honeywell.a;

public enum a_2 {
    NOT_ACTIVATED, ACTIVATED;

    public static a_2 a(int code) {
        return code == 1 ? ACTIVATED : NOT_ACTIVATED;
    }
}
