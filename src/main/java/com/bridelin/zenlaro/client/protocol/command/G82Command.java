package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.DeliveryRecord;
import com.bridelin.zenlaro.client.edi.EdiConstants;

/**
 * The G82 Command.
 */
public final class G82Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G82 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		// The cast requires the current transaction to be a DeliveryRecord, which ST code 894
		// opens. Any other type throws ClassCastException before any field is read.
		DeliveryRecord dr = (DeliveryRecord) deliveryMessage.getItem(state.transactionIndex);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G82")) {
							throw new IllegalArgumentException("Not G82 segment.");
						}
						break;
					case 1:
						dr.g8201 = value;
						break;
					case 2:
						dr.g8202 = value;
						break;
					case 3:
						dr.g8203 = value;
						break;
					case 4:
						dr.g8204 = value;
						break;
					case 5:
						dr.g8205 = value;
						break;
					case 6:
						dr.g8206 = value;
						break;
					case 7:
						dr.g8207 = value;
						break;
					case 8:
						dr.g8208 = value;
						break;
					case 9:
						dr.g8209 = value;
					// Position 9 falls through into the shared break. Positions 10 and 11 are
					// accepted and discarded; only position 12 and beyond is rejected.
					case 10:
					case 11:
						break;
					default:
						throw new IllegalArgumentException("G82 command does not support more than 8 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G82.
	 * @return G82.
	 */
	@Override
	public final String getCode() {
		return "G82";
	}

}
