package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.ReferenceSegment;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The N9 Command.
 */
public final class N9Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the N9 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		ReferenceSegment referenceSegment = null;
		// Writes into the transaction opened by the latest ST line, so state.transactionIndex must
		// already point at it.
		Segment segment = deliveryMessage.getItem(state.transactionIndex);

		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("N9")) {
							throw new IllegalArgumentException("Not N9 segment.");
						}
						referenceSegment = new ReferenceSegment();
						// Each N9 line replaces the transaction's header, so only the last one is
						// kept. values[0] must be non-null or later fields have no target.
						segment.header = referenceSegment;
						break;
					case 1:
						// Positions 1 to 6 are stored as raw strings, including date and time.
						referenceSegment.qualifier = value;
						break;
					case 2:
						referenceSegment.referenceId = value;
						break;
					case 3:
						referenceSegment.referenceDate = value;
						break;
					case 4:
						referenceSegment.referenceTime = value;
						break;
					case 5:
						referenceSegment.referenceTimeCode = value;
						break;
					case 6:
						referenceSegment.referenceNote = value;
						break;
					default:
						throw new IllegalArgumentException("N2 command does not support more than 6 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns N9.
	 * @return N9.
	 */
	@Override
	public final String getCode() {
		return "N9";
	}

}
