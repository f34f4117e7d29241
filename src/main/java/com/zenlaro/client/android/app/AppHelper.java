/*
 * An empty final class with no fields, methods or behavior.
 */
package com.zenlaro.client.android.app;

public final class AppHelper {}
