package com.bridelin.filter;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.bridelin.util.LikeEscaper;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterQueryTest {

    private static Hashtable map(Object... kv) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
        return h;
    }

    private static Hashtable col(String col, String op, Object val) {
        return map("col", col, "op", op, "val", val);
    }

    private static String query(SQLiteDatabase db, Hashtable filter) {
        return query(db, filter, new Hashtable());
    }

    private static String query(SQLiteDatabase db, Hashtable filter, Hashtable result) {
        FilterClause clause = new FilterClause(filter);
        ResultOptions options = new ResultOptions(result);
        Vector params = new Vector();
        clause.addParams(params, 1L, null);
        String[] args = new String[params.size()];
        for (int i = 0; i < args.length; i++) args[i] = params.get(i).toString();
        String sql = "select key from md where " + clause.toSql(null) + options.getOrderByClause()
                + (options.hasPaging ? " limit " + options.limit + " offset " + options.offset : "");
        StringBuilder keys = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) keys.append(c.getString(0)).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void filtersAndSortsRowsThroughGeneratedSql() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table md (poolid integer, poolgroup text, key text, description text, filter1 text, filter4 integer)");
        Object[][] rows = {{"A", "50% off", "x", 5}, {"B", "500 off", "y", 12}, {"C", "Cheap_1", "x", 20}, {"D", "cheap", "z", 7}};
        for (Object[] r : rows) db.execSQL("insert into md values (1, null, ?, ?, ?, ?)", r);
        db.execSQL("insert into md values (2, null, 'E', '50% off', 'x', 5)");

        // AND of a range on a numeric column and an OR of equal / case-insensitive prefix
        Hashtable or = map("or", map("0", col("filter1", "eq", "x"), "1", col("description", "startswith_ic", "CHEAP")));
        Hashtable and = map("0", col("filter4", "ge", 6L), "1", col("filter4", "le", "20"), "2", or);
        assertEquals("C D", query(db, map("and", and), map("order", map("0", map("filter4", "D")))));

        // LIKE with escaped wildcards matches the literal "%" only
        Hashtable like = col("description", "like", LikeEscaper.escapeLikeWildcards("50%") + "%");
        assertEquals("A", query(db, like));
        assertEquals("D", query(db, map("and", map("0", map("not", col("description", "like", "%\\_%")), "1", col("filter1", "eq", "z")))));

        // IN, order ascending, limit and offset
        Hashtable in = col("key", "in", map("0", "A", "1", "B", "2", "C"));
        assertEquals("B C", query(db, in, map("order", map("0", map("key", "A")), "limit", 2L, "offset", "1")));
    }

    @Test
    public void inlinesInValuesOfNumericColumn() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table md (key text, filter4 integer)");
        db.execSQL("insert into md values ('A', 5), ('B', 12), ('C', 20)");
        ColumnCondition in = new ColumnCondition("filter4", ColumnCondition.OPERATION_IN, map("0", 5L, "1", 20L));
        try (Cursor c = db.rawQuery("select key from md where " + in.toSql(true) + " order by key", null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void offsetNeedsLimit() {
        new ResultOptions(map("offset", 1L));
    }
}
