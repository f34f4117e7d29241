package com.bridelin.zenlaro.client.manager;

import java.util.Hashtable;

/**
 * Holds a single table of values.
 */
public final class ParamTable {

    /**
     * A raw java.util.Hashtable: access is synchronized, and null keys or values throw
     * NullPointerException.
     */
    public final Hashtable cache = new Hashtable();

}
