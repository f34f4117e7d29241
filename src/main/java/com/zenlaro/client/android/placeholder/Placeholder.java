/*
 * Empty final class with no fields or methods.
 */
package com.zenlaro.client.android.placeholder;

public final class Placeholder {

}
