package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.Detail;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.LineItem;
import com.bridelin.zenlaro.client.edi.Segment;

/**
 * The G72 Detail Command.
 */
public final class G72DetailCommand implements Command, EdiConstants {
	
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
		Detail detail = null;

		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G72")) {
							throw new IllegalArgumentException("Not G23 segment.");
						}
						// The Detail is created only here, so values[0] must be non-null.
						// Otherwise detail stays null and the first field assignment throws
						// NullPointerException.
						if (state.inLoop) {
							//if we're in a loop this segment belongs to a line item
							LineItem item = (LineItem) delivery.items.get(state.itemIndex);
							detail = new Detail();
							// Replaces any Detail already on the item, so a later line of this
							// kind wins.
							item.detail = detail;
						} else {
							//if we're not in a loop the segment is a sub segment of the segment itself
							detail = new Detail();
							// Outside a loop the Detail replaces the transaction's summary, again
							// with the last line winning.
							delivery.summary = detail;
						}
						break;
					case 1:
						detail.type = value;
						break;
					case 2:
						detail.number = value;
						break;
					case 3:
						detail.date = value;
						break;
					case 4:
						detail.time = value;
						break;
					case 5:
						detail.reason = value;
						break;
					case 6:
						detail.quantity = value;
						break;
					case 7:
						detail.unit = value;
						break;
					case 8:
						detail.amount = value;
						break;
					case 9:
						detail.price = value;
						break;
					case 10:
						detail.currency = value;
						break;
					case 11:
						detail.tax = value;
						break;
					case 12:
						detail.reference = value;
						break;
					case 13:
						detail.note = value;
						break;
					case 14:
						detail.status = value;
						break;
					case 15:
						detail.location = value;
						break;
					case 16:
						detail.remarks = value;
						break;
					default:
						throw new IllegalArgumentException("G23 command does not support more than 16 arguments. - " + values[i]);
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
