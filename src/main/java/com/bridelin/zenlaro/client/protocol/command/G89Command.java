package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.LineItem;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The G89 Command.
 */
public final class G89Command implements Command, EdiConstants {

	
	/**
	 * Fills the Delivery Message with all values from the G89 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		// Writes into the transaction opened by the latest ST line, so state.transactionIndex must
		// already point at it.
		Segment delivery = deliveryMessage.getItem(state.transactionIndex);
		LineItem item = null;

		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G89")) {
							throw new IllegalArgumentException("Not G89 segment.");
						}
						item = new LineItem();
						// The returned index is what later G72 lines inside a loop use with
						// delivery.items.get, so it must be the item's list position.
						state.itemIndex = delivery.addItem(item);//now we got a new item to add stuff to
						break;
					case 1:
						item.key = value;
						break;
					case 2:
						item.code2 = value;
						break;
					case 3:
						item.code3 = value;
						break;
					case 4:
						item.code4 = value;
						break;
					case 5:
						item.code5 = value;
						break;
					case 6:
						item.code6 = value;
						break;
					case 7:
						item.code7 = value;
						break;
					case 8:
						item.code8 = value;
						break;
					case 9:
						item.code9 = value;
						break;
					case 10:
						// Position 10 maps to code13 here, which G83 fills from position 13;
						// code10 stays unset and positions 11 and 12 fill code11 and code12.
						item.code13 = value;
						break;
					case 11:
						item.code11 = value;
						break;
					case 12:
						item.code12 = value;
						break;
					default:
						throw new IllegalArgumentException("G89 command does not support more than 12 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G89.
	 * @return G89.
	 */
	@Override
	public final String getCode() {
		return "G89";
	}

}
