package com.bridelin.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridelin.movelet.MoveletInterpreterTest.Code;
import com.bridelin.movelet.TestInterpreter;
import java.util.Hashtable;
import org.junit.Test;

public class PricingTest {

    private static Hashtable map(Object... kv) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
        return h;
    }

    private static Code register(Code c, String usage, String name, String config) throws Exception {
        return c.op(119).str(usage).str("V").str(name).op(10).global(config).global("fns").op(10);
    }

    private static Code call(Code c, String usage, String name, String result) throws Exception {
        return c.op(2).op(122).str("4711").str(usage).str("V").str(name)
                .global("head").global("items").global("cnds").op(10).op(13).name(result).flag(0);
    }

    @Test
    public void pricesDocumentWithCampaignAndFreeGoodsFromScript() throws Exception {
        TestInterpreter env = new TestInterpreter();
        Hashtable items = map("10", map("MATNR", "M1", "MGAME", 25L, "VRKME", "ST"),
                "20", map("MATNR", "M2", "MGAME", 2L, "VRKME", "ST"));
        // records per position and step: base price (per unit), discount %, surcharge % on the
        // base price only (step range), free goods 3 per 10 for campaign C1, campaign C1
        Hashtable cnds = map(
                "10", map("010", map("1", map("KSCHL", "PR00", "KBETR", 10L)),
                        "020", map("1", map("KSCHL", "K007", "KBETR", -5L, "KRECH", "A")),
                        "030", map("1", map("KSCHL", "ZS01", "KBETR", 10L, "KRECH", "A")),
                        "800", map("1", map("VAKEY", "A1_C1", "KNRNM", 10L, "KNRZM", 3L, "KNRRR", 1L, "KNRDD", 2L, "KNREZ", "ST")),
                        "900", map("1", map("CMPGN_ID", "C1", "TEXT", "Spring"))),
                "20", map("010", map("1", map("KSCHL", "PR00", "KBETR", "60", "KPEIN", 2L)),
                        "020", map("1", map("KSCHL", "K007", "KBETR", -5L, "KRECH", "A", "KINAK", "X"))));
        env.globals.put("head", map("AUART", "TA"));
        env.globals.put("items", items);
        env.globals.put("cnds", cnds);
        env.globals.put("price", map("010", map(), "020", map(), "030", map()));
        env.globals.put("freegoods", map("800", map()));
        env.globals.put("campaign", map("900", map()));
        env.globals.put("mpe_kotab", map("A1", map("MATNR", 1L, "CMPGN_ID", 2L)));
        env.globals.put("mpe_stunrRangeMap", map("030", map("FRSTU", "010", "TOSTU", "010")));

        Code program = new Code();
        register(program, "3", "CMP", "campaign");
        register(program, "N", "FREE", "freegoods");
        register(program, "G", "PRICE", "price");
        call(program, "3", "CMP", "ok1");
        call(program, "N", "FREE", "ok2");
        call(program, "G", "PRICE", "ok3");
        env.execute(program.bytes());

        assertEquals(Boolean.TRUE, env.globals.get("ok3"));
        Hashtable item10 = (Hashtable) items.get("10");
        assertEquals("C1;", item10.get("CMPGN_ID"));
        assertEquals(";", ((Hashtable) items.get("20")).get("CMPGN_ID"));
        assertEquals("Spring", ((Hashtable) ((Hashtable) ((Hashtable) env.globals.get("head")).get("CMPGN_ID")).get("C1")).get("TEXT"));
        // free goods: (int) (25 / 10 * 3) = 7 pieces of M1 in a new sub position
        Hashtable free = (Hashtable) items.get("21");
        assertEquals("10", free.get("UEPOS"));
        assertEquals("M1", free.get("MATNR"));
        assertEquals(7.0, free.get("MGAME"));
        // 25 * 10 = 250, -5 % = -12.5, +10 % of the base price step = 25
        assertEquals(262.5, item10.get("NETWR"));
        assertEquals(-12.5, ((Hashtable) ((Hashtable) ((Hashtable) cnds.get("10")).get("020")).get("1")).get("KWERT"));
        // 60 per 2 units; the inactive discount is skipped
        assertEquals(60.0, ((Hashtable) items.get("20")).get("NETWR"));
        assertEquals(0.0, free.get("NETWR"));
        assertEquals(322.5, ((Hashtable) env.globals.get("head")).get("NETWR"));
    }

    @Test
    public void requirementScriptLimitsAStepToMatchingPositions() throws Exception {
        TestInterpreter env = new TestInterpreter();
        // function(position, descriptor): return position == "10"
        Code rule = new Code().flag(2).flag(0).op(0).op(19).op(28).op(12).op(1).flag(0).str("10");
        Hashtable items = map("10", map("MGAME", 1L), "20", map("MGAME", 1L));
        Hashtable cnds = map("10", map("010", map("1", map("KBETR", 5L))), "20", map("010", map("1", map("KBETR", 5L))));
        DocumentData doc = new DocumentData("1");
        doc.setTables(new Hashtable(), items, cnds);
        RangeLoader pricing = new RangeLoader(env, "G", "V", "P", map("010", map("KOBED", "7")), map("KOBED", map("7", rule.bytes())));
        assertTrue(pricing.execute(doc, new Hashtable()));
        assertEquals(5.0, ((Hashtable) items.get("10")).get("NETWR"));
        assertEquals(0.0, ((Hashtable) items.get("20")).get("NETWR"));
        assertEquals(Boolean.FALSE, ((Hashtable) ((Hashtable) env.globals.get("mpe_kobedBuffer")).get("20")).get("7"));
    }

    @Test
    public void listingFlagsItemsWithOnlyInactiveRecords() throws Exception {
        TestInterpreter env = new TestInterpreter();
        Hashtable items = map("10", map("MGAME", 1L), "20", map("MGAME", 1L), "30", map("MGAME", 0L));
        Hashtable cnds = map("10", map("100", map("1", map("KINAK", "X"))),
                "20", map("100", map("1", map("KINAK", "X"), "2", map("KBETR", 1L))),
                "30", map("100", map("1", map("KINAK", "X"))));
        DocumentData doc = new DocumentData("1");
        doc.setTables(map("KALLI", "LIST"), items, cnds);
        ConditionChecker listing = new ConditionChecker(env, "A", "V", "LIST", map("100", map()), new Hashtable());
        assertFalse(listing.execute(doc, new Hashtable()));
        assertEquals(Boolean.FALSE, ((Hashtable) items.get("10")).get("PRSOK"));
        assertEquals(Boolean.TRUE, ((Hashtable) items.get("20")).get("PRSOK"));
        assertFalse(((Hashtable) items.get("30")).containsKey("PRSOK"));

        // exclusion: any active record flags the item
        doc.setTables(map("KALAU", "LIST"), items, cnds);
        assertFalse(listing.execute(doc, new Hashtable()));
        assertEquals(Boolean.TRUE, ((Hashtable) items.get("10")).get("PRSOK"));
        assertEquals(Boolean.FALSE, ((Hashtable) items.get("20")).get("PRSOK"));
    }

    @Test
    public void unitConversionAndUnknownUsage() throws Exception {
        Hashtable marm = map("KAR", map("UMREZ", 12L, "UMREN", 1L), "ST", map("UMREZ", 1L, "UMREN", 1L), "PAL", map("UMREZ", 0L, "UMREN", 1L));
        assertEquals(24.0, PricingUtils.convertUnitOfMeasure(2.0, "KAR", "ST", "M1", marm), 0.0);
        assertEquals(0.167, PricingUtils.convertUnitOfMeasure(2.0, "ST", "KAR", "M1", marm), 0.0);
        try {
            PricingUtils.convertUnitOfMeasure(2.0, "ST", "PAL", "M1", marm);
            assertTrue(false);
        } catch (ProcessException e) {
            assertTrue(e.getMessage().contains("PAL"));
        }
        try {
            new TestInterpreter().execute(register(new Code(), "X", "P", "none").bytes());
            assertTrue(false);
        } catch (IllegalArgumentException e) {
            assertEquals("Unsupported usage type X", e.getMessage());
        }
    }
}
