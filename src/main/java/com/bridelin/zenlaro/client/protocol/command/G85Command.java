package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The G85 Command.
 */
public final class G85Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G85 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		Segment delivery = deliveryMessage.getItem(state.transactionIndex);
		// If the current transaction is missing or is not a DeliveryMessage (ST 895), the whole
		// line is ignored without error. Even the index 0 code check is skipped.
		if (delivery != null && delivery instanceof DeliveryMessage) {
			DeliveryMessage message = (DeliveryMessage) delivery;
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					String value = values[i];
					switch (i) {
						case 0:
							if (!values[i].toUpperCase().equals("G85")) {
								throw new IllegalArgumentException("Not G85 segment.");
							}
							break;
						case 1:
							// Only one note is kept, so a second G85 line overwrites the first.
							message.code4 = value;
							break;
						default:
							throw new IllegalArgumentException("G84 command does not support more than 1 arguments. - " + values[i]);
					}
				}
			}
		}
	}

	/**
	 * Returns G85.
	 * @return G85.
	 */
	@Override
	public final String getCode() {
		return "G85";
	}

}
