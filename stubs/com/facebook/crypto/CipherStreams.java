// Stand-in for the Conceal stream cipher: AES-GCM over javax.crypto, the IV first, the entity as associated data.
package com.facebook.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherStreams {
    private final com.facebook.a.a.a.f keyChain;

    CipherStreams(com.facebook.a.a.a.f keyChain) {
        this.keyChain = keyChain;
    }

    /** Wraps out so that what is written to it lands encrypted. */
    public OutputStream a(OutputStream out, f entity, byte[] buffer) throws IOException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        out.write(iv);
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv, entity));
    }

    /** Wraps in so that what is read from it comes decrypted. */
    public InputStream a(InputStream in, f entity) throws IOException {
        byte[] iv = new byte[12];
        int n = 0;
        while (n < iv.length) {
            int r = in.read(iv, n, iv.length - n);
            if (r < 0) {
                throw new IOException("Encrypted stream too short");
            }
            n += r;
        }
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv, entity));
    }

    private Cipher cipher(int mode, byte[] iv, f entity) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyChain.a(), "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(entity.a);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
