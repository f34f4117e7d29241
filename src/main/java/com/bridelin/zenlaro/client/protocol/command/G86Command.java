package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The G86 Command.
 */
public final class G86Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G86 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		Segment delivery = deliveryMessage.getItem(state.transactionIndex);
		// Same silent skip as G85: the line is applied only when the transaction is a
		// DeliveryMessage, although the fields are set through Segment.
		if (delivery != null && delivery instanceof DeliveryMessage) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					String value = values[i];
					switch (i) {
						case 0:
							if (!values[i].toUpperCase().equals("G86")) {
								throw new IllegalArgumentException("Not G86 segment.");
							}
							break;
						case 1:
							// codeSet and checksum are stored as received; nothing here computes
							// or compares the checksum.
							delivery.codeSet = value;
							break;
						case 2:
							delivery.checksum = value;
							break;
						default:
							throw new IllegalArgumentException("G86 command does not support more than 2 arguments. - " + values[i]);
					}
				}
			}
		}
	}

	/**
	 * Returns G86.
	 * @return G86.
	 */
	@Override
	public final String getCode() {
		return "G86";
	}

}
