package com.bridelin.zenlaro.client.license;

/**
 * Describes the device and system the client runs on, and lists the libraries it ships with
 * their licences.
 */
public interface LicenseRegistry {
    String getLanguage();

    String getArchitecture();

    String getOsName();

    String getOsVersion();

    String getBuild();

    String getSerial();

    String getModel();

    String getImei();

    String getAndroidId();

    License[] getLibraries();

    int getDeviceHash();

    String getManufacturer();
}
