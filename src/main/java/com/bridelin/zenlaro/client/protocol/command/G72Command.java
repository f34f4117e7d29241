package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.Adjustment;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.LineItem;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The G72 Command.
 */
public final class G72Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G72 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		// Writes into the transaction opened by the latest ST line, so state.transactionIndex must
		// already point at it.
		Segment delivery = deliveryMessage.getItem(state.transactionIndex);
		Adjustment adjustment = null;

		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G72")) {
							throw new IllegalArgumentException("Not G72 segment.");
						}

						// Inside an LS/LE loop the adjustment attaches to the current line item;
						// outside one it attaches to the transaction.
						if (state.inLoop) {
							//we're in a loop
							LineItem item = (LineItem) delivery.items.get(state.itemIndex);
							// Every line gets a fresh Adjustment, so values from one G72 line
							// never mix into another's.
							adjustment = new Adjustment();
							item.addAdjustment(adjustment);
						} else {
							//G72 not within a loop
							adjustment = new Adjustment();
							delivery.addSubSegment(adjustment);
						}
						break;
					case 1:
						// Positions 1 to 11 map one-to-one onto g7201 to g7211 and are stored as
						// raw strings.
						adjustment.g7201 = value;
						break;
					case 2:
						adjustment.g7202 = value;
						break;
					case 3:
						adjustment.g7203 = value;
						break;
					case 4:
						adjustment.g7204 = value;
						break;
					case 5:
						adjustment.g7205 = value;
						break;
					case 6:
						adjustment.g7206 = value;
						break;
					case 7:
						adjustment.g7207 = value;
						break;
					case 8:
						adjustment.g7208 = value;
						break;
					case 9:
						adjustment.g7209 = value;
						break;
					case 10:
						adjustment.g7210 = value;
						break;
					case 11:
						adjustment.g7211 = value;
						break;
					default:
						throw new IllegalArgumentException("G72 command does not support more than 11 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G72.
	 * @return G72.
	 */
	@Override
	public final String getCode() {
		return "G72";
	}

}
