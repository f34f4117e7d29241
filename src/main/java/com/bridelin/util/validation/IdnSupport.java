/*
 * Caches, once at class load, whether IDN.toASCII returns "a." unchanged.
 */
package com.bridelin.util.validation;

import java.net.IDN;

final class IdnSupport {
    static final boolean idnSupported = "a.".equals(IDN.toASCII("a."));
}
