/*
 * Declares a store that can report its name and be cleared.
 */
package com.bridelin.zenlaro.client.context.store;

public interface NameStore {

    public void clear() throws Exception;

    public String getName() throws Exception;
}
