package com.bridelin.movelet;

import com.bridelin.util.NumberUtils;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;
import java.util.Vector;

public final class Converter { 

	/**
	 * Only Booleans and Longs are read as values; anything else is true only when its trimmed,
	 * lower-cased text is "true", so Integer 1 or Double 1.0 gives false.
	 */
	public static boolean isTrue(Object value) {

		if (value == null)
			return false;

		value = ValueNode.unwrap(value);

		if (value instanceof Boolean)
			return (((Boolean) value)).booleanValue();

		if (value instanceof Long)
			return (((Long) value)).longValue() != 0;

		return value.toString().trim().toLowerCase().equals("true");
	}

	public static Long asLong(Object value) {
		if (value == null)
			return null;
		return new Long(toLong(value));
	}

	/**
	 * Like asLong, but a value whose text is not a number gives null instead of 0.
	 */
	public static Long toLongOrNull(Object value) {
		// Numbers and Booleans go through asLong, and other values are parsed as text: "12.9"
		// gives 12 and "1e3" gives 1000, while "1,5", "abc" or a Hashtable, whose text is empty,
		// give null.
		value = ValueNode.unwrap(value);
		if (value == null || value instanceof Number || value instanceof Boolean)
			return asLong(value);
		try {
			return Long.valueOf((long) Double.parseDouble(toText(value).trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Table keys are stored as text (see MoveletInterpreter.assignPath).
	 */
	public static String toKey(String key) {
		return toText(key);
	}

	public static long toLong(Object value) {

		if (value == null)
			return 0;

		value = ValueNode.unwrap(value);

		if (value instanceof Short)
			return (((Short) value)).longValue();

		if (value instanceof Byte)
			return (((Byte) value)).longValue();

		if (value instanceof Integer)
			return (((Integer) value)).longValue();

		if (value instanceof Long)
			return ((Long) value);

		if (value instanceof Double)
			return (((Double) value)).longValue();

		if (value instanceof Boolean)
			return (((Boolean) value)).booleanValue() ? 1 : 0;

		long result = 0;

		try {
			result = (long) toDouble(value instanceof byte[] ? value : value.toString().trim());
		} catch (Exception ign) {
		}

		return result;
	}

	public static double toDouble(Object value) {

		if (value == null)
			return 0;

		value = ValueNode.unwrap(value);

		if (value instanceof Long)
			return (((Long) value)).doubleValue();

		if (value instanceof Double)
			return ((Double) value);

		if (value instanceof Boolean)
			return (((Boolean) value)).booleanValue() ? 1 : 0;

		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			// Arrays over 100 bytes give 0 without being decoded.
			if (bytes.length > 100)
				return 0;
			value = toText(bytes);
		}

		double result = 0;

		try {
			String string = value.toString().trim();
			// A comma makes the text count as unparsable, so "1,5" gives 0 rather than 1.5; blank
			// text also gives 0.
			if (!StringUtils2.isBlank(string) && string.contains(",")) {
				throw new Exception();
			}
			result = Double.parseDouble(string);
		} catch (Exception ign) {
		}

		return result;
	}

	public static String toText(Object value) {

		if (value == null)
			return "";

		value = ValueNode.unwrap(value);

		if (value == null)
			return "";

		if (value instanceof Hashtable)
			return "";

		if (value instanceof byte[]) {
			String result = StringUtils2.bytesToUtf8((byte[]) value);
			if (result == null)
				return "";
			return result;
		}

		// Doubles use open width and automatic decimals, so 3.0 gives "3.0", 2.5 gives "2.5" and
		// NaN gives "".
		if (value instanceof Double)
			return Converter.formatNumber("*0.0*", ((Double) value).doubleValue(), null);

		return value.toString();
	}

	public static String toTextOrNull(Object value) {
		// The null check comes before unwrapping, so only a bare null gives null, and a wrapped
		// null gives "".
		if (value == null) {
			return null;
		}
		return toText(value);
	}

	public static byte[] toBytes(Object value) {
		value = ValueNode.unwrap(value);
		if (value instanceof byte[])
			return (byte[]) value;
		return StringUtils2.utf8Bytes(toText(value));
	}

	public static Hashtable toTable(Object value) {
		value = ValueNode.unwrap(value);
		// A non-table gives a new empty Hashtable, so entries put into it reach no other holder.
		if (value instanceof Hashtable)
			return (Hashtable)value;
		return new Hashtable();
	}

	/**
	 * The first '.' or ',' splits the integer pattern from the fraction pattern and is printed as
	 * the separator. The integer pattern's length sets the digit count, a leading '*' lets extra
	 * digits through, '?' marks space-padded positions, and a trailing '*' in the fraction picks
	 * up to 7 decimals automatically.
	 */
	public static String formatNumber(String formatString, double value, String groupingSeparator) {

		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "";
		}

		StringBuffer result = new StringBuffer();

		String preDecimal = null;
		String postDecimal = null;
		char decimalSeparator = 0;

		for (int i = 0; i < formatString.length(); ++i) {
			char ch = formatString.charAt(i);
			switch (ch) {
			case '.':
			case ',':
				preDecimal = formatString.substring(0, i);
				postDecimal = formatString.substring(i + 1);
				decimalSeparator = ch;
				i = formatString.length();
				break;
			}
		}

		if (preDecimal != null || postDecimal != null) {
			formatString = preDecimal;
		}

		boolean roundToAvaliableLength = formatString == null || formatString.startsWith("*");

		int decimalDigits = 0;
		int spaceDecimalDigits = 0;
		int zeroDigits = 0;
		int spaceDigits = 0;

		if (formatString == null) {
			zeroDigits = 0;
		} else {
			zeroDigits = formatString.length();
		}

		if (roundToAvaliableLength) {
			zeroDigits--;
		}

		if (formatString == null) {
			spaceDigits = 0;
		} else {
			spaceDigits = formatString.length() - StringUtils2.replaceAllOccurrences(formatString, "?", "").length();
		}

		if (postDecimal == null) {
			decimalDigits = 0;
		} else {
			decimalDigits = postDecimal.length();
		}

		if (postDecimal == null) {
			spaceDecimalDigits = 0;
		} else {
			spaceDecimalDigits = postDecimal.length() - StringUtils2.replaceAllOccurrences(postDecimal, "?", "").length();
		}

		int autoDecimalDigits = 0;

		if (postDecimal != null && postDecimal.endsWith("*")) {
			autoDecimalDigits = 7;
		}

		if (autoDecimalDigits > 0) {
			// Try to find a good size for the used decimal digits

			String ds = Double.toString(value);
			int exp = 0;
			int epos = ds.toUpperCase().indexOf("E");
			if (epos >= 0) {
				String numberPart = ds.substring(0, epos);
				String expPart = ds.substring(epos + 1);
				ds = numberPart;
				try {
					Double ed = Double.parseDouble(expPart);
					exp = ((int) ed.doubleValue());
					// For 1.0E-5, exp is -5 and the mantissa's decimal "0" is not a real digit, so
					// exp is raised to -4 and decimals.length() - exp gives the 5 decimals 0.00001
					// needs.
					if (exp < 0 && ds.endsWith("0")) {
						++exp;
					}
				} catch (NumberFormatException ign) {
				}
			}

			String decimals = "";
			for (int i = 0; i < ds.length(); ++i) {
				char ch = ds.charAt(i);
				switch (ch) {
				case '.':
				case ',':
					decimals = ds.substring(i + 1);
					i = ds.length();
					break;
				}
			}

			// With "*0.0*" and 2.5, decimals is "5", so decimalDigits becomes max(min(7, 1), 2 -
			// 1) = 1.
			decimalDigits = Math.max(Math.min(autoDecimalDigits, decimals.length() - exp), decimalDigits - 1);
		}

		int printedDecimalDigits = Math.max(decimalDigits, autoDecimalDigits);
		// Extra working decimals are dropped while the scaled value would not fit a long: for 1e15
		// the 7 fall to 3, since 1e15 times 1000 fits and times 10000 does not.
		while (printedDecimalDigits > decimalDigits && Math.abs(value) * NumberUtils.powerOfTen(printedDecimalDigits) >= Long.MAX_VALUE) {
			--printedDecimalDigits;
		}

		// Adding half a unit of the last working digit away from zero before the cast truncates
		// makes halves round away from zero; 2.5 at 7 digits scales to 25000000.
		long scaledValue = (long) (((value > 0 ? 0.5 * NumberUtils.powerOfTen(-printedDecimalDigits) + 5.0E-9 : -(0.5 * NumberUtils.powerOfTen(-printedDecimalDigits)) - 5.0E-9) + value) * NumberUtils.powerOfTen(printedDecimalDigits));
		double roundedValue = scaledValue / NumberUtils.powerOfTen(printedDecimalDigits);

		String sign = null;

		if (roundedValue < 0.0d) {
			sign = "-";
		}

		DigitIterator digits = new DigitIterator((long) roundedValue);

		Vector v = new Vector();

		for (int i = 0; i < zeroDigits; i++) {
			String digit = digits.nextDigit();
			if (digit != null) {
				// In a '?' slot the lone "0" of a zero integer part becomes a space, so 0.5 under
				// "??.0" starts with two spaces.
				if (i >= zeroDigits - spaceDigits && digit.endsWith("0") && !digits.hasMoreDigits()) {
					v.insertElementAt(" ", 0);
				} else {
					v.insertElementAt(digit, 0);
				}
			} else {
				// Positions beyond the number's digits take the sign once or a space in '?' slots,
				// and otherwise a padding zero, so "000" prints 7 as "007".
				if (i >= zeroDigits - spaceDigits) {
					if (sign != null) {
						v.insertElementAt(sign, 0);
						sign = null;
					} else {
						v.insertElementAt(" ", 0);
					}
				} else {
					v.insertElementAt("0", 0);
				}
			}
		}

		// Without a leading '*', extra high digits are dropped, so "000" prints 12345 as "345";
		// with it, "*0" prints 1234.5 as "1234" before the fraction.
		if ((long) roundedValue != 0 && roundToAvaliableLength) {
			// The number was bigger than the maximum format, so print
			// the rest of the number

			while (true) {
				String e0 = digits.nextDigit();
				if (e0 == null)
					break;
				v.insertElementAt(e0, 0);
			}

		}

		if (sign != null)
			v.insertElementAt(sign, 0);

		for (int i = 0; i < v.size(); i++) {
			String element = (String) v.elementAt(i);
			result.append(element);
		}

		// Add fraction part
		if (decimalDigits > 0) {
			result.append(Character.toChars(decimalSeparator));

			// The fraction comes from the low digits of scaledValue, and with automatic decimals
			// trailing zeros are trimmed down to decimalDigits: 2.5 gives 5000000, cut to "5".
			String fractionStr = StringUtils2.padLeft(printedDecimalDigits, Long.toString(Math.abs((long) (scaledValue % NumberUtils.powerOfTen(printedDecimalDigits)))));
			while (fractionStr.length() < printedDecimalDigits) {
				fractionStr += "0";
			}

			// Reduce to needed decimal digits
			while (autoDecimalDigits > 0 && fractionStr.length() > decimalDigits && fractionStr.endsWith("0")) {
				fractionStr = fractionStr.substring(0, fractionStr.length() - 1);
			}

			int wildcardSpaces = 0;
			// Each '?' in the fraction pattern turns one trailing zero into a trailing space, so
			// "0.0?" prints 1.5 as "1.5 ".
			for (int i = 0; i < spaceDecimalDigits; ++i) {
				if (fractionStr.endsWith("0")) {
					fractionStr = fractionStr.substring(0, fractionStr.length() - 1);
					++wildcardSpaces;
				}
			}

			for (int i = 0; i < wildcardSpaces; ++i) {
				fractionStr += " ";
			}

			result.append(fractionStr);
		}

		if (groupingSeparator != null) {
			// Now add grouping separators
			String string = result.toString();
			boolean negative = string.startsWith("-");
			if (negative) {
				string = string.substring(1);
			}
			String integerPart;
			String fractionPart;
			int pos = string.indexOf(decimalSeparator);
			if (pos != -1) {
				integerPart = string.substring(0, pos);
				fractionPart = string.substring(pos + 1);
			} else {
				integerPart = string;
				fractionPart = "";
			}
			// Integer groups are counted from the right: "1234567" gives a lead of 1 and 2 groups,
			// printed as "1'234'567" with "'" as the separator, and a length divisible by 3 uses a
			// full lead group, so "123456" gives "123'456".
			int groups = integerPart.length() / 3;
			int addSpacing = integerPart.length() % 3;
			if (addSpacing == 0) {
				addSpacing = Math.min(3, integerPart.length());
				--groups;
			}
			StringBuffer result2 = new StringBuffer();
			result2.append(integerPart.substring(0, addSpacing));

			integerPart = integerPart.substring(addSpacing);
			for (int i = 0; i < groups; ++i) {
				result2.append(groupingSeparator);

				result2.append(integerPart.substring(0, 3));
				integerPart = integerPart.substring(3);
			}

			// Add fraction part
			if (!StringUtils2.isBlank(fractionPart)) {
				result2.append(decimalSeparator);
			}
			// Fraction digits are grouped from the left, and a final full group gets no trailing
			// separator: "12345" gives "123'45", and "123" stays as it is.
			groups = fractionPart.length() / 3;
			if (fractionPart.length() % 3 == 0) {
				--groups;
			}
			for (int i = 0; i < groups; ++i) {
				result2.append(fractionPart.substring(0, 3));

				result2.append(groupingSeparator);
				fractionPart = fractionPart.substring(3);
			}
			result2.append(fractionPart);
			return (negative ? "-" + result2.toString() : result2.toString());
		}

		return result.toString();
	}

	/**
	 * Yields the decimal digits of a number from the lowest up, ignoring its sign; 0 has the one
	 * digit "0". nextDigit gives null once all digits are taken.
	 */
	private static final class DigitIterator {
		private final String digits;
		private int next;

		DigitIterator(long value) {
			String text = Long.toString(value);
			this.digits = text.startsWith("-") ? text.substring(1) : text;
			this.next = this.digits.length() - 1;
		}

		String nextDigit() {
			return next < 0 ? null : String.valueOf(digits.charAt(next--));
		}

		boolean hasMoreDigits() {
			return next >= 0;
		}
	}
}
