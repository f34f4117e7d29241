// Stand-in for the wheel picker library's (obfuscated) time value: the instant the wheels start on.
package com.jzxiang.pickerview.c;

public class b_2 {
    public final long millis;

    public b_2(long millis) {
        this.millis = millis;
    }
}
