/*
 * Declares an empty final class with no members, usable only as a type.
 */
package com.bridelin.zenlaro.client.test.suite;

public final class NullMarker {
}
