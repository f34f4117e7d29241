package com.bridelin.zenlaro.client.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SegmentRegistryTest {

    public static final String CRLF = "\r\n";

    public static final String DELIVERY = "DXS*1234567890*DX*003040UCS*7*9876543210" + CRLF
            + "ST*894*0001" + CRLF
            + "G82*D*INV1*111111111*0001*222222222*0002*20261214" + CRLF
            + "LS*0100" + CRLF
            + "G83*1*12*CA*012345678905" + CRLF
            + "G72*A*02****2" + CRLF
            + "LE*0100" + CRLF
            + "G72*C*06" + CRLF
            + "G23*01*3" + CRLF
            + "G84*12*1500" + CRLF
            + "SE*12*0001" + CRLF
            + "DXE*1*1" + CRLF;

    @Test
    public void parsesDeliveryIntoRecordsAndWritesItBack() {
        DeliveryMessage2 message = new SegmentRegistry().parse(DELIVERY);
        assertEquals("003040UCS", message.transactionCode);
        DeliveryRecord record = (DeliveryRecord) message.getItem(0);
        assertEquals("0001", record.getValue());
        assertEquals("INV1", record.g8202);
        LineItem item = record.getItems()[0];
        assertEquals("12", item.code2);
        assertEquals("012345678905", item.code4);
        assertEquals("2", ((Adjustment) item.adjustments.get(0)).g7206);
        assertEquals("C", ((Adjustment) record.subSegments.get(0)).g7201);
        assertEquals("3", record.summary.g2302);
        assertEquals("12", record.nameCode);
        assertEquals("15.00", record.qualifierCode);

        String written = new MessageSerializer().format(message);
        assertTrue(written, written.startsWith("DXS*1234567890*DX*003040UCS*7*9876543210" + CRLF
                + "ST*894*0001" + CRLF + "G82*D*INV1*111111111*0001*222222222*0002*20261214" + CRLF
                + "LS*0100" + CRLF + "G83*1*12*CA*012345678905" + CRLF + "G72*A*02****2" + CRLF
                + "LE*0100" + CRLF + "G72*C*06" + CRLF + "G23*01*3" + CRLF + "G84*12*1500" + CRLF));
        String content = written.substring(written.indexOf("ST*"), written.indexOf("G86*"));
        String g86 = "G86*" + TextCodec.encode(TextCodec.encode(content)) + CRLF;
        String g85 = "G85*" + TextCodec.encode(content + g86) + CRLF;
        assertTrue(written, written.endsWith("G84*12*1500" + CRLF + g86 + g85 + "SE*12*0001" + CRLF + "DXE*7*1" + CRLF));
        assertEquals(written, new MessageSerializer().format(new SegmentRegistry().parse(written)));
    }

    @Test
    public void rejectsBadSegmentsAndCounts() {
        String[] bad = {
            "G83*1*2*3*4*5*6*7*8*9*10*11*12*13*14", // more elements than G83 has
            "DXS*1*2*3*4*5*6*7",                    // more elements than DXS has
            "G87*1",                                // G87 in a delivery (894), not an adjustment (895)
        };
        for (String line : bad) {
            String doc = "DXS*1*DX*004010UCS*7" + CRLF + "ST*894*0001" + CRLF + "LS*0100" + CRLF + line + CRLF;
            try {
                new SegmentRegistry().parse(doc);
                fail(line);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
