/*
 * Runs an X3.28 byte-level exchange over a SerialAdapter to receive or send DEX text. connect()
 * picks and opens an adapter. receiveDex() and sendDex() then probe the peer with determineMode(),
 * run connectAsMaster() or connectAsSlave() to trade identification frames, and drive a
 * HandshakeState machine one received byte at a time. Every outgoing byte passes through the
 * shared frame buffer and flushFrame(), and every incoming byte through readByte(). The failed,
 * canceled and state fields are shared by all these steps. Once failed is set, later steps return
 * early, and only connect() clears it again.
 */
package com.zenlaro.client.android.transport.channel;

import android.app.Activity;
import android.util.Log;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.platform.ScannerProvider;

import java.util.Hashtable;

/**
 * This class handles the x3.28 serial handshake to transfer DEX data over a serial adapter.
 */
public final class DexSerialTransfer
{
	/**
	 * Set only by connect(); every read, write and close goes through it, so connect() must run
	 * before any transfer or disconnect().
	 */
	private SerialAdapter adapter;

	/**
	 * Set by open, read or write exceptions and by any handshake or transfer loop that ends
	 * without FINAL; each later step checks it and returns at once.
	 */
	boolean failed = false;

	boolean connected = false;

	/**
	 * Checked between bytes by every handshake and transfer loop; none of these methods reset it,
	 * connect() included.
	 */
	boolean canceled = false;

	/**
	 * Outgoing buffer filled by the send helpers; flushFrame() writes frameLength bytes of it,
	 * then swaps in a fresh zeroed array.
	 */
	private byte frame[] = new byte[255];

	/* CRC of the pending frame, appended to it when not 0 */
	private int crc = 0;

	/**
	 * Next free slot in frame; sendFrame() appends from here, relying on flushFrame() having reset
	 * it to 0.
	 */
	private int frameLength = 0;
	
	/**
	 * Current step of whichever loop is running; readByte() also reads it to choose how long to
	 * wait.
	 */
	private HandshakeState state;

	/**
	 * Placed before the request letter in the master's identification text and after "00" in the
	 * slave's; empty unless changed.
	 */
	String addressPrefix = "";

	/**
	 * Used for storing the id of the device.
	 */
	private String peerId = "";

	private int detectedMode;
	private final ScannerProvider settings;
	private final Activity activity;
	private final Hashtable options;

	/**
	 * Diagnostic text returned by getLog(); connect() replaces it, so it covers everything since
	 * the last connect.
	 */
	private StringBuilder log;

	public DexSerialTransfer( ScannerProvider settings, Activity activity, Hashtable options )
	{
		this.settings = settings;
		this.activity = activity;
		this.options = options;
		log = new StringBuilder();
	}

	/**
	 * The channel type depends on whether settings reports a scanner. The outer catch covers
	 * building the channel and the inner one covers opening it; both leave connected false and
	 * failed true rather than passing the exception on.
	 */
	public final void connect()
	{
		Log.i( "DEXSERIAL", "connect" );

		log = new StringBuilder();

		failed = false;
		connected = false;

		try
		{
			if ( settings.getScanner() != null )
			{
				adapter = new EmdkSerialChannel( settings );
			}
			else
			{
				adapter = new SerialPortChannel();
			}
			try
			{
				adapter.open();
				connected = true;
			}
			catch ( Exception e )
			{
				Log.i( "DEXSERIAL", e.getMessage() );
				failed = true;
			}
		}
		catch ( Exception e )
		{
			Log.i( "DEXSERIAL", "no serial adapter found" );
			failed = true;
		}
	}


	/**
	 * Close errors are only logged; connected is cleared whatever happens.
	 */
	public final void disconnect()
	{
		try
		{
			adapter.close();
		}
		catch ( Exception e )
		{
			Log.i( "DEXSERIAL", e.getMessage() );
		}
		finally
		{
			connected = false;
		}
	}

	/**
	 * Receive DEX data via X3.28 protocol
	 * @return the DEX data as String.
	 */
	public final String receiveDex()
	{

		String dex = "";
		// Trailer of the frame being checked, 23 or 3; it is the last CRC input and picks the
		// state after the ack.
		int previous = 0;

		// A peer answering 5 makes this side the slave; a 16 answer, or 0 after a failed probe,
		// runs the master handshake requesting "R", which returns at once if failed is set.
		if ( determineMode() == TransferMode.SLAVE ) connectAsSlave();
		else connectAsMaster( "R" );

		if ( failed )
		{
			return dex;
		}

		state = HandshakeState.INIT;

		Log.i( "DEXSERIAL", "receiving DEX..." );

		// Ack digit, alternating '0' and '1': INIT acks with '0', the first good frame with '1',
		// the next with '0', and so on.
		int packet = '0';
		// Counts stray bytes and timeouts over the whole transfer; it is not reset on progress, so
		// 21 in total end the loop.
		int unexp = 0;
		int[] head = new int[ 2 ];

		String packetData = "";
		while ( unexp <= 20 && state != HandshakeState.FINAL && state != HandshakeState.ERROR && !canceled )
		{
			int readByte = readByte();

			switch ( state )
			{
				case INIT:
					if ( matchesByte( readByte, ( byte ) 5 ) )
					{
						state = HandshakeState.R1;
						sendEscapedByte( ( byte ) '0' );
					}
					else
					{
						unexp++;
					}
					break;

				case R1:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.R2;
					}
					else if ( !matchesByte( readByte, ( byte ) 5 ) )
					{
						unexp++;
					}
					break;

				case R2:
					// After the ack's 16, a 2 opens the next data frame; a byte equal to previous
					// ends the loop as FINAL.
					if ( matchesByte( readByte, ( byte ) 2 ) ) state = HandshakeState.R3;
					else if ( matchesByte( readByte, ( byte ) previous ) ) state = HandshakeState.FINAL;
					else unexp++;
					break;

				case R3:
					// DLE ends the data; a timeout counts as unexpected, every other byte is taken
					// as DEX text.
					if ( ( readByte == 16 ) ) state = HandshakeState.R4;
					else if ( readByte == -1 ) unexp++;
					else packetData += Character.toString( ( char ) readByte );
					break;

				case R4:
					// 0x17 marks a frame with more to follow and 3 the last one; the value is kept
					// for the CRC check and the next state.
					if ( matchesByte( readByte, ( byte ) 0x17 ) )
					{
						state = HandshakeState.C1;
						previous = 23;
					}
					else if ( matchesByte( readByte, ( byte ) 3 ) )
					{
						state = HandshakeState.C1;
						previous = 3;
					}
					else unexp++;
					break;

				case C1:
					// The two CRC bytes (low byte first) are checked once the second arrives; a
					// frame that matches is acknowledged, any other ends the transfer.
					head[ 0 ] = readByte;
					state = HandshakeState.C2;
					break;

				case C2:
					head[ 1 ] = readByte;
					// Example: received bytes 0x34 then 0x12 give 0x34 | 0x1200 = 0x1234. A
					// mismatch sets ERROR before any ack is sent.
					if ( ( head[ 0 ] | head[ 1 ] << 8 ) != getCRC16( packetData, previous ) )
					{
						state = HandshakeState.ERROR;
						break;
					}
					if ( packet == '0' ) packet = '1';
					else packet = '0';

					// After a 0x17 frame the next frame is awaited from R1; after a 3 frame only
					// the closing 4 is expected.
					if ( previous == 0x17 ) state = HandshakeState.R1;
					else state = HandshakeState.R5;

					sendEscapedByte( ( byte ) packet );
					// Text is added only after its CRC matched, so a failed frame leaves dex
					// holding just the earlier frames.
					dex += packetData;
					packetData = "";
					break;

				case R5:
					if ( matchesByte( readByte, ( byte ) 4 ) ) state = HandshakeState.FINAL;
					else unexp++;
					break;
			}
		}

		// Any other ending, including cancel or too many stray bytes, sets failed but still
		// returns the text collected so far.
		if ( state != HandshakeState.FINAL )
		{
			appendLog( "receiveDEX not successful - state= " + state + ", unexp=" + unexp );
			failed = true;
		}

		return dex;
	}

	/**
	 * Send DEX data via X3.28 protocol.
	 * @param dex The dex string to be sent.
	 */
	public final void sendDex( String dex )
	{

		// When the peer answered 5, no identification handshake runs and the send loop starts
		// directly.
		if ( determineMode() == TransferMode.MASTER )
		{
			connectAsMaster( "S" );
		}

		final int maxLen = 0xf5;
		int size = dex.length();
		// Ceiling division into chunks of at most 245 bytes: 500 bytes give (500 + 244) / 245 = 3
		// chunks of 245, 245 and 10.
		int count = ( size + maxLen - 1 ) / maxLen;

		String[] packets = new String[ count ];
		int offset = 0;
		for ( int i = 0; i < count; i++ )
		{
			packets[ i ] = dex.substring( offset, Math.min( offset + maxLen, size ) );
			offset += maxLen;
		}

		System.out.println( dex.length() + " DEX bytes split into " + count + " chunks" );
		Log.i( "DEXSERIAL", dex.length() + " DEX bytes split into " + count + " chunks" );

		if ( failed )
		{
			return;
		}

		state = HandshakeState.INIT;

		Log.i( "DEXSERIAL", "sending DEX..." );

		int i = 0;
		int readByte;
		boolean lastPacketWasSent = false;

		int packet = '0';

		int unexp = 0;

		try { Thread.sleep( 1000 ); } catch ( InterruptedException ie ) {}

		sendControlByte( ( byte ) 5 );

		while ( unexp <= 20 && state != HandshakeState.FINAL && state != HandshakeState.ERROR )
		{
			if ( canceled )
			{
				Log.i( "DEXSERIAL", "canceled..." );
				return;
			}

			readByte = readByte();

			switch ( state )
			{
				case INIT:
					// Waits for 16, the first half of the peer's escaped ack; anything else, a
					// timeout included, repeats the 5.
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.S1;
					}
					else
					{
						unexp++;
						sendControlByte( ( byte ) 5 );
					}
					break;

				case S1:
					// The digit must equal packet, starting at '0'. Example with 2 chunks: ack '0'
					// sends chunk 0 with 0x17; ack '1' sends chunk 1 with 3 and sets
					// lastPacketWasSent; ack '0' sends 4 and ends as FINAL.
					if ( matchesByte( readByte, ( byte ) packet ) )
					{
						if ( lastPacketWasSent )
						{
							sendControlByte( ( byte ) 0x04 );
							state = HandshakeState.FINAL;
						}
						else
						{
							state = HandshakeState.S2;

							if ( i < count )
							{
								if ( i == count - 1 )
								{
									lastPacketWasSent = true;
									sendFrame( ( byte ) 0x2, packets[ i ], ( byte ) 3 );
								}
								else
								{
									sendFrame( ( byte ) 0x2, packets[ i ], ( byte ) 0x17 );
									i++;
								}
							}
						}

						packet = packet == '0' ? '1' : '0';
					}
					else
					{
						// A wrong digit restarts from the first chunk with a new 5 and ack '0'
						// expected.
						state = HandshakeState.INIT;
						sendControlByte( ( byte ) 5 );
						unexp++;
						lastPacketWasSent = false;
						packet = '0';
						i = 0;
					}
					break;

				case S2:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.S1;
						// Only here is unexp reset, so the limit counts errors since the last ack
						// that began with 16.
						unexp = 0;
					}
					else
					{
						unexp++;
					}
					break;
			}
		}

		if ( state != HandshakeState.FINAL )
		{
			appendLog( "sendDEX not successful - state= " + state + ", unexp=" + unexp );
			failed = true;
		}
	}

	/**
	 * Returns the log captured in the most recent executed operation (connect, send or receive).
	 * @return the log captured in the most recent executed operation
	 */
	public final String getLog()
	{
		return log != null ? log.toString() : "";
	}

	/**
	 * Sends 5 and reads one reply, up to 21 times. A 16 reply returns MASTER and a 5 reply returns
	 * SLAVE; other bytes and timeouts retry. When the tries run out, failed is set and 0 returned,
	 * while a cancel returns 0 without setting failed.
	 */
	private int determineMode()
	{
		detectedMode = 0;
		if ( failed ) return 0;
		state = HandshakeState.INIT;
		Log.i( "DEXSERIAL", "initializing X3.28 protocol..." );
		byte readByte;
		int tries = 0;
		while ( !canceled && tries <= 20 )
		{
			++tries;
			sendControlByte( ( byte ) 5 );
			readByte = ( byte ) readByte();
			if ( matchesByte( readByte, ( byte ) 16 ) ) return TransferMode.MASTER;
			if ( matchesByte( readByte, ( byte ) 5 ) ) return TransferMode.SLAVE;
		}
		if ( !canceled )
		{
			if ( detectedMode == 0 )
			{
				failed = true; // no mode determined
				Log.i( "DEXSERIAL", "mode determintion failed" );
			}
			return detectedMode;
		}
		else return 0;
	}

	/**
	 * Connect to a device, acting as X3.28 master
	 * @param rorw Either "S" for sending or "R" for receiving DEX. This is necessary to know what to tell the (not connected yet) devive
	 */
	private void connectAsMaster( String rorw )
	{

		String resp = "";
		int[] head = new int[ 2 ];

		if ( failed )
		{
			return;
		}

		// Starts at FH1 because determineMode() has just read the peer's 16, so the '0' of that
		// ack comes next.
		state = HandshakeState.FH1;
		Log.i( "DEXSERIAL", "connecting as master..." );

		int readByte;

		int tries = 0;
		int unexp = 0;
		// tries is reset on each step forward, so it limits reads without progress, while unexp
		// counts mismatches over the whole handshake.
		for ( ; tries <= 20 && unexp <= 20 && state != HandshakeState.FINAL && state != HandshakeState.ERROR; tries++ )
		{
			if ( canceled )
			{
				Log.i( "DEXSERIAL", "canceled..." );
				return;
			}

			readByte = readByte();

			switch ( state )
			{
				case INIT:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.FH1;
						tries = 0;
					}
					else if ( matchesByte( readByte, ( byte ) 5 ) && rorw.equals( "R" ) )
					{
						connectAsSlave();
						return;
					}
					else
					{
						sendControlByte( ( byte ) 5 );
						unexp++;
					}
					break;

				case FH1:
					if ( matchesByte( readByte, ( byte ) '0' ) )
					{
						state = HandshakeState.FH2;
						tries = 0;
						// With an empty prefix and rorw "R", the text is "RR01L01", sent as 16, 1,
						// text, 16, 3 and then two CRC bytes.
						sendFrame( ( byte ) 0x1, addressPrefix + rorw + "R01L01", ( byte ) 3 );
					}
					else if ( matchesByte( readByte, ( byte ) 0x3b ) )
					{
						state = HandshakeState.INIT;
						try { Thread.sleep( 600 ); } catch ( InterruptedException ie ) {}
						sendControlByte( ( byte ) 5 );
					}
					else
					{
						state = HandshakeState.INIT;
						sendControlByte( ( byte ) 5 );
						unexp++;
					}
					break;

				case FH2:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.FH3;
						tries = 0;
					}
					else
					{
						unexp++;
					}
					break;

				case FH3:
					if ( matchesByte( readByte, ( byte ) '1' ) )
					{
						state = HandshakeState.SH1;
						tries = 0;

						// The 4 closes this side's phase; the peer then opens its own phase with
						// 5, answered by 16 and '0'.
						sendControlByte( ( byte ) 4 );
					}
					else
					{
						state = HandshakeState.INIT;
						sendControlByte( ( byte ) 5 );
						unexp++;
					}
					break;

				case SH1:
					if ( matchesByte( readByte, ( byte ) 5 ) )
					{
						state = HandshakeState.SH2;
						tries = 0;
						sendEscapedByte( ( byte ) '0' );
					}
					else
					{
						unexp++;
					}
					break;

				case SH2:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.SH3;
						tries = 0;
					}
					else
					{
						unexp++;
					}
					break;

				case SH3:
					if ( matchesByte( readByte, ( byte ) 1 ) )
					{
						state = HandshakeState.SH4;
						tries = 0;
					}
					else
					{
						unexp++;
					}
					break;

				case SH4:
					if ( ( readByte == 16 ) )
					{
						state = HandshakeState.SH5;
						tries = 0;
					}
					else if ( readByte == -1 )
					{
						unexp++;
					}
					else
					{
						// Each text byte resets tries, so a long reply cannot use up the try
						// limit.
						resp += Character.toString( ( char ) readByte );
						tries = 0;
					}
					break;

				case SH5:
					if ( matchesByte( readByte, ( byte ) 3 ) )
					{
						state = HandshakeState.C1;
						tries = 0;
					}
					else
					{
						unexp++;
					}
					break;

				case C1:
					// The two CRC bytes are stored in head, and the ack '1' follows the second.
					head[ 0 ] = readByte;
					state = HandshakeState.C2;
					tries = 0;
					break;

				case C2:
					head[ 1 ] = readByte;
					state = HandshakeState.SH6;
					sendEscapedByte( ( byte ) '1' );
					tries = 0;
					break;

				case SH6:
					if ( matchesByte( readByte, ( byte ) 4 ) ) state = HandshakeState.FINAL;
					else unexp++;
					break;
			}
		}

		if ( state == HandshakeState.FINAL )
		{
			// peerId changes only on success, and extractPeerId() gives "" for an unexpected
			// length or code.
			peerId = extractPeerId( resp );
			Log.i( "DEXSERIAL", "handshake successful, peer = " + peerId );
		}
		else
		{
			Log.i( "DEXSERIAL", "handshake not successful " + state );
			appendLog( "Handshake not successful - state= " + state + ", retries=" + tries
				+ " unexp=" + unexp );
			failed = true;
		}
	}

	/**
	 * Connect to a device, acting as X3.28 slave.
	 */
	private void connectAsSlave()
	{
		// Mirrors connectAsMaster() with the phases swapped: the peer's identification frame comes
		// first, then this side's own.
		String resp = "";
		int[] head = new int[ 2 ];

		if ( failed ) return;

		state = HandshakeState.FH1;
		Log.i( "DEXSERIAL", "connecting as slave..." );

		int readByte;

		// The '0' ack goes out at once because the caller has just read the peer's 5.
		sendEscapedByte( ( byte ) '0' );

		int tries = 0;
		int unexp = 0;

		for ( ; tries <= 20 && unexp <= 20 && state != HandshakeState.FINAL && state != HandshakeState.ERROR && !canceled; tries++ )
		{
			readByte = readByte();

			switch ( state )
			{
				case INIT:
					if ( matchesByte( readByte, ( byte ) 5 ) )
					{
						state = HandshakeState.FH1;
						tries = 0;
						sendEscapedByte( ( byte ) '0' );
					}
					else
					{
						sendControlByte( ( byte ) 5 );
						unexp++;
					}
					break;

				case FH1:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.FH2;
						tries = 0;
					}
					else unexp++;
					break;

				case FH2:
					if ( matchesByte( readByte, ( byte ) 1 ) )
					{
						state = HandshakeState.FH3;
						tries = 0;
					}
					else unexp++;
					break;

				case FH3:
					if ( readByte == 16 ) { state = HandshakeState.FH4; tries = 0; }
					else if ( readByte == -1 ) unexp++;
					else
					{
						resp += Character.toString( ( char ) readByte );
						tries = 0;
					}
					break;

				case FH4:
					if ( matchesByte( readByte, ( byte ) 3 ) ) { state = HandshakeState.C1; tries = 0; }
					else unexp++;
					break;

				case C1:
					state = HandshakeState.C2;
					head[ 0 ] = readByte;
					tries = 0;
					break;

				case C2:
					head[ 1 ] = readByte;

					state = HandshakeState.FH5;

					sendEscapedByte( ( byte ) '1' );

					tries = 0;
					break;

				case FH5:
					if ( matchesByte( readByte, ( byte ) 4 ) )
					{
						// The peer's 4 ends its phase, and this side opens its own with 5.
						state = HandshakeState.SH1;
						sendControlByte( ( byte ) 5 );
					}
					else
					{
						unexp++;
					}
					break;

				case SH1:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.SH2;
						tries = 0;
					}
					else
					{
						sendControlByte( ( byte ) 5 );
						unexp++;
					}
					break;

				case SH2:
					if ( matchesByte( readByte, ( byte ) '0' ) )
					{
						state = HandshakeState.SH3;
						tries = 0;
						// The slave text starts with "00", e.g. "00R01L01" with an empty prefix,
						// and carries no request letter.
						sendFrame( ( byte ) 1, "00" + addressPrefix + "R01L01", ( byte ) 3 );
					}
					else if ( matchesByte( readByte, ( byte ) 0x3b ) )
					{
						state = HandshakeState.INIT;
						try { Thread.sleep( 600 ); } catch ( InterruptedException ie ) {}
						sendControlByte( ( byte ) 5 );
					}
					else
					{
						state = HandshakeState.SH1;
						sendControlByte( ( byte )5 );
						unexp++;
					}
					break;

				case SH3:
					if ( matchesByte( readByte, ( byte ) 16 ) )
					{
						state = HandshakeState.SH4;
						tries = 0;
					}
					else
					{
						// A missing ack returns to SH1 to announce with 5 again and resend the
						// frame.
						state = HandshakeState.SH1;
						sendControlByte( ( byte ) 5 );

						unexp++;
					}
					break;

				case SH4:
					if ( matchesByte( readByte, ( byte ) '1' ) )
					{
						state = HandshakeState.FINAL;
						tries = 0;

						// The 4 after the peer's '1' ack ends the handshake.
						sendControlByte( ( byte ) 4 );
					}
					else
					{
						state = HandshakeState.SH1;
						sendControlByte( ( byte ) 5 );
						unexp++;
					}
					break;

			}
		}

		if ( state == HandshakeState.FINAL )
		{
			peerId = extractPeerId( resp );
			Log.i( "DEXSERIAL", "handshake successful, peer = " + peerId );
		}
		else
		{
			Log.i( "DEXSERIAL", "handshake not successful " + state );
			appendLog( "Handshake not successful - state= " + state + ", retries=" + tries + " unexp=" + unexp );
			failed = true;
		}
	}


	/**
	 * Sends a control byte.
	 * This is a single byte without a prefix.
	 *
	 * @param data	data byte to be sent
	 */
	private void sendControlByte( byte data )
	{
		frame[ 0 ] = data;
		frameLength = 1;
		flushFrame();
	}

	/**
	 * Sends an escaped byte.
	 * This is a byte sent with a prefix of DLE (0x10).
	 *
	 * @param data	data byte to be sent
	 */
	private void sendEscapedByte( byte data )
	{
		frame[ 0 ] = 0x10;
		frame[ 1 ] = data;
		frameLength = 2;
		flushFrame();
	}

	/**
	 * Sends a data frame in a X3.28 frame.
	 * The frame is prefixed with header (0x10 start_header)
	 * and terminated with trailer and terminator (0x10 start_trailer)
	 *
	 * @param trailer	data byte to be sent as terminator
	 */
	private void sendFrame( byte startHeader, String data, byte trailer )
	{

		// The frame is built as 16, header, data, 16, trailer, plus two CRC bytes in flushFrame(),
		// so n data bytes need n + 6 slots. Data over 249 bytes does not fit the 255-slot array
		// and throws; sendDex() chunks of 245 use 251.
		byte[] dataBytes = data.getBytes();
		int crc = 0;

		frame[ frameLength ] = 0x10;
		frameLength++;

		// the x3.28.start_header
		frame[ frameLength ] = startHeader;
		frameLength++;

		System.arraycopy( dataBytes, 0, frame, frameLength, dataBytes.length );
		frameLength += dataBytes.length;

		frame[ frameLength ] = 0x10;
		frameLength++;

		// this is the trailer
		frame[ frameLength ] = trailer;
		frameLength++;

		// calculate CRC only over the data bytes and the trailer
		byte[] data2 = data.getBytes();
		for ( int i = 0; i < data2.length; i++ )
		{
			// Table-driven CRC-16: each step indexes the table with the low 8 bits of crc XOR the
			// byte, then XORs the entry with crc shifted right by 8. The & 255 keeps negative
			// bytes from giving a negative index.
			crc = Crc16Table.table[ ( crc ^ data2[ i ] ) & 255 ] ^ crc >>> 8;
		}
		crc = Crc16Table.table[ ( crc ^ trailer ) & 255 ] ^ crc >>> 8;

		appendLog( "getCRC16()=" + crc );

		// Kept in the field so flushFrame() appends it, low byte first.
		this.crc = crc;

		flushFrame();
	}

	/**
	 * CRC-16 over the data bytes and the trailer, as sendFrame() computes it for a frame.
	 */
	private static int getCRC16( String data, int trailer )
	{
		// Must match sendFrame()'s loop exactly, since receiveDex() compares incoming CRC bytes
		// against this value.
		int crc = 0;
		byte[] bytes = data.getBytes();
		for ( int i = 0; i < bytes.length; i++ )
		{
			crc = Crc16Table.table[ ( crc ^ bytes[ i ] ) & 255 ] ^ crc >>> 8;
		}
		return Crc16Table.table[ ( crc ^ trailer ) & 255 ] ^ crc >>> 8;
	}

	/**
	 * This finally outputs the current frame data,
	 * and resets all variables for constructing the next frame.
	 */
	private void flushFrame()
	{
		// Example: crc 0x1234 appends 0x34 then 0x12. Only sendFrame() sets crc, and it is cleared
		// after each write, so control and escaped bytes go out without one.
		if ( crc != 0 )
		{
			int crc1 = crc & 0xff;
			int crc2 = ( ( crc >> 8 ) & 0xff );

			frame[ frameLength ] = ( byte ) crc1;
			frame[ frameLength + 1 ] = ( byte ) crc2;
			frameLength += 2;
		}

		try
		{
			adapter.write( frame, frameLength );
			Log.i( "DEXSERIAL", ">> " + toPrintableString( frame ) );
			appendLog( "[TX]: " + toHexDump( frame ) );

		}
		catch ( RuntimeException e )
		{
			Log.i( "DEXSERIAL", e.getMessage() );
			connected = false;
			failed = true;
			throw e;
		}
		catch ( Exception e )
		{
			Log.i( "DEXSERIAL", e.getMessage() );
			failed = true;
		}

		frame = new byte[ 255 ];
		frameLength = 0;
		crc = 0;
	}

	/**
	 * Extract the peer ID from the x3.28 data
	 * string response that is received from the other side after a
	 * successful handshake.
	 * 
	 * @param data The x3.28 data string as received from the DEX device.
	 * @return The peer id.
	 */
	private static String extractPeerId( String data )
	{
		String peerId = "";

		// the 2 '00' response code bytes may be missing
		if ( data.length() == 16 )
		{
			data = "00" + data;
		}

		if ( data.length() == 18 )
		{
			// first 2 bytes is response code, should be 00 for success
			String respCode = data.substring( 0, 2 );
			if ( respCode.startsWith( "00" ) )
			{
				peerId = data.substring( 2, 12 );
			}
			else
			{
				Log.i( "DEXSERIAL", "received " + "response code " + respCode );
			}
		}

		return peerId;
	}

	private int readByte()
	{
		// more read attempts in the INIT, SH1 and FH3 states
		int MAX_RETRY = state == HandshakeState.INIT || state == HandshakeState.SH1 || state == HandshakeState.FH3 ? 100 : 10;

		long start = System.currentTimeMillis();
		int readByte = -1;

		for ( int i = 0; i <= MAX_RETRY; i++ )
		{
			try
			{
				// A runtime failure marks the link lost and propagates. Other exceptions return -1
				// like a timeout but with failed set.
				readByte = adapter.read();
			}
			catch ( RuntimeException e )
			{
				connected = false;
				failed = true;
				throw e;
			}
			catch ( Exception e )
			{
				Log.i( "DEXSERIAL", e.getMessage() );
				failed = true;
				return readByte;
			}

			if ( readByte != -1 )
			{
				Log.i( "DEXSERIAL", System.currentTimeMillis() + " -> ReadSingle: " + toBracketedHex( ( byte ) readByte ) );
				appendLog( "[RX]: " + toHexNumber( ( byte ) readByte ) );
				break;
			}
			else
			{
				Log.i( "DEXSERIAL", System.currentTimeMillis() + " -> ReadSingle nothing to read - sleep 20ms" );
				if ( !adapter.isReady() )
				{
					try { Thread.sleep( 20 ); } catch ( InterruptedException e ) {}
				}
			}
		}

		long delta = System.currentTimeMillis() - start;
		Log.i( "DEXSERIAL", "elapsed time in readSingle(): " + delta + " ms" );

		if ( readByte == -1 )
		{
			appendLog( "Timeout in readSingle()" );
		}

		return readByte;
	}

	private static boolean matchesByte( int readByte, byte byteToMatch )
	{
		final String received = "<< " + toBracketedHex( ( byte ) readByte ) + ", looking for "
			+ toBracketedHex( byteToMatch );
		Log.i( "DEXSERIAL", received );
		// None of the values these callers expect is negative, so a timeout (-1) never matches.
		return readByte == byteToMatch;
	}

	/**
	 * Zero and negative bytes are dropped, printable ASCII is shown as is, and other bytes appear
	 * as bracketed hex. The whole array is scanned, not only frameLength.
	 */
	private static String toPrintableString( byte[] bytes )
	{
		String data = "";
		for ( int i = 0; i < bytes.length; i++ )
		{
			byte bite = bytes[ i ];
			if ( bite > 0x00 )
			{
				if ( 0x1F < bite && bite < 0x7F )
				{
					data += Character.toString( ( char ) bite );
				}
				else
				{
					data += toBracketedHex( bite ) + " ";
				}
			}
		}
		return data;
	}

	private static String toHexDump( byte[] frame )
	{
		String data = "";
		for ( int i = 0; i < frame.length; i++ )
		{
			byte bite = frame[ i ];
			if ( bite > 0x00 )
			{
				if ( 0x1F < bite && bite < 0x7F )
				{
					data += Character.toString( ( char ) bite );
				}
				else
				{
					data += toHexNumber( bite ) + " ";
				}
			}
		}
		return data;
	}

	private static String toBracketedHex( byte bite )
	{
		// toHexString works on the sign-extended int, so (byte) 0x80 prints as [ffffff80], while
		// small values are padded, 5 giving [05].
		String hex = Integer.toHexString( bite );
		return "[" + ( hex.length() < 2 ? "0" + hex : hex ) + "]";
	}

	private static String toHexNumber( byte bite )
	{
		String hex = Integer.toHexString( bite );
		return "0x" + ( hex.length() < 2 ? "0" + hex : hex ) + " ";
	}

	private void appendLog( final String logString )
	{
		// Blank messages are skipped. Each entry is a millisecond timestamp, the text and the
		// platform line separator.
		if ( log != null && !StringUtils2.isBlank( logString ) )
		{
			log.append( System.currentTimeMillis() + " " );
			log.append( logString );
			log.append( System.getProperty( "line.separator" ) );
		}
	}

}
