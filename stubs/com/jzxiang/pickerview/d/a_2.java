// Stand-in for the wheel picker library's (obfuscated) pick callback. The dialog calls setTimeMillis, which hands on to a().
package com.jzxiang.pickerview.d;

public interface a_2 {
    void a(com.jzxiang.pickerview.a_2 picker, long millis);

    default void setTimeMillis(com.jzxiang.pickerview.a_2 picker, long millis) {
        a(picker, millis);
    }
}
