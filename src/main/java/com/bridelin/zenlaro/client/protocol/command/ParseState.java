package com.bridelin.zenlaro.client.protocol.command;

/**
 * The Parse State of the Parser.
 */
public final class ParseState {
	boolean inLoop = false;
	/**
	 * -1 means nothing has been opened yet. G83 and G89 set itemIndex, and ST sets
	 * transactionIndex.
	 */
	int itemIndex = -1;
	int transactionIndex = -1;
}
