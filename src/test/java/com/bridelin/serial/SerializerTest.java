package com.bridelin.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bridelin.crypto.cipher.Algorithm1;
import com.bridelin.crypto.cipher.CipherKey;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.OfbMode;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class SerializerTest {

    private static Hashtable record() {
        Vector list = new Vector();
        list.addElement("first");
        list.addElement(new byte[] {1, 2, 3});
        Hashtable table = new Hashtable();
        table.put("name", "Grüße");
        table.put("list", list);
        return table;
    }

    @Test
    public void plainRoundTrip() {
        Hashtable table = record();
        table.put("count", Long.valueOf(42));
        Hashtable back = (Hashtable) Serializer.bytesToObject(Serializer.objectToBytes(table));
        assertEquals("Grüße", back.get("name"));
        assertEquals(Long.valueOf(42), back.get("count"));
        Vector list = (Vector) back.get("list");
        assertEquals("first", list.elementAt(0));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) list.elementAt(1));
    }

    @Test
    public void encryptedRoundTrip() {
        Algorithm1 algorithm = new Algorithm1();
        SeedKeystream keystream = new SeedKeystream();
        keystream.init("secret".getBytes(StandardCharsets.UTF_8), new byte[] {7}, 10);
        OfbMode mode = new OfbMode(algorithm, keystream.deriveBytes(algorithm.rounds()));
        byte[] iv = {5, 6, 7, 8};
        byte[] data = Serializer.mappedObjectToBytes(record(), mode, new CipherKey(), iv);
        assertFalse(new String(data, StandardCharsets.ISO_8859_1).contains("first"));

        Hashtable back = (Hashtable) Serializer.mappedBytesToObject(data, mode, new CipherKey(), iv);
        assertEquals("Grüße", back.get("name"));
        Vector list = (Vector) back.get("list");
        assertEquals("first", list.elementAt(0));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) list.elementAt(1));
    }
}
