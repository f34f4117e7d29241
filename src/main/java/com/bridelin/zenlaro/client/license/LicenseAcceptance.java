package com.bridelin.zenlaro.client.license;

/**
 * Declares two flags: whether a license was accepted and whether acceptance is required.
 */
public interface LicenseAcceptance {
    boolean isAccepted();

    boolean isRequired();
}
