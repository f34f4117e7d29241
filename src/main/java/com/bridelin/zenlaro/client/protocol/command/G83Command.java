package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.LineItem;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The G83 Command.
 */
public final class G83Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G83 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		// The item exists only once index 0 has been handled, so values[0] must be non-null.
		LineItem item = null;
		Segment delivery = deliveryMessage.getItem(state.transactionIndex);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G83")) {
							throw new IllegalArgumentException("Not G83 segment.");
						}
						item = new LineItem();
						// The returned index is what G72 commands later pass to
						// delivery.items.get, so it must be the item's position in that list.
						state.itemIndex = delivery.addItem(item);//now we got a new item to add stuff to
						break;
					case 1:
						// Positions 1 to 13 are stored as raw strings with no parsing; quantities
						// and weights stay text.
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
						item.code10 = value;
						break;
					case 11:
						item.code11 = value;
						break;
					case 12:
						item.code12 = value;
						break;
					case 13:
						item.code13 = value;
						break;
					default:
						throw new IllegalArgumentException("G83 command does not support more than 13 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G83.
	 * @return G83.
	 */
	@Override
	public final String getCode() {
		return "G83";
	}

}
