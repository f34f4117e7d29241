// Stand-in for the Conceal crypto object: its streams and whether it can run here.
package com.facebook.crypto;

public class b_2 {
    public final CipherStreams a;
    private final com.facebook.crypto.e.c_2 library;

    public b_2(com.facebook.a.a.a.f keyChain, com.facebook.crypto.e.c_2 library) {
        this.a = new CipherStreams(keyChain);
        this.library = library;
    }

    /** True when encryption is available. */
    public boolean a() {
        return library.a();
    }
}
