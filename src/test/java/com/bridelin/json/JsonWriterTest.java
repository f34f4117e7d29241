package com.bridelin.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridelin.util.ObjectCodec;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class JsonWriterTest {

    @Test
    public void parsedJsonWrittenBackParsesToTheSameValues() {
        String json = "{\"name\":\"say \\\"hi\\\"\\n\\u00e9\",\"count\":42,\"price\":-1.5,\"ok\":true,"
                + "\"items\":[\"a\",{\"b\":false}]}";
        Hashtable parsed = (Hashtable) ObjectCodec.deserialize(json);
        assertEquals("say \"hi\"\n\u00e9", parsed.get("name"));
        String written = ObjectCodec.serialize(parsed);
        assertEquals(parsed, ObjectCodec.deserialize(written));
    }

    @Test
    public void writesVectorsAsArraysAndBytesAsBase64() {
        Vector list = new Vector();
        list.addElement(new byte[] {1, 2, 3});
        list.addElement(Long.valueOf(7));
        assertEquals("[\"AQID\",7]", ObjectCodec.serialize(list));
    }

    @Test
    public void numberWithAnExponentParsesAsDouble() {
        assertEquals(Double.valueOf(1000), ((Hashtable) ObjectCodec.deserialize("{\"n\":1e3}")).get("n"));
    }

    @Test
    public void badInputThrowsJsonException() {
        try {
            ObjectCodec.deserialize("{\"a\":[1 2]}");
            fail();
        } catch (JsonException expected) {
            assertEquals("Input string is not well formed JSON (invalid char ])", expected.getMessage());
        }
    }
}
