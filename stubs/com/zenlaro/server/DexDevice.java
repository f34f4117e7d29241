// Stand-in for a DEX device at the other end of the handheld's serial line (the TCP peer that android_serialport_api.SerialPort opens for serial.line=host:port).
package com.zenlaro.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;

/**
 * Each connection is one X3.28 session of the client's DexSerialTransfer, the device as slave:
 * it answers the handset's ENQ with DLE '0', takes its header (DLE SOH address, S or R, "R01L01",
 * DLE ETX, CRC) with DLE '1', and after the handset's EOT bids with ENQ and sends its own header
 * ("00", its id, "R01L01"). On S it takes the document (ENQ, DLE '0', frames DLE STX text DLE
 * ETB|ETX CRC acknowledged DLE '1', DLE '0' ... , EOT) and appends it to the received file; on R
 * it gives its document (the file delivery.dex of the data folder, one segment a line) in one
 * frame. The CRC-16 (0xA001) covers the text and the end byte and goes low byte first.
 */
public final class DexDevice {

    static final int SOH = 1, STX = 2, ETX = 3, EOT = 4, ENQ = 5, DLE = 16, ETB = 0x17;

    private final ServerSocket line;
    private final File document;
    private final File received;
    private InputStream in;
    private OutputStream out;

    public DexDevice(int port, File document, File received) throws IOException {
        this.line = new ServerSocket(port);
        this.document = document;
        this.received = received;
    }

    public int port() {
        return line.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(this::run, "dex-device");
        t.setDaemon(true);
        t.start();
    }

    private void run() {
        while (!line.isClosed()) {
            try (Socket socket = line.accept()) {
                socket.setSoTimeout(30000);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                session();
            } catch (IOException e) {
                System.out.println("DEX device: " + e);
            }
        }
    }

    private void session() throws IOException {
        expect(ENQ);
        write(DLE, '0');
        StringBuilder header = new StringBuilder();
        frame(SOH, header);
        write(DLE, '1');
        expect(EOT);
        write(ENQ);
        expect(DLE, '0');
        send(SOH, "009876543210R01L01");
        expect(DLE, '1');
        write(EOT);
        if (header.charAt(header.length() - 7) == 'S') {
            expect(ENQ);
            write(DLE, '0');
            StringBuilder text = new StringBuilder();
            int end = ETB;
            for (int ack = '1'; end == ETB; ack ^= 1) {
                end = frame(STX, text);
                write(DLE, ack);
            }
            expect(EOT);
            received.getAbsoluteFile().getParentFile().mkdirs();
            Files.writeString(received.toPath(), "=== " + new Date() + " from " + header + "\n" + text + "\n",
                StandardCharsets.ISO_8859_1, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } else {
            write(ENQ);
            expect(DLE, '0');
            send(STX, String.join("\r\n", Files.readAllLines(document.toPath(), StandardCharsets.ISO_8859_1)) + "\r\n");
            expect(DLE, '1');
            write(EOT);
        }
    }

    /** Reads DLE start text DLE end CRC, appends the text and returns the end byte. */
    private int frame(int start, StringBuilder text) throws IOException {
        expect(DLE, start);
        StringBuilder data = new StringBuilder();
        for (int b = read(); b != DLE; b = read()) {
            data.append((char) b);
        }
        int end = read();
        int crc = read() | read() << 8;
        if (crc != crc16(data.toString().getBytes(StandardCharsets.ISO_8859_1), end)) {
            throw new IOException("wrong CRC of frame " + data);
        }
        text.append(data);
        return end;
    }

    private void send(int start, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        int crc = crc16(data, ETX);
        write(DLE, start);
        out.write(data);
        write(DLE, ETX, crc & 255, crc >> 8);
    }

    /** Skips bytes up to the first expected one (the handset repeats ENQ while it waits), then matches the rest. */
    private void expect(int... bytes) throws IOException {
        while (read() != bytes[0]) {
        }
        for (int i = 1; i < bytes.length; i++) {
            int b = read();
            if (b != bytes[i]) {
                throw new IOException("expected " + bytes[i] + ", got " + b);
            }
        }
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("line closed");
        }
        return b;
    }

    private void write(int... bytes) throws IOException {
        for (int b : bytes) {
            out.write(b);
        }
        out.flush();
    }

    /** CRC-16 (polynomial 0xA001, bit by bit) over data and the end byte. */
    public static int crc16(byte[] data, int end) {
        int crc = 0;
        for (int i = 0; i <= data.length; i++) {
            crc ^= (i < data.length ? data[i] : end) & 255;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
