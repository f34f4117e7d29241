package com.bridelin.util.validation;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexValidator implements Serializable {

    final Pattern[] patterns;

    /**
     * Construct an instance from regular expressions.
     * @param regex The regular expression.
     */
    public RegexValidator(String regex) {
        // The byte only selects the private overload.
        this(regex, (byte)0);
    }

    /**
     * Construct an instance from regular expressions.
     * @param regex The regular expressions.
     */
    private RegexValidator(String regex, byte dummy) {
        this(new String[]{regex});
    }
    
    /**
     * Construct an instance from an array of regular expressions.
     *
     * @param regexs The array of regular expressions.
     */
    private RegexValidator(String[] regexs) {
        // Always exactly one pattern, so the loop runs once. A null or empty expression throws
        // IllegalArgumentException; bad syntax throws PatternSyntaxException from Pattern.compile.
        patterns = new Pattern[1];
            for (int i = 0; i <= 0; i++) {
                if (regexs[i] == null || regexs[i].length() == 0) {
                    throw new IllegalArgumentException("Regular expression[" + i + "] is missing");
                }
                patterns[i] = Pattern.compile(regexs[i], 0);
            }
    }

    /**
     * Check whether the value validates against the regular expressions specified
     * at construction. If so return the matching groups, otherwise return
     * <code>null</code>. 
     * 
     * @param value The value to validate.
     * @return String array of the groups matched if valid or <code>null</code> if invalid.
     */
    public final String[] match(String value) {
    	String[] result = null;
    	if (value != null) {
    		for (int i = 0; i < patterns.length; i++) {
    			Matcher matcher = patterns[i].matcher(value);
    			// matches() needs the whole value to match. Only capture groups 1..n are returned,
    			// so a pattern without groups yields an empty array rather than null. An unmatched
    			// optional group gives a null entry.
    			if (matcher.matches()) {
    				int count = matcher.groupCount();
    				String[] groups = new String[count];
    				for (int j = 0; j < count; j++) {
    					groups[j] = matcher.group(j + 1);
    				}
    				result = groups;
    				break;
    			}
    		}

    	}
        return result;
    }

    /**
     * Provide a String representation of this validator.
     * @return A String representation of this validator
     */
    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("RegexValidator{");
        for (int i = 0; i < patterns.length; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(patterns[i].pattern());
        }
        buffer.append("}");
        return buffer.toString();
    }

}
