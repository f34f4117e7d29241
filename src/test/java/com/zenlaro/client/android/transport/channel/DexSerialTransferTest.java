package com.zenlaro.client.android.transport.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridelin.zenlaro.client.edi.DeliveryRecord;
import com.bridelin.zenlaro.client.edi.MessageSerializer;
import com.bridelin.zenlaro.client.edi.SegmentRegistry;
import com.bridelin.zenlaro.client.edi.SegmentRegistryTest;
import com.zenlaro.client.android.dex.session.DexSessionTest;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.platform.BarcodeScannerManager;
import com.zenlaro.server.DexDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Runs the X3.28 exchange against a DEX device played by the test at the far end of the serial line. */
@RunWith(RobolectricTestRunner.class)
public class DexSerialTransferTest {

    static final int SOH = 1, STX = 2, ETX = 3, EOT = 4, ENQ = 5, DLE = 16, ETB = 0x17;

    ServerSocket line;
    ExecutorService device = Executors.newSingleThreadExecutor();
    InputStream in;
    OutputStream out;

    @Before
    public void openLine() throws Exception {
        line = new ServerSocket(0);
        System.setProperty("serial.line", "localhost:" + line.getLocalPort());
    }

    @After
    public void closeLine() throws Exception {
        System.clearProperty("serial.line");
        device.shutdownNow();
        line.close();
    }

    DexSerialTransfer connect() {
        BarcodeScannerManager scanner = new BarcodeScannerManager(null);
        DexSerialTransfer transfer = new DexSerialTransfer(() -> scanner, null, new Hashtable());
        transfer.connect();
        transfer.addressPrefix = "1234567890";
        return transfer;
    }

    @Test
    public void sendsAndReceivesDocumentOverSerialLine() throws Exception {
        String delivery = SegmentRegistryTest.DELIVERY; // sent with its transaction twice, in two frames
        String transaction = delivery.substring(delivery.indexOf("ST*"), delivery.indexOf("DXE*"));
        String document = new MessageSerializer().format(new SegmentRegistry().parse(
                delivery.replace(transaction, transaction + transaction)));
        assertTrue(document.length() > 245);

        Future<String> received = device.submit(deviceReceives());
        DexSerialTransfer transfer = connect();
        transfer.sendDex(document);
        transfer.disconnect();
        assertFalse(transfer.getLog(), transfer.failed);
        assertEquals(document, received.get());

        device.submit(deviceSends(document, false));
        transfer = connect();
        String dex = transfer.receiveDex();
        transfer.disconnect();
        assertFalse(transfer.getLog(), transfer.failed);
        DeliveryRecord record = (DeliveryRecord) new SegmentRegistry().parse(dex).getItem(0);
        assertEquals("INV1", record.g8202);
        assertEquals("12", record.getItems()[0].code2);
    }

    @Test
    public void wrongCrcFailsTheReceive() throws Exception {
        Future<Void> sent = device.submit(deviceSends("DXS*1*DX*003040UCS*7\r\n", true));
        DexSerialTransfer transfer = connect();
        transfer.receiveDex();
        transfer.disconnect();
        sent.get();
        assertTrue(transfer.failed);
        assertTrue(transfer.getLog(), transfer.getLog().contains("receiveDEX not successful - state= ERROR"));
    }

    @Test
    public void peerFallingSilentMidFrameFailsTheReceive() throws Exception {
        device.submit(() -> {
            handshake("1234567890RR01L01");
            write(ENQ);
            expect(DLE, '0');
            write(DLE, STX);
            out.write("DXS*1*DX".getBytes()); // and nothing more
            out.flush();
            return null;
        });
        DexSerialTransfer transfer = connect();
        Executors.newSingleThreadExecutor().submit(transfer::receiveDex).get(30, TimeUnit.SECONDS);
        transfer.disconnect();
        assertTrue(transfer.failed);
    }

    @Test
    public void appsDriverReceivesAndSendsDocumentsInItsTasks() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies"); // a handheld with the EMDK serial port
        DexSessionTest.startLauncher();
        DexCommunicator driver = new DexCommunicator(RuntimeEnvironment.getApplication());
        Hashtable config = new Hashtable();
        config.put("DXS01", "1234567890");
        driver.init(config);
        Future<Void> sent = device.submit(deviceSends(SegmentRegistryTest.DELIVERY, false));
        assertEquals("0", driver.receiveDex(new Hashtable()).get("result"));
        Hashtable received = (Hashtable) driver.currentTask.get(30, TimeUnit.SECONDS);
        sent.get(1, TimeUnit.SECONDS);
        assertEquals(received.toString(), "done", received.get("process"));
        assertEquals(SegmentRegistryTest.DELIVERY, received.get("audit_trail"));
        assertEquals("003040UCS", received.get("DXS03"));
        assertFalse(driver.busy);

        Hashtable doc = new Hashtable();
        doc.put("DXS01", "1234567890");
        doc.put("DXS03", "003040UCS");
        doc.put("ST02", "0001");
        doc.put("G8202", "INV1");
        Future<String> taken = device.submit(deviceReceives());
        assertEquals("0", driver.sendDex(doc).get("result"));
        Hashtable sentResult = (Hashtable) driver.currentTask.get(30, TimeUnit.SECONDS);
        assertEquals(sentResult.toString(), "done", sentResult.get("process"));
        String document = taken.get(1, TimeUnit.SECONDS);
        assertEquals(document, sentResult.get("audit_trail"));
        assertTrue(document, document.startsWith("DXS*1234567890*") && document.contains("G82**INV1"));

        System.clearProperty("serial.line"); // the port cannot be opened now
        assertEquals("0", driver.readDex(new Hashtable()).get("result"));
        Hashtable unread = (Hashtable) driver.currentTask.get(30, TimeUnit.SECONDS);
        assertEquals("connecting", unread.get("process"));
        assertEquals("-1", unread.get("result"));
        assertFalse(driver.busy);
    }

    /** The EDI delivery sends its document to the DEX device on the serial line and takes the store's answer; both results go up with the reply. */
    @Test
    public void ediDeliveryExchangesDocumentsWithTheDexDevice() throws Exception {
        java.nio.file.Path taken = java.nio.file.Files.createTempFile("dex", ".txt");
        com.zenlaro.server.DexDevice device = new com.zenlaro.server.DexDevice(0, new java.io.File("stubs/server-data/delivery.dex"), taken.toFile());
        device.start();
        System.setProperty("serial.line", "localhost:" + device.port());
        ShadowBuild.setManufacturer("Zebra Technologies"); // a handheld with the EMDK serial port
        ScriptHost app = ScriptHost.startWith("[32]");
        app.play(List.of("tap Deliveries (1)", "wait 2000", "tap EDI delivery", "wait 6000"));
        assertEquals("done", ScriptHost.first(app.root(), android.widget.EditText.class).getText().toString());
        String document = java.nio.file.Files.readString(taken);
        assertTrue(document, document.contains("from 1234567890SR01L01\nDXS*1234567890**003040UCS\r\nST*894*0001\r\nG82*D*INV7\r\n"));
        String set = document.substring(document.indexOf("ST*"), document.indexOf("DXE*"));
        assertTrue(set, set.contains("\r\nG84*12*3000\r\n") && set.endsWith("\r\nSE*" + set.split("\r\n").length + "*0001\r\n"));
        app.play(List.of("tap @FooterBarOkButton", "wait 6000"));
        assertEquals("done R7001", ScriptHost.first(app.root(), android.widget.EditText.class).getText().toString());
        app.play(List.of("tap @FooterBarOkButton", "wait 2000"));
        String received = app.syncReceived();
        assertTrue(received, received.contains("key=sent value=done\n") && received.contains("key=received value=done R7001\n"));
    }

    Callable<String> deviceReceives() {
        return () -> {
            handshake("1234567890SR01L01");
            expect(ENQ);
            write(DLE, '0');
            StringBuilder data = new StringBuilder();
            int ack = '1';
            for (int end = ETB; end == ETB; ack = ack == '1' ? '0' : '1') {
                end = readFrame(STX, data);
                write(DLE, ack);
            }
            expect(EOT);
            return data.toString();
        };
    }

    Callable<Void> deviceSends(String document, boolean badCrc) {
        return () -> {
            handshake("1234567890RR01L01");
            write(ENQ);
            expect(DLE, '0');
            byte[] data = document.getBytes();
            int crc = DexDevice.crc16(data, ETX) ^ (badCrc ? 1 : 0);
            write(DLE, STX);
            out.write(data);
            write(DLE, ETX, crc & 255, crc >> 8);
            if (!badCrc) {
                expect(DLE, '1');
                write(EOT);
            }
            return null;
        };
    }

    /** The device answers the handset's ENQ, takes its header and sends its own (X3.28 master handshake). */
    void handshake(String header) throws Exception {
        Socket socket = line.accept();
        socket.setSoTimeout(20000);
        in = socket.getInputStream();
        out = socket.getOutputStream();
        expect(ENQ);
        write(DLE, '0');
        StringBuilder text = new StringBuilder();
        readFrame(SOH, text);
        assertEquals(header, text.toString());
        write(DLE, '1');
        expect(EOT);
        write(ENQ);
        expect(DLE, '0');
        byte[] own = "009876543210R01L01".getBytes();
        int crc = DexDevice.crc16(own, ETX);
        write(DLE, SOH);
        out.write(own);
        write(DLE, ETX, crc & 255, crc >> 8);
        expect(DLE, '1');
        write(EOT);
    }

    /** Reads DLE start text DLE end crc crc, checks the CRC and returns end. */
    int readFrame(int start, StringBuilder text) throws Exception {
        expect(DLE, start);
        StringBuilder frame = new StringBuilder();
        for (int b = in.read(); b != DLE; b = in.read()) {
            frame.append((char) b);
        }
        int end = in.read();
        int crc = in.read() | in.read() << 8;
        assertEquals("CRC of " + frame, DexDevice.crc16(frame.toString().getBytes(), end), crc);
        text.append(frame);
        return end;
    }

    /** Skips bytes up to the first expected one (the handset repeats ENQ while it waits), then matches the rest. */
    void expect(int... bytes) throws Exception {
        while (in.read() != bytes[0]) {
        }
        for (int i = 1; i < bytes.length; i++) {
            assertEquals(bytes[i], in.read());
        }
    }

    void write(int... bytes) throws Exception {
        for (int b : bytes) {
            out.write(b);
        }
        out.flush();
    }
}
