package com.bridelin.zenlaro.client.protocol.command;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;

/**
 * A Parser Command.
 * This interface defines the methods every parser command has to fullfill in order to
 * get recognized by the parser.
 */
public interface Command {
	
	/**
	 * Fills the Delivery Message with all values from the Command's Line.
	 * @param values an array of Strings holding all the Values.
	 * @param deliveryMessage the Message in which the Values from the tokens will go.
	 * @param state the ParseState of the current Parser.
	 */
	void apply(String[] values, DeliveryMessage2 deliveryMessage, ParseState state);
	
	/**
	 * Returns the code this command is for /e.g. DXS/.
	 * @return the segment code.
	 */
	String getCode();
}
