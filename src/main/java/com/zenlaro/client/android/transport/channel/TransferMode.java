package com.zenlaro.client.android.transport.channel;

/**
 * The role taken in the X3.28 handshake: MASTER if the peer answers ENQ with DLE,
 * SLAVE if it answers with ENQ.
 */
public final class TransferMode {

	/**
	 * Plain int constants; determineMode() returns 0 when neither role was found.
	 */
	public static final int MASTER = 1;
	public static final int SLAVE = 2;

	private static final int[] values = { MASTER, SLAVE };

	protected TransferMode() {}
}
