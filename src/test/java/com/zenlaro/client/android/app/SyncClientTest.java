package com.zenlaro.client.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Vibrator;

import com.bridelin.crypto.mode.NullMode;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.b.c.listing.PreparedItem;
import com.bridelin.zenlaro.client.data.access.MainMenuRunner;
import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.event.EventController;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.state.ControllerStateMenuInfo;
import com.bridelin.zenlaro.client.state.ControllerStateSync;
import com.bridelin.zenlaro.client.state.ControllerStateSyncDone;
import com.bridelin.zenlaro.client.state.SystemExitState;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.sun.net.httpserver.HttpServer;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.screen.ScreenManager;
import com.zenlaro.server.SyncServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The app's own sync against the stand-in server on a free port: the launcher builds the engine
 * (StartupDelegate, ManagerFactory), and on the first start SyncCheckState runs ControllerStateSync,
 * which drives SyncManager over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncClientTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer server;
    private Path data;
    private ManagerFactory core;

    @Before
    public void startServer() throws Exception {
        System.setProperty("server.port", "0");
        System.setProperty("server.pushPort", "-1");
        System.setProperty("server.received", new File(temp.getRoot(), "received.txt").getPath());
        data = ScriptHost.dataCopy();
        // the participants' movelets this test counts on
        participant("[1, 2, 3, 14, 15]", "[1, 2, 3]");
        participant("[3, 4, 5, 19, 20]", "[3, 4]");
        server = new SyncServer(data.toFile());
        server.start();
        // the device: storage mounted, the manifest's permissions granted, the app's services bound
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScriptHost.device();
    }

    @After
    public void stopServer() {
        // the app exits as after a silent sync, and its event controller shuts down as on exit, so no
        // screen of it is posted into the next test
        if (core != null) {
            ((EventController) core.eventHandler).execute();
            new SystemExitState(0, core).prepare();
        }
        server.stop();
        System.clearProperty("server.port");
        System.clearProperty("server.pushPort");
        System.clearProperty("server.received");
    }

    @Test
    public void firstStartSyncBringsTheParticipantsDataAndUploadsAFinishedMovelet() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nUserID=1001\nSecret=4711\n");
        assertEquals(266, waitIdle(core.syncManager).status);
        ListManager list = core.listManager;
        list.reloadAll(true, false);
        Set<String> menu = new HashSet<>();
        for (PreparedItem item : list.getItems(new String[0])) {
            menu.add(item.getDisplayName(false));
        }
        assertEquals(Set.of("Field service", "Office"), menu);
        assertEquals(3, list.movelets.size());
        assertArrayEquals(new String[] {"Welcome to the field service app."}, core.syncManager.getMessageTexts());
        // the master data pool and the document (sent in chunks) are in the client's stores
        MasterdataRecord customer = core.dataStore.index().readRecord(10, "C100");
        customer.decryptContent(core.storage.getCipher(), new NullMode());
        assertEquals("Nordsee Logistik", ((Hashtable) customer.getContent()).get("name"));
        assertEquals(new File("stubs/server-data/handbook.pdf").length(), core.dataStore.groups().getEntrySize(20, "handbook"));

        // the user finishes the delivery movelet; the next sync uploads its reply set
        core.storage.store().open();
        list.startMovelet(1, null).finalizeMovelet(true);
        core.storage.store().close();
        assertEquals(1, core.storage.store().listReplySets(0).length);
        core.syncManager.start2((byte) 17, null, null, -1, -1);
        assertEquals(266, waitIdle(core.syncManager).status);
        String received = new String(Files.readAllBytes(server.receivedFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(received, received.contains("reply set: movelet 1"));
        assertEquals(0, core.storage.store().listReplySets(0).length);
    }

    @Test
    public void laterSyncBringsAnUpdateAndADelete() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nUserID=1001\nSecret=4711\n");
        SyncManager sync = waitIdle(core.syncManager);
        // a sync with no change downloads nothing; it only acknowledges the first download
        sync.start2((byte) 17, null, null, -1, -1);
        assertEquals(0, waitIdle(sync).savedCount);
        long stamp = ((Movelet) core.listManager.movelets.get(3)).stamp;
        Path orders = data.resolve("movelets/3-orders.json");
        Files.write(orders, new String(Files.readAllBytes(orders), StandardCharsets.UTF_8).replace("Customers in Hamburg", "Customers in Kiel")
                .getBytes(StandardCharsets.UTF_8));
        participant("[1, 2, 3]", "[1, 3]");
        sync.start2((byte) 17, null, null, -1, -1);
        assertEquals(266, waitIdle(sync).status);
        // the server still knows what the device holds: movelet 1 does not come again
        assertEquals(0, sync.savedCount);
        assertEquals(Set.of(1, 3), core.listManager.movelets.keySet());
        assertTrue(((Movelet) core.listManager.movelets.get(3)).stamp != stamp);
        assertEquals("Customers in Kiel", new DataaccessManager(core, 3, 0, 0, new byte[64][]).getQuestion((short) 2).getText());
    }

    @Test
    public void accumulatedDownloadsOnTheSyncResultCountTheReceivedMovelets() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nUserID=1001\nSecret=4711\nSyncCounterDownloadsAccumulated=true\n");
        SyncManager sync = waitIdle(core.syncManager);
        sync.start2((byte) 17, null, null, -1, -1);
        waitIdle(sync);
        participant("[1, 2, 3]", "[1, 3, 4]"); // movelet 4 comes, movelet 2 goes
        State state = new ControllerStateSync(core, null, null, null, (byte) 1, false, null, -1, -1);
        for (long end = System.currentTimeMillis() + 60000; state instanceof ControllerStateSync && System.currentTimeMillis() < end; Thread.sleep(50)) {
            state = state.prepare();
        }
        String downloads = null;
        for (TypeCode code : ((ControllerStateSyncDone) state).getTypeCodes()) {
            downloads = code.code.equals(TypeCode.TEXT) ? code.caption : downloads;
        }
        assertEquals("2", downloads);
    }

    @Test
    public void infoShowsAnUploadSyncAsLastSyncButNotAsLastFullSync() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nUserID=1001\nSecret=4711\n");
        SyncManager sync = waitIdle(core.syncManager);
        Thread.sleep(2000);
        sync.start2((byte) 18, null, null, -1, -1);
        assertEquals(266, waitIdle(sync).status);
        ControllerStateMenuInfo info = new ControllerStateMenuInfo(core, null, false);
        Hashtable<String, String> rows = new Hashtable<>();
        for (int i = 0; i < info.getSpan(); i++) {
            rows.put(info.getRecordText(i), info.getText(i));
        }
        assertFalse(rows.get("Last sync").equals(rows.get("Last full sync")));
    }

    @Test
    public void requestedMoveletArrivesAndAScriptsOnlineQueryIsAnswered() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nUserID=1002\nSecret=4712\n");
        SyncManager sync = waitIdle(core.syncManager);
        assertEquals(Set.of(3, 4), core.listManager.movelets.keySet());
        sync.start2((byte) 20, new int[] {1}, null, -1, -1);
        assertEquals(266, waitIdle(sync).status);
        assertTrue(core.listManager.movelets.containsKey(1));
        MoveletMELRunner script = new MoveletMELRunner(core, new DataaccessManager(core, 3, 0, 0, new byte[64][]), null, null, null);
        script.setObjectEntry("customer", "C200");
        script.resetCounters();
        assertEquals(266, waitIdle(sync).status);
        assertEquals("Foerde Technik", ((Hashtable) script.getValueFor("customer")).get("name"));
    }

    @Test
    public void serverRequestedFullResyncResetAndWaitAreCarriedOut() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nUserID=1001\nSecret=4711\n");
        SyncManager sync = waitIdle(core.syncManager);
        participant("\"reset\": 0, \"fullSync\": 0", "\"reset\": 0, \"fullSync\": 1");
        sync.start2((byte) 17, null, null, -1, -1);
        assertEquals(266, waitIdle(sync).status);
        // the server's request (44) is answered by a second round as a full resync
        assertEquals(2, sync.attempts);
        // a reset (78) with another full resync: the client's data is reset, then the second round brings it again
        participant("\"reset\": 0, \"fullSync\": 1", "\"reset\": 1, \"fullSync\": 2");
        sync.start2((byte) 17, null, null, -1, -1);
        assertEquals(266, waitIdle(sync).status);
        assertEquals(2, sync.attempts);
        assertEquals(3, core.listManager.movelets.size());
        assertEquals(new File("stubs/server-data/handbook.pdf").length(), core.dataStore.groups().getEntrySize(20, "handbook"));
        // a wait is counted down with the server's text
        Files.write(data.resolve("messages.json"), "[{\"id\": 9, \"wait\": 2, \"forced\": true, \"text\": \"Busy, next try in %num% s\"}]"
                .getBytes(StandardCharsets.UTF_8));
        sync.start2((byte) 17, null, null, -1, -1);
        while (sync.countdownText == null && !sync.isIdle()) {
            Thread.sleep(20);
        }
        String countdown = sync.countdownText;
        assertTrue(countdown, countdown.matches("Busy, next try in [12] s"));
        assertEquals(7, sync.status);
        assertFalse(sync.showProgress);
        assertEquals(266, waitIdle(sync).status);
    }

    @Test
    public void failedServerHandsTheNextSyncToTheNextUrl() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        core = launch("SyncURL=http://localhost:" + closed + "/sync " + server.url() + "\nUserID=1001\nSecret=4711\n");
        SyncManager sync = waitIdle(core.syncManager);
        assertEquals(800, sync.status);
        assertEquals("No connection to the server.", sync.getStatusText(true));
        assertArrayEquals(new String[] {"Network failure."}, sync.getMessageTexts());
        sync.start2((byte) 17, null, null, -1, -1);
        assertEquals(266, waitIdle(sync).status);
    }

    @Test
    public void serverResetDuringTheMenusSyncResetsTheClientAndTheNextSyncBringsItBack() throws Exception {
        System.setProperty("host.data", data.toString());
        ScriptHost host = ScriptHost.startRegistered();
        System.clearProperty("host.data");
        core = ((ZenlaroClientMain41) host.activity()).appSession.core;
        participant("\"reset\": 0", "\"reset\": 1");
        cue(host); // clears the start's
        host.play(List.of("tap MAIN_MENU_BUTTON_0", "wait 6000"));
        assertEquals(266, core.syncManager.status);
        // with the ringtone option on and the ringer normal, only a sync that receives movelets ends with a vibration and the success sound
        assertFalse(cue(host));
        host.play(List.of("tap OK", "wait 1000"));
        assertNull(host.find("Office (1)"));
        host.play(List.of("tap MAIN_MENU_BUTTON_0", "wait 8000"));
        assertEquals(266, core.syncManager.status);
        assertTrue(cue(host));
        host.play(List.of("tap OK", "wait 1000"));
        assertNotNull(host.find("Office (1)"));
        host.play(List.of("tap MAIN_MENU_BUTTON_0", "wait 6000", "tap OK", "wait 1000"));
        assertFalse(cue(host));
    }

    /** Whether the app vibrated 500 ms and played the success sound since the last call, which clears both. */
    private static boolean cue(ScriptHost host) throws Exception {
        Field pool = ScreenManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sound = shadowOf((SoundPool) pool.get(((AbstractMainActivity) host.activity()).progressController));
        ShadowVibrator vibrator = shadowOf((Vibrator) host.activity().getSystemService(Context.VIBRATOR_SERVICE));
        boolean vibrated = vibrator.getMilliseconds() == 500L, played = sound.wasResourcePlayed(R.raw.success);
        assertEquals(vibrated, played);
        ShadowVibrator.reset();
        sound.clearPlayed();
        return played;
    }

    @Test
    public void propertiesTurnOnTheTablesPreloadedRowLimit() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nScreenTablePreloadedMaxRows=300\nScreenTablePreloadedMaxRowsEnabled=true\n");
        waitIdle(core.syncManager);
        assertEquals(300, core.config.screenTablePreloadedMaxRows);
        assertTrue(core.config.tablePreloadedMaxRowsEnabled);
    }

    @Test
    public void refusedSignInFailsTheSync() throws Exception {
        SyncManager sync = waitIdle(launch("SyncURL=" + server.url() + "\nUserID=1001\nSecret=4712\n").syncManager);
        assertEquals(798, sync.status);
        assertEquals("Synchronization failed.", sync.getStatusText(true));
    }

    @Test
    public void cancelEndsAHangingSyncAsAborted() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            SyncManager sync = launch("SyncURL=http://localhost:" + silent.getLocalPort() + "/sync\nUserID=1001\nSecret=4711\n").syncManager;
            for (int i = 0; i < 400 && sync.status < 3; i++) {
                Thread.sleep(50);
            }
            assertTrue(sync.status >= 3 && sync.status < 266);
            sync.cancel(true);
            assertEquals(276, waitIdle(sync).status);
            assertEquals("Synchronization aborted.", sync.getStatusText(true));
        }
    }

    @Test
    public void syncGoesThroughTheProxyWithBasicAuthentication() throws Exception {
        // a forwarding HTTP proxy on this machine that notes the credentials it is given
        List<String> credentials = new ArrayList<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        proxy.createContext("/", exchange -> {
            credentials.add(exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "?" + exchange.getRequestURI().getQuery()).openConnection();
            c.setDoOutput(true);
            try (InputStream in = exchange.getRequestBody(); OutputStream out = c.getOutputStream()) {
                in.transferTo(out);
            }
            byte[] reply = c.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        proxy.start();
        try {
            SyncManager sync = launch("SyncURL=http://sync.invalid/sync\nUserID=1001\nSecret=4711\nProxy=localhost\nProxyPort="
                    + proxy.getAddress().getPort() + "\nProxyUser=anna\nProxyPassword=s3cret\nProxyDisabled=false\n").syncManager;
            assertEquals(266, waitIdle(sync).status);
            assertEquals(List.of("Basic YW5uYTpzM2NyZXQ="), credentials);
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void scriptConnectionsReachALocalPeer() throws Exception {
        core = launch("SyncURL=" + server.url() + "\nUserID=1001\nSecret=4711\n");
        waitIdle(core.syncManager);
        Movelet delivery = (Movelet) core.listManager.movelets.get(1);
        MainMenuRunner script = new MainMenuRunner(core, core.cipherFor(delivery), delivery, false);
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/", exchange -> {
            byte[] reply = ("got " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        web.start();
        try (ServerSocket peer = new ServerSocket(0)) {
            short http = script.lookupShort("http://localhost:" + web.getAddress().getPort() + "/q?a=1", "get", null);
            assertEquals("got a=1", script.getStringAtKey(http, null));
            script.clearSlot(http);
            new Thread(() -> {
                try (Socket s = peer.accept()) {
                    s.getOutputStream().write((new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().toUpperCase() + "\n").getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            short tcp = script.lookupShort("socket://localhost:" + peer.getLocalPort(), "post", null);
            script.setStringValueAt(tcp, "ping\n", null);
            assertEquals("PING", script.getStringAt(tcp, null));
            script.clearSlot(tcp);
            short file = script.lookupShort("file:notes/a.txt", "file", null);
            script.setStringValueAt(file, "noted", null);
            script.clearSlot(file);
            file = script.lookupShort("file:notes/a.txt", "file", null);
            assertEquals("noted", script.getStringAtKey(file, null));
            script.clearSlot(file);
        } finally {
            web.stop(0);
        }
    }

    private void participant(String from, String to) throws Exception {
        Path participants = data.resolve("participants.json");
        Files.write(participants, new String(Files.readAllBytes(participants), StandardCharsets.UTF_8).replace(from, to)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the launcher as the user does (the first start syncs, then the main menu waits); returns the engine it built. */
    private ManagerFactory launch(String properties) throws Exception {
        Files.write(new File(app.getExternalFilesDir(null), "properties.properties").toPath(),
                ("Language=en\n" + properties).getBytes(StandardCharsets.UTF_8));
        ZenlaroClientMain41 activity = Robolectric.buildActivity(ZenlaroClientMain41.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // the screens wait on the main looper; the start and the sync run on their own threads
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (activity.appSession != null && activity.appSession.core != null && activity.appSession.core.syncManager.status > 0) {
                return core = activity.appSession.core;
            }
        }
        throw new AssertionError("no sync started");
    }

    private static SyncManager waitIdle(SyncManager sync) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !sync.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue("sync did not end", sync.isIdle());
        return sync;
    }
}
