package com.bridelin.zenlaro.client.session;

import com.bridelin.zenlaro.client.cache.RecordCache;
import com.bridelin.zenlaro.client.context.store.AbstractStore;

/**
 * Declares session bookkeeping keyed by string id. It counts sessions, checks for one, and looks
 * one up as a store or its credentials as a record cache. It also removes one or clears all, and
 * stores a named attribute.
 */
public interface SessionManager {
    int getSessionCount();

    void storeAttribute(String name, String value);

    boolean hasSession(String id);

    AbstractStore getSession(String id);

    void clearSessions() throws Exception;

    RecordCache getCredentials(String id);

    void removeSession(String id);
}
