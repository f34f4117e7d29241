package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.zenlaro.client.edi.Party;

/**
 * The G88 Command.
 */
public final class G88Command implements Command, EdiConstants {
	
	/**
	 * Fills the Delivery Message with all values from the G88 Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	@Override
	public final void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state) {
		Party party = null;
		// Throws ClassCastException when the current transaction is a DeliveryRecord. A null
		// transaction passes the cast and throws NullPointerException at the party assignment.
		DeliveryMessage message = (DeliveryMessage) deliveryMessage.getItem(state.transactionIndex);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String value = values[i];
				switch (i) {
					case 0:
						if (!values[i].toUpperCase().equals("G88")) {
							throw new IllegalArgumentException("Not G88 segment.");
						}
						party = new Party();
						// Each G88 line installs a new Party, replacing any earlier one, so a
						// message holds one party.
						message.party = party;
						break;
					case 1:
						// Fields after index 0 depend on party created there, so values[0] must be
						// non-null.
						party.code = value;
						break;
					case 2:
						party.name = value;
						break;
					case 3:
						party.street = value;
						break;
					case 4:
						party.city = value;
						break;
					case 5:
						party.postalCode = value;
						break;
					default:
						throw new IllegalArgumentException("G88 command does not support more than 5 arguments. - " + values[i]);
				}
			}
		}
	}

	/**
	 * Returns G88.
	 * @return G88.
	 */
	@Override
	public final String getCode() {
		return "G88";
	}

}
