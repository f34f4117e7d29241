package com.bridelin.zenlaro.client.event;

/**
 * Holds a level code between 0 and 4, or -1 if no valid level was given.
 */
public final class Level {

	// Fields --------------------------------------------------------------
	public byte level = -1;
		
	// Constructors --------------------------------------------------------
	public Level() {}

	/**
	 * Out-of-range values such as 5 or -3 leave the level at -1.
	 */
	public Level(final byte aLevel) {
		if (Level.isValid(aLevel)) {
			this.level = aLevel;
		}
	}

	// Implementation ------------------------------------------------------

	/**
	 * Checks if the passed value is a valid level.
	 * 
	 * @param aLevel
	 * 	 
	 * @return <code>true<code> if is a valid level,
	 *         otherwise <code>false</code>.
	 */
	public static boolean isValid(final byte aLevel) {
		// Accepts 0 through 4 inclusive.
		return aLevel >= 0 && aLevel <= 4;
	}

}
