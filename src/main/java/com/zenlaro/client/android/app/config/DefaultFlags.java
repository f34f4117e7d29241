/*
 * Holds one shared constant: a boxed Boolean false named DISABLED.
 */
package com.zenlaro.client.android.app.config;

public final class DefaultFlags {
    public static final Boolean DISABLED = false;
}
