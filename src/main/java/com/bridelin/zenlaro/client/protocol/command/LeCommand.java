package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;

/**
 * The LE Command.
 */
public final class LeCommand implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the LE Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("LE")) {
							throw new IllegalArgumentException("Not LE segment.");
						}
						break;
					case 1:
						// The loop ends only when position 1 is present. A bare "LE" line leaves
						// state.inLoop unchanged, and the value at position 1 itself is never
						// read.
						state.inLoop = false;
						break;
					default:
						throw new IllegalArgumentException("LE command does not support more than 1 argument. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns LE.
	 * @return LE.
	 */
	@Override
	public final String getCode() {
		return "LE";
	}

}
