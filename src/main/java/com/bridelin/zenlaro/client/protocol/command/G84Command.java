package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.Segment;
import com.bridelin.zenlaro.client.edi.ValueFormatter;

/**
 * The G84 Command.
 */
public final class G84Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G84 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		// Writes straight onto the transaction, with no loop or line-item handling, so a G84
		// inside a loop still sets transaction-level fields.
		Segment segment = deliveryMessage.getItem(state.transactionIndex);

		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G84")) {
							throw new IllegalArgumentException("Not G84 segment.");
						}
						break;
					case 1:
						segment.nameCode = value;
						break;
					case 2:
						// Both numeric fields pass through ValueFormatter.divideByHundred, while
						// nameCode at position 1 is stored unchanged.
						segment.qualifierCode = ValueFormatter.divideByHundred(value);
						break;
					case 3:
						segment.numberValue = ValueFormatter.divideByHundred(value);
						break;
					default:
						throw new IllegalArgumentException("G84 command does not support more than 3 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G84.
	 * @return G84.
	 */
	@Override
	public final String getCode() {
		return "G84";
	}

}
