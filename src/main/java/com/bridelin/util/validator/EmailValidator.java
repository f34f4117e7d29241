package com.bridelin.util.validator;

import java.util.regex.Pattern;

/**
 * The e-mail address syntax that InputValidator checks: the address splits at its last '@' into
 * user and domain, the user part is a dot-separated run of atoms or quoted strings, and a domain in
 * square brackets is an IP literal. allowLocal admits local host names, allowTld a bare top-level
 * domain.
 */
public final class EmailValidator {

    private static final String SPECIAL_CHARS = "\\p{Cntrl}\\(\\)<>@,;:'\\\\\\\"\\.\\[\\]";
    private static final String VALID_CHARS = "(\\\\.)|[^\\s" + SPECIAL_CHARS + "]";
    private static final String QUOTED_USER = "(\"(\\\\\"|[^\"])*\")";
    private static final String WORD = "((" + VALID_CHARS + "|')+|" + QUOTED_USER + ")";

    /** Group 1 is the user part, group 2 the domain. */
    public static final Pattern ADDRESS_PATTERN = Pattern.compile("^(.+)@(\\S+)$");
    public static final Pattern USER_PATTERN = Pattern.compile("^" + WORD + "(\\." + WORD + ")*$");
    /** Group 1 is the address inside the brackets. */
    public static final Pattern IP_DOMAIN_PATTERN = Pattern.compile("^\\[(.*)\\]$");

    private static final EmailValidator INSTANCE = new EmailValidator(false, false);

    public final boolean allowLocal;
    public final boolean allowTld;

    private EmailValidator(final boolean allowLocal, final boolean allowTld) {
        this.allowLocal = allowLocal;
        this.allowTld = allowTld;
    }

    public static EmailValidator getInstance() {
        return INSTANCE;
    }
}
