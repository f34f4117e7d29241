package com.bridelin.zenlaro.client.stats;

import java.util.Hashtable;

/**
 * Declares counter and summary access as Hashtables, plus a check over a from/to range and kind.
 */
public interface CounterSnapshot {
    Hashtable getCounters();

    boolean checkCounter(long from, int kind, long to);

    Hashtable getSummary();
}
