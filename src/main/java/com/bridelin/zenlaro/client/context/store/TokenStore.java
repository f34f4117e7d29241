/*
 * Declares a store that yields a token string, copies its assets to a path, and clears.
 */
package com.bridelin.zenlaro.client.context.store;

public interface TokenStore {

    public String getToken() throws Exception;

    public void copyAssets(String dstPath) throws Exception;

    public void clear() throws Exception;
}
