/*
 * Immutable holder for one connection message: a code, tag, priority, label, payload object, extra
 * arguments and a retained flag, all fixed at construction.
 */
package com.zenlaro.client.android.message;

public final class ConnectionMessage {
    public final int code;
    public final String tag;
    public final int priority;
    public final String label;
    public final Object payload;
    /**
     * The array is stored as passed, so later changes by the caller show through.
     */
    public final Object[] args;
    public final boolean retained;

    public ConnectionMessage(final int code, final String tag, final int priority, final String label,
                             final Object payload, final Object[] args, final boolean retained) {
        this.code = code;
        this.tag = tag;
        this.priority = priority;
        this.label = label;
        this.payload = payload;
        this.args = args;
        this.retained = retained;
    }
}
