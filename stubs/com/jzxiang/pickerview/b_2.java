// Stand-in for the wheel picker library's (obfuscated) builder: the picker settings in field a.
package com.jzxiang.pickerview;

public class b_2 {
    public final Config a = new Config();

    public static class Config {
        /** Picker type. */
        public com.jzxiang.pickerview.c.a_2 a = com.jzxiang.pickerview.c.a_2.ALL;
        /** Cancel and OK button texts, title. */
        public String c, d_3, e;
        /** Whether a touch outside the dialog cancels it. */
        public boolean k = true;
        /** Label of the week field. */
        public String q;
        /** The instant the picker starts on. */
        public com.jzxiang.pickerview.c.b_2 t;
        /** Pick callback. */
        public com.jzxiang.pickerview.d.a_2 u;
        /** Current time in millis. */
        public long v = System.currentTimeMillis();
        /** Colors and text styles of the original wheels; the platform pickers keep their own look. */
        public Object w, x, y, z;
    }
}
