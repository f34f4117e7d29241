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
	 * Fills the Delivery Message with all values from the G23 Line.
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
						if (!values[i].toUpperCase().equals("G23")) {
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
						detail.g2301 = value;
						break;
					case 2:
						detail.g2302 = value;
						break;
					case 3:
						detail.g2303 = value;
						break;
					case 4:
						detail.g2304 = value;
						break;
					case 5:
						detail.g2305 = value;
						break;
					case 6:
						detail.g2306 = value;
						break;
					case 7:
						detail.g2307 = value;
						break;
					case 8:
						detail.g2308 = value;
						break;
					case 9:
						detail.g2309 = value;
						break;
					case 10:
						detail.g2310 = value;
						break;
					case 11:
						detail.g2311 = value;
						break;
					case 12:
						detail.g2312 = value;
						break;
					case 13:
						detail.g2313 = value;
						break;
					case 14:
						detail.g2314 = value;
						break;
					case 15:
						detail.g2315 = value;
						break;
					case 16:
						detail.g2316 = value;
						break;
					default:
						throw new IllegalArgumentException("G23 command does not support more than 16 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G23.
	 * @return G23.
	 */
	@Override
	public final String getCode() {
		return "G23";
	}

}
