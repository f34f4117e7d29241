package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The G87 Command.
 */
public final class G87Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G87 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		Segment transaction = deliveryMessage.getItem(state.transactionIndex);
		// Unlike G85 and G86, a missing or non-DeliveryMessage transaction throws. This happens
		// before the segment code at index 0 is checked.
		if (transaction == null || !(transaction instanceof DeliveryMessage)) {
			throw new IllegalArgumentException("Illegal state - not ack adjustment transaction.");
		}

		DeliveryMessage message = (DeliveryMessage) transaction;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G87")) {
							throw new IllegalArgumentException("Not G87 segment.");
						}
						break;
					case 1:
						// Positions 1 to 5 overwrite the message's fields, so a repeated G87 line
						// replaces the earlier values.
						message.code1 = value;
						break;
					case 2:
						message.code2 = value;
						break;
					case 3:
						message.code3 = value;
						break;
					case 4:
						message.dateCode = value;
						break;
					case 5:
						message.code5 = value;
						break;
					// Position 6 is accepted and discarded; only a non-null value beyond it is
					// rejected.
					case 6:
						break;
					default:
						throw new IllegalArgumentException("G87 command does not support more than 6 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G87.
	 * @return G87.
	 */
	@Override
	public final String getCode() {
		return "G87";
	}

}
