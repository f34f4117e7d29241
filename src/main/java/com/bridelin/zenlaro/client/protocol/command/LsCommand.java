package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;

/**
 * The LS Command.
 */
public final class LsCommand implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the LS Line.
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
						if (!values[i].toUpperCase().equals("LS")) {
							throw new IllegalArgumentException("Not LS segment.");
						}
						break;
					case 1:
						// The loop starts only when position 1 is present. A bare "LS" line leaves
						// state.inLoop unchanged, and the value at position 1 is not read.
						state.inLoop = true;
						break;
					default:
						throw new IllegalArgumentException("LS command does not support more than 1 argument. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns LS.
	 * @return LS.
	 */
	@Override
	public final String getCode() {
		return "LS";
	}

}
