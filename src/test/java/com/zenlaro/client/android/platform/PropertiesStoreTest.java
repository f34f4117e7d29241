package com.zenlaro.client.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class PropertiesStoreTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void scriptPropertyFilesKeepWhatWasWrittenPerFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new PropertiesStore(context, null).setProperty("route", "stop", "12");
        Hashtable table = new Hashtable();
        table.put("driver", "Ann");
        new PropertiesStore(context, null).saveProperties("crew", table);

        PropertiesStore store = new PropertiesStore(context, null);
        assertEquals("12", store.getProperty("route", "stop"));
        assertNull(store.getProperty("crew", "stop"));
        assertEquals(table, store.getProperties("crew"));
        assertTrue(store.getProperties("unknown").isEmpty());
    }
}
