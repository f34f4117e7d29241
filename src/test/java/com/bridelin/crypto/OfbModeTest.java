package com.bridelin.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bridelin.crypto.cipher.Algorithm;
import com.bridelin.crypto.cipher.Algorithm1;
import com.bridelin.crypto.cipher.Algorithm5;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.crypto.mode.OfbMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class OfbModeTest {

    private static final byte[] IV = {1, 2, 3, 4};
    private static final byte[] SEED = {9, 8};
    private static final byte[] PLAIN = "a message longer than one block of the cipher".getBytes(StandardCharsets.UTF_8);

    private static CipherMode mode(Algorithm algorithm, String password) {
        SeedKeystream keystream = new SeedKeystream();
        keystream.init(password.getBytes(StandardCharsets.UTF_8), IV, 10);
        byte[] key = keystream.deriveBytes(algorithm.rounds());
        assertEquals(algorithm.rounds(), key.length);
        return new OfbMode(algorithm, key);
    }

    @Test
    public void roundTripsAndOtherKeyGivesOtherBytes() {
        byte[] encrypted = mode(new Algorithm1(), "secret").apply(PLAIN, SEED);
        assertFalse(Arrays.equals(PLAIN, encrypted));
        assertArrayEquals(PLAIN, mode(new Algorithm1(), "secret").apply(encrypted, SEED));
        assertFalse(Arrays.equals(PLAIN, mode(new Algorithm1(), "other").apply(encrypted, SEED)));
        assertFalse(Arrays.equals(PLAIN, mode(new Algorithm1(), "secret").apply(encrypted, new byte[] {9, 9})));
    }

    @Test
    public void streamEngineRoundTripsInOneMode() {
        CipherMode mode = mode(new Algorithm5(), "secret");
        assertArrayEquals(PLAIN, mode.apply(mode.apply(PLAIN, SEED), SEED));
    }
}
