package com.bridelin.zenlaro.client.event.value;

/**
 * Listener notified with named values and with boolean values.
 */
public interface Listener {
    /**
     * Receives named values. onToggle carries a bare boolean with no name.
     */
    void onEvent(NamedValue event);

    void onToggle(boolean value);
}
