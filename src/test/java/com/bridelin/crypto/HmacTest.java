package com.bridelin.crypto;

import static org.junit.Assert.assertArrayEquals;

import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.util.StringUtils2;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HmacTest {

    // RFC 4231 test case 2 (HMAC-SHA-256, short key), output truncated to 128 bits
    @Test
    public void matchesRfc4231ExampleTruncatedToHalf() {
        Mac mac = new DefaultHmac();
        mac.init("Jefe".getBytes(StandardCharsets.US_ASCII));
        mac.update("what do ya want ".getBytes(StandardCharsets.US_ASCII));
        mac.update("for nothing?".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(StringUtils2.hexToBytes("5BDCC146BF60754E6A042426089575C7"), mac.doFinal());
    }
}
