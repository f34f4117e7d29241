package com.bridelin.json;

/**
 * A simple implementation of Scanner pattern. Scanner is simply
 * Iterator recreated for strings.
 */
public final class CharScanner {

	//>> State/instance variables.

	/**
	 * The wrapped string.
	 */
	private String text;

	/**
	 * The start position.
	 */
	private int start;

	/**
	 * The end position.
	 */
	private int end;

	/**
	 * The current position.
	 */
	private int pos;

	//>> Constructors.

	/**
	 * Creates a scanner over a string.
	 * 
	 * @param text
	 *            the base string to scan.
	 */
	public CharScanner(String text) {
		// Scans the whole string.
		this(text, (byte) 0);
	}

	/**
	 * Creates a scanner over a string.
	 * 
	 * @param text
	 *            the base string to scan.
	 * @param reverse
	 *            unused.
	 */
	private CharScanner(String text, byte reverse) {
		this(text, text.length());
	}

	/**
	 * Creates a scanner over a substring.
	 * 
	 * @param text
	 *            the base string to scan.
	 * @param endIndex
	 *            the end position of the substring to scan.
	 */
	private CharScanner(String text, int endIndex) {
		if (text == null) {
			// text cannot be null.
			throw new NullPointerException();
		}
		this.text = text;
		// endIndex must be in 0..text.length().
		if ((endIndex < 0) || (endIndex > text.length()))
			throw new IllegalArgumentException("Invalid substring range");
		if (endIndex < 0)
			throw new IllegalArgumentException("Invalid position");
		
		start = 0;
		end = endIndex;
		// next() increments pos before reading, so the character at start is only reachable
		// through peek().
		pos = start;
	}

	//>> Instance operations.

	/**
	 * Moves to the start position and returns the character there.
	 * 
	 * @return the character at the start position, or '\uffff' if there is none.
	 */
	public final char peek() {
		pos = start;
		return ((pos < start) || (pos >= end)) ? '\uffff' : text.charAt(pos);
	}

	/**
	 * Cycles to the next character in the scanner.
	 * 
	 * @return the next character in the scanner, or '\uffff' at the end.
	 */
	public final char next() {
		char c;
		if (pos < (end - 1)) {
			pos++;
			c = text.charAt(pos);
		} else {
			pos = end;
			c = '\uffff';
		}
		return c;
	}

	//>> Standard operations

	/**
	 * Returns a hash code for this scanner.
	 * 
	 * @return a hash code for this scanner.
	 */
	public final int hashCode() {
		// Built from exactly the fields equals compares, so equal scanners always get equal hash
		// codes.
		return text.hashCode() ^ pos ^ start ^ end;
	}

	/**
	 * Compares this scanner and the specified object. The result is
	 * <code>true</code> if and only if the argument is not <code>null</code>
	 * and is a <code>Scanner</code> object over the same strings, which
	 * where scanner was over before and at the same positions.
	 * 
	 * @param obj
	 *            the object to compare this scanner against.
	 * @return <code>true</code> if the objects are the same; <code>false</code>
	 *         otherwise.
	 */
	public final boolean equals(Object obj) {
		boolean equals = true;
		if (this == obj) {
			// a scanner is always equal to itself.
		} else if (!(obj instanceof CharScanner)) {
			// must be a scanner in order to be equal.
			equals = false;
		} else {
			CharScanner that = (CharScanner) obj;
			// Different hash codes prove the states differ, which gives a cheap rejection before
			// the string comparison.
			if (this.hashCode() != that.hashCode()) {
				// that is quicker to compare internal states but false is most
				// likely returned in most of cases.
				equals = false;
			} else if (!this.text.equals(that.text)) {
				// comparing strings is slower than comparing scanner positions.
				equals = false;
			} else if ((this.pos != that.pos) || (this.start != that.start)
					|| (this.end != that.end)) {
				// if strings are the same, check positions.
				equals = false;
			}
		}
		return equals;
	}

}
