/*
 * Pairs a row index with its cell text so QuickSorter can order rows by value. compareTo2 can
 * order by a group string first, and otherwise calls compareValues. compareValues parses the text
 * by column type as decimal or whole numbers, dates, times or durations, and falls back to String
 * order.
 */
package com.bridelin.zenlaro.client.search2;

import com.bridelin.util.DateUtils2;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.TokenClassifier;

public final class IndexedValue implements Orderable {
	private final boolean ascending;
	protected final int index;
	protected final String value;
	private final byte valueType;
	
	private final boolean groupFirst;
	private final String group;
	private final boolean descending;
	
	public IndexedValue(int index, String value, boolean ascending, byte valueType,
	                    boolean groupFirst, String group, boolean descending) {
		this.index = index;
		this.value = value;
		// Both flags are stored negated. Passing true keeps the natural order; passing false makes
		// the sign flip.
		this.ascending = !ascending;
		this.groupFirst = groupFirst;
		this.group = group;
		this.descending = !descending;
		this.valueType = valueType;
	}
	
	@Override
	public final int compareTo2(final Object obj) {
		int compare = 0;
		final IndexedValue other = (IndexedValue) obj;
		
		if (groupFirst) {
			if ((group == null) && (other.group != null)) {
				compare = -1;
			} else if ((group != null) && (other.group == null)) {
				compare = 1;
			} else {
				compare = StringUtils2.compareNullSafe(group, other.group);
				if (compare != 0) {
					if (descending) {
						compare = -compare;
					}
				} else {
					compare = compareValues(other);
				}
			}
		} else {
			compare = compareValues(other);
		}
		
		return compare;
	}
	
	private int compareValues(IndexedValue other) {
		// The starting value -1 covers the cases not assigned below. Nulls sort after values when
		// ascending was passed as true and before them otherwise, and two nulls are equal.
		int compare = -1;
		if (value == null) {
			if ((other == null) || (other.value == null)) {
				compare = 0;
			} else if (!ascending) {
				compare = 1;
			}
		} else {
			if ((other == null) || (other.value == null)) {
				if (ascending) {
					compare = 1;
				}
			} else {
				switch (valueType) {
					case 5:
					case 15:
						try {
							// A comma is accepted as the decimal separator, so "1,5" equals "1.5".
							// If either side fails to parse, String order is used.
							float thisValueFloat = Float.parseFloat(value.replace(",", "."));
							float otherValueFloat = Float.parseFloat(other.value.replace(",", "."));
							
							if (thisValueFloat < otherValueFloat) {
								compare = -1;
							} else if (thisValueFloat > otherValueFloat) {
								compare = 1;
							} else {
								compare = 0;
							}
						} catch (final NumberFormatException nfe) {
							compare = value.compareTo(other.value);
						}
						break;
					case 2:
					case 16:
					case 20:
					case 21:
					case 35:
					case 36:
						try {
							// For types that TokenClassifier.isSetOperator accepts, absolute
							// values are compared, so "-7" sorts after "3" in ascending order.
							long thisValue = TokenClassifier.isSetOperator(valueType) ? Math.abs(Long.parseLong(value)) : Long.parseLong(value);
							long otherValue = TokenClassifier.isSetOperator(other.valueType) ? Math.abs(Long.parseLong(other.value)) : Long.parseLong(other.value);
							
							if (thisValue < otherValue) {
								compare = -1;
							} else if (thisValue > otherValue) {
								compare = 1;
							} else {
								compare = 0;
							}
						} catch (final NumberFormatException nfe) {
							compare = value.compareTo(other.value);
						}
						break;
					case 25:
					case 67:
						final boolean thisParse = DateUtils2.isDate(value);
						final boolean otherParse = DateUtils2.isDate(other.value);
						
						// Unparseable dates compare equal to each other and are placed after
						// parseable ones. These returns skip the direction flip below, so they
						// stay last in either direction.
						if (!thisParse && !otherParse) {
							return 0;
						} else if (!thisParse) {
							return 1;// String, so always last in case not comparable!
						} else if (otherParse) {
							compare = DateUtils2.parseDate(value, true).compareTo(DateUtils2.parseDate(other.value, true));
							break;
						}
						return compare;
					case 26:
					case 65:
						final boolean thisTime = DateUtils2.isTime(value);
						final boolean otherTime = DateUtils2.isTime(other.value);
						
						// Times follow the same rule as dates.
						if (!thisTime && !otherTime) {
							return 0;
						} else if (!thisTime) {
							return 1;// String, so always last in case not comparable!
						} else if (otherTime) {
							compare = DateUtils2.parseTime(value, true).compareTo(DateUtils2.parseTime(other.value, true));
							break;
						}
						return compare;
					case 27:
					case 66:
						final boolean thisDuration = DateUtils2.isDuration(value);
						final boolean otherDuration = DateUtils2.isDuration(other.value);
						
						// The order is reversed here: a parseable duration returns 1 against an
						// unparseable one, and -1 in the opposite case, again without the
						// direction flip.
						if (!thisDuration && !otherDuration) {
							return 0;
						} else if (thisDuration) {
							if (!otherDuration) {
								return 1;
							}
							compare = DateUtils2.parseDuration(value, true).compareTo(DateUtils2.parseDuration(other.value, true));
							break;
						}
						return compare;
					default:
						compare = value.compareTo(other.value);
						break;
				}
				
				if ((compare != 0) && ascending) {
					compare = -compare;
				}
			}
		}
		
		return compare;
	}
	
	@Override
	public final String toString() {
		return "Index: " + index + ", value: " + value;
	}
}
