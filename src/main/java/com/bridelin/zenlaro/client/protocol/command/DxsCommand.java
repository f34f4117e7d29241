package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;

/**
 * The DXS Command.
 */
public final class DxsCommand implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the DXS Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		// Fields are picked by array position, not by count of non-null entries. A null entry is
		// skipped and leaves the existing message field unchanged.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						// Index 0 must be the segment code, compared after upper-casing, so "dxs"
						// is accepted too.
						if (!values[i].toUpperCase().equals("DXS")) {
							throw new IllegalArgumentException("Not DXS segment.");
						}
						break;
					case 1:
						deliveryMessage.senderCode = value;
						break;
					case 2:
						deliveryMessage.receiverCode = value;
						break;
					case 3:
						deliveryMessage.transactionCode = value;
						break;
					case 4:
						deliveryMessage.dateCode = value;
						break;
					case 5:
						deliveryMessage.timeCode = value;
						break;
					case 6:
						deliveryMessage.extraText = value;
						break;
					default:
						// A non-null value past index 6 rejects the line, but fields already
						// written earlier in the loop stay set.
						throw new IllegalArgumentException("DXS command does not support more than 6 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns DXS.
	 * @return DXS.
	 */
	@Override
	public final String getCode() {
		return "DXS";
	}

}
