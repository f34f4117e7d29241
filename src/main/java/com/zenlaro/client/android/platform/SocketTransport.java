package com.zenlaro.client.android.platform;

import android.content.Context;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.stream.DataChannel;
import com.zenlaro.client.android.push.PushSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Byte channel over a socket. In stream mode it reads a TCP stream to its end; otherwise it sends
 * and receives single UDP datagrams.
 */
public final class SocketTransport implements DataChannel {
	private final AbstractHandler config;
	private final boolean secureMode;
	private final Context context;
	private Socket socket;
	private InputStream input;
	private OutputStream output;
	private boolean streamMode;
	private DatagramSocket datagramSocket = null;
	private boolean closed = false;

	public SocketTransport(final AbstractHandler config, final Context context) {
		this.config = config;
		this.context = context;
		secureMode = false;
	}

	@Override
	public final void flush() throws Exception {
		if (streamMode) {
			if (input != null)
				input.close();
			if (output != null) {
				output.flush();
				output.close();
			}
			socket.close();
		} else {
			// Set before the socket is released, so a later load() fails at once with
			// InterruptedException instead of calling receive on a null socket.
			closed = true;
			if (datagramSocket != null) {
				datagramSocket.close();
				datagramSocket = null;
			}
		}
	}

	@Override
	public final byte[] load() throws Exception {
		byte[] result;
		if (streamMode) {
			result = new byte[4096];
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			try {
				int bytesRead;
				// Reads until the stream reports end (-1). All bytes gathered so far are returned
				// as one array.
				while ((bytesRead = input.read(result)) != -1)
					byteStream.write(result, 0, bytesRead);
			} catch (SocketException | SocketTimeoutException ex) {
				// A reset or timed-out connection yields null rather than an exception. Any other
				// failure propagates.
				return null;
			} catch (Exception ex) {
				throw ex;
			}
			result = byteStream.toByteArray();
		} else {
			// 65536 bytes is enough for the largest UDP payload. The result is cut to the length
			// of the received packet.
			result = new byte[65536];
			DatagramPacket datagramPacket = new DatagramPacket(result, result.length);
			try {
				if (closed)
					throw new InterruptedException("SocketException when closing before timeout occured");
				datagramSocket.receive(datagramPacket);
			} catch (SocketException | SocketTimeoutException ex) {
				// A socket closed by flush() during receive, or a timeout, yields null.
				return null;
			} catch (Exception ex) {
				throw ex;
			}
			result = Arrays.copyOf(result, datagramPacket.getLength());
		}

		return result;
	}

	@Override
	public final void store(final String destHost, final byte[] data) throws Exception {
		// Every datagram goes to this fixed port. Only the host varies.
		int destPort = 31338;
		if (config != null)
			(new StringBuilder("send UDP packet to")).append(destHost).append(" / destPort: ").append(destPort);
		final DatagramPacket datagramPacket = new DatagramPacket(data, data.length, InetAddress.getByName(destHost), destPort);
		// Requires the datagram socket to be open.
		datagramSocket.send(datagramPacket);
	}

	@Override
	public final void recordTransfer(final long bytes, final long duration, final String pushHost, final int installId, final int deviceId) {
		(new StringBuilder("PUSHDATACHANGE: pid=")).append(bytes).append(" secret=").append(duration).append(" pushHostAddress=").append(pushHost).append(" installId=").append(installId).append(" deviceId= ").append(deviceId);
		PushSettings.savePushServiceData(context, duration, pushHost, bytes, installId, deviceId);
		// The listener alarm is rescheduled only when the listener is running, bytes is non-zero
		// and the host is non-blank. The values are saved in every case.
		if (PushSettings.isListenerActive(context) && bytes != 0L && !StringUtils2.isBlank(pushHost)) {
			PushSettings.cancelListenerAlarm(context);
			PushSettings.scheduleListenerAlarm(context, 0, false);
		}
	}
}
