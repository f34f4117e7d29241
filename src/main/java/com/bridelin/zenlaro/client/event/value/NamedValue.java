package com.bridelin.zenlaro.client.event.value;

/**
 * A named value with a flag.
 */
public final class NamedValue {

    /**
     * Only this flag can change after construction. The key and value are fixed for the object's
     * life.
     */
    public boolean dirty = false;
    public final String key;
    public final Object value;

    public NamedValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

}
