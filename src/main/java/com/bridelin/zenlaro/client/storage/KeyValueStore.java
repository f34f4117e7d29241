package com.bridelin.zenlaro.client.storage;

/**
 * Declares a store of plain values and separate secrets by key, with getters for account name,
 * password, device id and server URL. Only the device id and server URL getters declare no
 * exceptions.
 */
public interface KeyValueStore {
    String getAccountName() throws Exception;

    void putValue(String key, String value) throws Exception;

    boolean hasValue(String key) throws Exception;

    String getPassword() throws Exception;

    void putSecret(String key, String secret) throws Exception;

    boolean hasSecret(String key) throws Exception;

    String getDeviceId();

    String getValue(String key) throws Exception;

    String getServerUrl();
}
