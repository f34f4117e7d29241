package com.zenlaro.client.android.transport.channel;

/**
 * States of the X3.28 handshake.
 */
public enum HandshakeState
{
	INIT,
	/**
	 * FH and SH mean different steps in the master and slave handshakes.
	 */
	FH1, FH2, FH3, FH4, FH5,
	SH1, SH2, SH3, SH4, SH5, SH6,
	S1, S2,
	R1, R2, R3, R4, R5,
	C1, C2,
	FINAL, ERROR
}
