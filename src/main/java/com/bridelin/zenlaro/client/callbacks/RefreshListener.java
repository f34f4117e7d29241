/*
 * Two argument-less callbacks, a refresh notification and a completion notification.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface RefreshListener
{
    void onRefresh();

    void onComplete();
}
