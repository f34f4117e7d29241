/*
 * Adds a start callback and integer progress updates to the show and hide pair.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface PositionListener extends BaseListener
{
    void onStart();

    void onPosition(int progress);
}
