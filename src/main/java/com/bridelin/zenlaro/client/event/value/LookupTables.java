/*
 * Holds two empty Hashtables that are created per instance and exposed as final public fields for
 * callers to fill.
 */
package com.bridelin.zenlaro.client.event.value;

import java.util.Hashtable;

/**
 * Holds two lookup tables.
 */
public final class LookupTables {

    public final Hashtable byName;
    public final Hashtable byId;

    public LookupTables() {
        byName = new Hashtable();
        byId = new Hashtable();
    }

}
