/*
 * Exposes a record's encryption type, IV, stored HMAC and MAC computation.
 */
package com.bridelin.zenlaro.client.model;

public interface Encryptable {

   byte getEncryptionType();

   byte[] computeMac(byte[] hmacKey);

   byte[] getEncryptionIV();

   byte[] getEncryptionHMAC();
}
