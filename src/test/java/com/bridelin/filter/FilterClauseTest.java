package com.bridelin.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class FilterClauseTest {

    private static Hashtable column(String col, String op, Object val) {
        Hashtable h = new Hashtable();
        h.put("col", col);
        h.put("op", op);
        h.put("val", val);
        return h;
    }

    @Test
    public void buildsWhereClauseWithParametersInPlaceholderOrder() {
        FilterClause clause = new FilterClause(column("key", "eq", "A1"));
        String sql = clause.toSql("g");
        assertTrue(sql, sql.startsWith("poolid = ? and poolgroup = ? and "));
        assertTrue(sql, sql.contains("key"));
        Vector params = new Vector();
        clause.addParams(params, 7L, "g");
        assertEquals(3, params.size());
        assertEquals(7L, params.get(0));
        assertEquals("g", params.get(1));
        assertEquals("A1", params.get(2));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsStringOperationOnNumericColumn() {
        new FilterClause(column("filter4", "like", "5"));
    }
}
