// Stand-in for the Conceal entity: the name bound to the encrypted data.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class f {
    final byte[] a;

    public f(String name) {
        a = name.getBytes(StandardCharsets.UTF_8);
    }
}
