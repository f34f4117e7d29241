package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.DeliveryRecord;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The ST command.
 */
public final class StCommand implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the ST Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		Segment newSegment = null;
		
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("ST")) {
							throw new IllegalArgumentException("Not ST segment.");
						}
						break;
					case 1:
						// Code 895 opens a DeliveryMessage, which G85 to G88 require. Code 894
						// opens a DeliveryRecord, which G82 requires.
						if (value.equals("895")) {
							//we got a message in this case
							newSegment = new DeliveryMessage();
						} else if (value.equals("894")) {
							//we got a transaction 894
							newSegment = new DeliveryRecord();
						} else {
							throw new IllegalArgumentException("Unsupported ST transaction code. - " + value);
						}
						// Every later segment command writes into this new entry until the next ST
						// line. state.itemIndex and state.inLoop are not reset here.
						deliveryMessage.items.add(newSegment);
						//the index of the new item previously added.
						state.transactionIndex = deliveryMessage.items.size() - 1;
						break;
					case 2:
						// Relies on position 1 having created the segment first, so position 2
						// must come after a recognised code.
						newSegment.setValue(value);
						break;
					case 3:
						//ignored
						break;
					default:
						throw new IllegalArgumentException("ST command does not support more than 3 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns ST.
	 * @return ST.
	 */
	@Override
	public final String getCode() {
		return "ST";
	}

}
