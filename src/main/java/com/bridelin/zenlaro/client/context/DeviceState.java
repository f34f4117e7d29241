package com.bridelin.zenlaro.client.context;

/**
 * The device state byte sent in the sync request header.
 */
public interface DeviceState {
    int getCode();
}
