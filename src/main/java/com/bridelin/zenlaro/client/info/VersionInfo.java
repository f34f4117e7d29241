/*
 * Declares an enabled flag, a name, and three byte-sized version parts.
 */
package com.bridelin.zenlaro.client.info;

public interface VersionInfo {
    boolean isEnabled();

    byte getMajorVersion();

    byte getMinorVersion();

    byte getPatchVersion();

    String getName();
}
