package com.bridelin.zenlaro.client.error;

/**
 * Unchecked, so callers need not declare it. The cause is kept in its own field, not passed to the
 * superclass.
 */
public final class ZenlaroException extends RuntimeException
{
    //~ Protected Fields ---------------------------------------------------------------

    /**
     * The number of the ZenlaroException.
     */
    protected final short errorCode;

    /**
     * A lower level exception that is the root cause of this ZenlaroException.
     */
    protected Throwable cause;

    /**
     * The indication of the ZenlaroException's severity.
     */
    protected byte level;

    /**
     * An additional error code with precise information about the ZenlaroException.
     */
    protected Integer subCode;

    /**
     * A start time.
     */
    protected Long startTime;

    /**
     * An end time.
     */
    protected Long endTime;

    //~ Constructors -------------------------------------------------------------------

    /**
     * Creates a new <code>ZenlaroException</code> instance.
     */
    public ZenlaroException(final short code, final String message,
                           final Throwable t, final byte level, final Integer subCode,
                           final Long start, final Long end)
    {
        // Only the message goes to the superclass; getCause is overridden to return the field set
        // below.
        super(message);
        this.errorCode = code;
        this.cause = t;
        this.level = level;
        this.subCode = subCode;
        this.startTime = start;
        this.endTime = end;
    }

    public ZenlaroException(final short code, final Object content,
                           final Throwable t, final byte level, final Integer subCode)
    {
        this(code, String.valueOf(content), t, level, subCode, null, null);
    }

    public ZenlaroException(final short code, final long content,
                           final Throwable t, final byte level, final Integer subCode)
    {
        this(code, String.valueOf(content), t, level, subCode, null, null);
    }

    public ZenlaroException(final short code, final Object content,
                           final Throwable t, final byte level)
    {
        // Leaves subCode null, so getSubCode reports 0.
        this(code, String.valueOf(content), t, level, null);
    }

    public ZenlaroException(final short code, final boolean flag, final Throwable t)
    {
        // The boolean becomes the message text "true" or "false", at level 3.
        this(code, String.valueOf(flag), t, (byte) 3, null);
    }

    public ZenlaroException(final short code, final long content, final Throwable t)
    {
        this(code, String.valueOf(content), t, (byte) 3, null);
    }

    public ZenlaroException(final short code, final Object content, final Throwable t)
    {
        this(code, String.valueOf(content), t, (byte) 3);
    }

    public ZenlaroException(final long pos, final Throwable t)
    {
        // A bare position always uses code 502 and level 3; e.g. position 17 gives the message
        // "17".
        this((short) 502, String.valueOf(pos), t, (byte) 3);
    }

    public ZenlaroException(final short code, final String message,
                           final byte level, final Integer subcode)
    {
        this(code, message, null, level, subcode);
    }

    public ZenlaroException(final short code, final Object message, final Integer subcode)
    {
        this(code, message, null, (byte) 3, subcode);
    }

    public ZenlaroException(final short code, final String message, final byte level)
    {
        this(code, message, null, level);
    }

    public ZenlaroException(final short code, final long message)
    {
        // Leads to the long constructor with a null cause, so the level is 3.
        this(code, message, null);
    }

    public ZenlaroException(final short code, final String message)
    {
        // The null here is the cause, which selects the Object overload with level 3.
        this(code, message, null, (byte) 3);
    }

    public ZenlaroException(final short code, final Object message)
    {
        this(code, message, null, (byte) 3);
    }

    /**
     * A bare long always uses code 78.
     */
    public ZenlaroException(final long message)
    {
        this((short) 78, message, null);
    }

    //~ Methods ------------------------------------------------------------------------

    /**
     * Returns the error code that corresponds this Exception.
     */
    public final short getErrorCode()
    {
        return errorCode;
    }

    /**
     * Returns the indication of the ZenlaroException's severity.
     */
    public final byte getLevel()
    {
        return level;
    }

    /**
     * Returns the cause of this {@link ZenlaroException} or <code>null</code>.
     */
    @Override
    public final Throwable getCause()
    {
        return cause;
    }

    /**
     * Returns the sub code of this {@link ZenlaroException}.
     */
    public final int getSubCode()
    {
        // A missing subCode and an explicit 0 cannot be told apart.
        return subCode == null ? 0 : subCode;
    }

    /**
     * Returns the start time of this {@link ZenlaroException}.
     */
    public final long getStartTime()
    {
        // An absent start time reads as 0, like an absent end time.
        return startTime == null ? 0 : startTime;
    }

    /**
     * Returns the end time of this {@link ZenlaroException}.
     */
    public final long getEndTime()
    {
        return endTime == null ? 0 : endTime;
    }

    /**
     * Returns a String containing the message.
     *
     */
    @Override
    public final String toString()
    {
        // Message followed by the code in parentheses; position 17 with code 502 gives "17(502)".
        return getMessage() + "(" + errorCode + ")";
    }
}
