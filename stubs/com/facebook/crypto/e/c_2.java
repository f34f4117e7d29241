// Stand-in for the Conceal native library loader: the cipher comes from javax.crypto instead.
package com.facebook.crypto.e;

import javax.crypto.Cipher;

public class c_2 {
    /** True when the platform provides the cipher. */
    public boolean a() {
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
