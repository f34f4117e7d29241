/*
 * Declares a codec contract of string lookups by name, id or byte key index, an encrypt call
 * taking a key name and one byte, a store call, and listings of keys and the device id.
 */
package com.bridelin.zenlaro.client.codec2;

public interface ValueCodec {

    String getVersion();

    String getNameById(long id) throws Exception;

    String encrypt(String keyName, byte value) throws Exception;

    void store(String keyName) throws Exception;

    String decrypt(String keyName);

    String decryptWithKey(String encrypted, byte keyIndex) throws Exception;

    String[] getKeys();

    String getDeviceId();

    String readValue(String name);

    String resolve(String name) throws Exception;

}
