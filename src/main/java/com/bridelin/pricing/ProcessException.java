package com.bridelin.pricing;

/**
 * Signals that a requested pricing process cannot be executed successfully.
 */
public final class ProcessException extends Exception {

	/**
	 * Creates a new exception. Attributes are defined by the parent class.
	 *
	 * @param message The error description
	 */
	public ProcessException(String message) {
		// Checked exception carrying only a message, so the failing unit and material are written
		// into the text.
		super(message);
	}
}
