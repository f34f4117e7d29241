/*
 * A single callback that receives a numeric event type and an argument array, which Ticker passes
 * as null.
 */
package com.bridelin.zenlaro.client.syncqos;

public interface EventListener {

    void onEvent(byte type, Object[] args);

}
