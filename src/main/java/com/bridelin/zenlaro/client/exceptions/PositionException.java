/*
 * Checked exception carrying a line and column, which describe renders as "line:column", e.g. 12
 * and 4 give "12:4".
 */
package com.bridelin.zenlaro.client.exceptions;

public final class PositionException extends Exception {

	private final int line;
	private final int column;

	public PositionException(int line, int column) {
		this.line = line;
		this.column = column;
	}


	public final String describe() {
		return (this.line + ":") + this.column;
	}
}
