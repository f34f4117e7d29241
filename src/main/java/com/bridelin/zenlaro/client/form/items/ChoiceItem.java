/*
 * A form item offering a fixed list of values, each with a display label that carries an optional
 * suffix. The constructor validates the inputs, builds the labels, and finds selectedIndex by
 * comparing currentValue against every value. Nothing in this class updates selectedIndex later,
 * so the fields stay as they were built. getDisplayText shows the matched label, or falls back to
 * the raw current value plus the suffix.
 */
package com.bridelin.zenlaro.client.form.items;

import com.bridelin.util.StringUtils2;

public final class ChoiceItem extends FormItem {
    protected Object[]    values;
    protected String[]                    displayValues;
    protected Object                      currentValue;
    protected int selectedIndex = -1; //! index of the current value in values, -1 if not found
    protected String                      suffix;                     //! displayed after the value

    public ChoiceItem(final int onScreenId,
                      final String groupName,
                      final Object[] values,
                      final String[] displayValues,
                      final Object currentValue,
                      final String textAppendix
                      ) {
        super(onScreenId, groupName);
        // A null or empty values array, or a null currentValue, is rejected with
        // IllegalStateException before any field is set.
        if ((values == null) || (values.length <= 0) || (currentValue == null)) {
            throw new IllegalStateException("Number of possibleValues must be at least 1 and currentValue may not be null");
        }
        // A supplied displayValues must match values one for one; null is allowed, and the labels
        // are then built from values.
        if ((displayValues != null) && (values.length != displayValues.length)) {
            throw new IllegalStateException("Number of provided displayValues must be equal to the number of provided possibleValues");
        }
        this.values = values;
        this.currentValue = currentValue;
        this.displayValues = (displayValues != null) ? displayValues.clone() : null;

        final int valuesLength = this.values.length;
        if (this.displayValues == null) {
            // Without labels, an empty array is created, and the loop fills each slot from the
            // value concatenated with the suffix.
            this.displayValues = new String[ valuesLength ];
        }
        this.suffix = "";
        // A blank appendix leaves the suffix empty; otherwise it gets a leading space, e.g. "kg"
        // becomes " kg".
        if (!StringUtils2.isBlank(textAppendix)) {
            this.suffix = " " + textAppendix;
        }

        boolean equals;
        Object ownValue;
        Object otherValue;
        Integer i1;
        Integer i2;
        Long l1;
        Long l2;
        for (int i = 0; i < valuesLength; i++) {
            // Each label gets the suffix, e.g. value 5 with suffix " kg" gives "5 kg". When
            // displayValues is supplied, a copy of the caller's array is rewritten.
            this.displayValues[ i ] = displayValues != null
                    ? new String(this.displayValues[ i ] + this.suffix)
                    : new String(this.values[ i ] + this.suffix);

            // Matching compares only an Integer with an Integer, a Long with a Long, or two
            // Strings; mixed types such as Integer 5 against Long 5L, or any other type, never
            // match.
            equals = false;
            ownValue = this.currentValue;
            otherValue = this.values[ i ];
            if ((ownValue != null) && (otherValue != null)) {
                if ((ownValue instanceof Integer) && (otherValue instanceof Integer)) {
                    i1 = (Integer) ownValue;
                    i2 = (Integer) otherValue;
                    // Unboxing one side compares numeric values rather than object identity.
                    equals = (i1 == i2.intValue());
                } else if ((ownValue instanceof Long) && (otherValue instanceof Long)) {
                    l1 = (Long) ownValue;
                    l2 = (Long) otherValue;
                    equals = (l1 == l2.longValue());
                } else if ((ownValue instanceof String) && (otherValue instanceof String)) {
                    equals = StringUtils2.equalsNullSafe((String) ownValue, (String) otherValue);
                }
            }
            // Every match overwrites selectedIndex, so with duplicate values the last matching
            // position wins; with no match it stays -1.
            if (equals) {
                this.selectedIndex = i;
            }
        }
    }

    /**
     * Reads values directly, so a position outside 0 to values.length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final Object getValue(final int position) {
            return this.values[ position ];
        }

    /**
     * Returns the internal label array itself, so any change the caller makes alters what
     * getDisplayText shows.
     */
    public final String[] getDisplayValues() {
         return this.displayValues;
     }

    public final boolean isSelected(final int pos) {

            return (this.selectedIndex != -1) && (pos == this.selectedIndex);
        }

        @Override
        public final String getDisplayText() {

        final String answer;
            // Both paths trim, so an empty label with suffix " kg" shows "kg", and an unmatched
            // currentValue 7 shows "7 kg".
            if (this.selectedIndex != -1) {
                answer = this.displayValues[ this.selectedIndex ].trim();
            } else {
                answer = (this.currentValue + this.suffix).trim();
            }
            return answer;
        }

}
