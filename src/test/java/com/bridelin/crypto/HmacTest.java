package com.bridelin.crypto;

import static org.junit.Assert.assertArrayEquals;

import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.util.StringUtils2;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HmacTest {

    // NIST HMAC-SHA-256 example "keylen=blocklen", output truncated to 128 bits
    @Test
    public void matchesNistExampleTruncatedToHalf() {
        byte[] key = new byte[64];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        Mac mac = new DefaultHmac();
        mac.init(key);
        mac.update("Sample message ".getBytes(StandardCharsets.US_ASCII));
        mac.update("for keylen=blocklen".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(StringUtils2.hexToBytes("8BB9A1DB9806F20DF7F77B82138C7914"), mac.doFinal());
    }
}
