/*
 * Declares an empty public class with no fields or methods.
 */
package com.bridelin.zenlaro.client.placeholder;

public class Placeholder {
}
