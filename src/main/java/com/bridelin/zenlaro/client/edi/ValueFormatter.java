/*
 * Static helpers that turn field strings into segment text. The three parsing helpers pass null or
 * whitespace-only input through unchanged and turn unparsable input into a RuntimeException naming
 * the value.
 */
package com.bridelin.zenlaro.client.edi;

import com.bridelin.util.StringUtils2;

public final class ValueFormatter {
	
	/**
	 * The digit argument given to StringUtils2.formatDecimal is the smaller of i and j, so i=2,
	 * j=3 uses 2.
	 */
	public static String formatDecimal(String s, int i, int j) {
		boolean flag = s != null && !s.trim().equals("");
		if (flag) {
			try {
				double d = Double.parseDouble(s);
				int k = j;
				if (i < k)
					k = i;
				s = StringUtils2.formatDecimal(d, k, true);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Wrong value " + s
						+ ". Cannot parse to Double.");
			}
		}
		return s;
	}

	/**
	 * Multiplies by ten j times, then the long cast drops any fraction toward zero: "-2.7" with
	 * j=0 gives "-2", and "0.5" with j=2 gives "50".
	 */
	public static String multiplyByPowerOfTen(String double1, int j) {
		boolean flag = double1 != null && !double1.trim().equals("");
		if (flag) {
			try {
				double d = Double.parseDouble(double1);
				for (int k = 0; k < j; k++)
					d *= 10D;

				double1 = "" + (long) d;
			} catch (NumberFormatException e) {
				throw new RuntimeException("Wrong value " + double1
						+ ". Cannot parse to Double.");
			}
		}
		return double1;
	}

	/**
	 * Truncates the String.
	 * e.g. truncate("Truncate this String to 22 characters",22) returns:
	 * "Truncate this String t" (22 Characters)
	 */
	public static String truncate(String s, int tillIndex) {
		if (StringUtils2.isBlank(s) || s.length() <= tillIndex) {
			return s;
		} else {
			s = s.substring(0, tillIndex);
			return s;
		}
	}

	/**
	 * Divides by ten twice and formats the result with two digits through
	 * StringUtils2.formatDecimal.
	 */
	public static String divideByHundred(String s) {
		boolean flag = s != null && !s.trim().equals("");
		if (flag)
			try {
				double double1 = Double.parseDouble(s);
				int factor = 0;
				for (factor = 0; factor < 2; factor++)
					double1 /= 10D;

				s = StringUtils2.formatDecimal(double1, 2, false);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Wrong value " + s
						+ ". Cannot parse to Double.");
			}
		return s;
	}

}
