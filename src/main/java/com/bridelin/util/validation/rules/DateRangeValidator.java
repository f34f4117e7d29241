package com.bridelin.util.validation.rules;

import com.bridelin.util.DateUtils2;
import com.bridelin.util.validation.ConstraintValidator;

import java.util.Date;

public final class DateRangeValidator
    extends ConstraintValidator {

    public DateRangeValidator() {
	}

    /**
     * Validates given date range. Each containing date string must be of format yyyy-MM-dd. The
     * first must not be after the second.
     *
     * @param fromDate The begin of the date range.
     * @param toDate The end of the date range.
     *
     * @return The error message, or <code>null</code> if the range is valid.
     */
    public static String validateDateRange(final String fromDate, final String toDate) {
    	String result = null;
    	if (fromDate == null || toDate == null) {
    		result = "Attributes can not be null.";
    	} else {
    		final Date begin;
    		final Date end;
    		try {
	            // Each message is set before its parse, so the catch returns the one for whichever
	            // date failed.
	            result = "First attribute is not a date of format yyyy-MM-dd.";
	            begin = DateUtils2.parseDate(fromDate, true);
	            
	            result = "Second attribute is not a date of format yyyy-MM-dd.";
	            end = DateUtils2.parseDate(toDate, true);
            } catch (RuntimeException re) {
            	return result;
            }
    		// Both dates parsed, so the pending message is cleared.
    		result = null;

    		// Equal dates pass.
    		if (begin.after(end)) {
    			result = "Begin of date range is not allowed to be after end of date range.";
    		}
    	}
        return result;
    }
}
