package com.bridelin.zenlaro.client.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.bridelin.zenlaro.client.event.Clock;
import com.zenlaro.client.android.database.SQLiteVariableStore;
import com.zenlaro.client.android.database.StoresTest;
import com.zenlaro.client.android.platform.DeflateCompression;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MEL's global variables as VariableDataAccess keeps them: cached, committed to SQLite, read back. */
@RunWith(RobolectricTestRunner.class)
public class VariableDataAccessTest {
    private final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(StoresTest.tables(), null);
    private final Clock clock = new Clock(null, null, new byte[0], false, (byte) 0);

    private VariableDataAccess globals() {
        return new VariableDataAccess(new SQLiteVariableStore(db, "ns"), clock, new DeflateCompression(), (byte) 2);
    }

    @Test
    public void committedVariablesAreReadBackAndANullValueDeletesThem() {
        VariableDataAccess access = globals();
        Hashtable row = new Hashtable();
        row.put("qty", Long.valueOf(3));
        access.setVariable("total", Long.valueOf(42));
        access.setVariable("row", row);
        access.commit();

        VariableDataAccess reread = globals();
        assertEquals(Long.valueOf(42), reread.getVariable("total").getValue());
        assertEquals(row, reread.getVariable("row").getValue());

        reread.setVariable("total", null);
        reread.flush(true);
        assertNull(globals().getVariable("total").getValue());
        assertEquals(row, globals().getVariable("row").getValue());
    }

    @Test
    public void withoutAStoreCommitKeepsTheVariable() {
        VariableDataAccess access = new VariableDataAccess(null, clock, new DeflateCompression(), (byte) 2);
        access.setVariable("total", Long.valueOf(42));
        access.commit();
        assertEquals(Long.valueOf(42), access.getVariable("total").getValue());
    }
}
