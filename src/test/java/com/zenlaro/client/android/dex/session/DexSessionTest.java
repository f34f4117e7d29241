package com.zenlaro.client.android.dex.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridelin.zenlaro.client.edi.DexDriver;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ZenlaroClientMain41;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.platform.SpiDriverRegistry;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;


import com.bridelin.movelet.MoveletInterpreterTest.Code;
import com.bridelin.zenlaro.client.data.access.MainMenuRunner;
import com.bridelin.zenlaro.client.data.access.MelEnvironment;
import com.bridelin.zenlaro.client.model.Movelet;
import com.zenlaro.client.android.app.AbstractMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DEX library's natives are not on this machine, so each operation ends on the library's own error. */
@RunWith(RobolectricTestRunner.class)
public class DexSessionTest {

    DexSession session;

    /** Starts the launcher in a fresh app process: the app's ClientProxy, whose host the DEX tasks report to, ends with it. */
    public static void startLauncher() throws Exception {
        ScriptHost.newProcess();
        Robolectric.buildActivity(ZenlaroClientMain41.class).create();
    }

    @Before
    public void startApp() throws Exception {
        startLauncher();
        // The app's context registers its drivers by version; a movelet picks one by that number.
        DexDriver drivers = new SpiDriverRegistry(RuntimeEnvironment.getApplication());
        assertTrue(drivers.supports(0) && drivers.supports(1));
        session = (DexSession) drivers.segmentFor(1);
    }

    void init() {
        Hashtable config = new Hashtable();
        config.put("AUDIT_FILE_NAME", "audit.txt");
        config.put("LOG_FILE_PATH", "/data/logs");
        try {
            session.init(config);
            fail("init without the library's natives");
        } catch (RuntimeException e) {
            assertEquals("Error initializing DEX lib proxy: 8943 : DEX_ERROR_LOADING_NATIVE_FILES", e.getMessage());
        }
    }

    @Test
    public void initWritesTheLibrarysConfigAndFailsWithoutItsNatives() throws Exception {
        init();
        String ini = new String(Files.readAllBytes(Paths.get("/mnt/sdcard/Android/data/DSD12/config.ini")));
        assertTrue(ini, ini.contains("AUDIT_MODE=2\nLOG_LEVEL=DISABLED\nAUDIT_FILE_NAME=audit.txt\n"));
        assertTrue(ini, ini.contains("LOG_FILE_PATH=/data/logs/\n"));
        Hashtable closed = session.finish();
        assertEquals("DexTerminate", closed.get("error_step"));
        assertEquals("8897", closed.get("error_code"));
    }

    @Test
    public void sendAndReceiveRunTheirTasksToTheStepTheLibraryRefuses() throws Exception {
        init();
        Hashtable doc = new Hashtable();
        doc.put("DXS01", "SUP");
        doc.put("DXS04", "17");
        doc.put("ST02", "1");
        doc.put("signature", 5L);
        doc.put("callbackExternalEvent", "7");
        assertEquals("0", session.sendDex(doc).get("result"));
        assertEquals(7, session.externalEventId);
        Hashtable sent = (Hashtable) session.currentTask.get(5, TimeUnit.SECONDS);
        assertEquals("SetConfigTransmissionControlNumber", sent.get("error_step"));
        assertEquals("8897", sent.get("error_code"));
        assertEquals("DEX_ERROR_DEX_WAS_NOT_INITIALIZED", sent.get("error_msg"));
        assertFalse(session.busy);

        assertEquals("0", session.receiveDex(doc).get("result"));
        Hashtable received = (Hashtable) session.currentTask.get(5, TimeUnit.SECONDS);
        assertEquals("SetConfigTransmissionControlNumber", received.get("error_step"));

        doc.put("DXS04", "x");
        session.readDex(doc);
        Hashtable read = (Hashtable) session.currentTask.get(5, TimeUnit.SECONDS);
        assertEquals("receive", read.get("error_step"));
        assertEquals("-1", read.get("result"));
        assertFalse(session.busy);
    }

    @Test
    public void aMoveletsDexInitReachesTheSessionThroughTheAppsCoreAndGetsItsFailure() throws Exception {
        ScriptHost.grantPermissions();
        startLauncher(); // granted permissions let the startup thread build the app's core
        AbstractMainActivity main = ClientProxy.getInstance().host;
        for (int i = 0; i < 100 && (main.appSession == null || main.appSession.core == null); i++) {
            Thread.sleep(100);
        }
        MelEnvironment mel = new MainMenuRunner(main.appSession.core, null, new Movelet(), false);
        // dexInit(1, {}) picks DexSession, whose init fails on the missing natives
        assertEquals(-2, mel.evaluateLong(new Code().op(178).num(1).str("").bytes()));
        DexDriver drivers = main.appSession.core.storage.getDexDriver();
        assertTrue(drivers.driver instanceof DexSession);
        assertFalse(drivers.isActive());
        // dex(0 = send, {}) then finds no driver that is set up
        assertEquals("DEX is not initialized", mel.transformTable(new Hashtable()).get("error_msg"));
        // dexInit(0, ...) sets up the serial driver in the session's place
        Hashtable config = new Hashtable();
        config.put("DXS01", "1234567890");
        assertEquals(0, mel.lookupIndex((short) 0, config).intValue());
        assertTrue(drivers.isActive() && drivers.driver.getVersion() == 0);
        assertTrue(mel.getAllTables().isEmpty());
        assertFalse(drivers.isActive());
    }
}
