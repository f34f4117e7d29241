/*
 * Adds a single-index callback to the inherited show and hide callbacks.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface IndexListener extends BaseListener
{
    void onIndex(int index);
}
