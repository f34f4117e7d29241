package com.bridelin.zenlaro.client.queue;

/**
 * Declares a string collection that takes single additions and returns everything held as an
 * array.
 */
public interface StringQueue {
    void add(String value);

    String[] getAll();
}
