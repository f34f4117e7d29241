/*
 * Extends the show and hide callbacks with a layout-changed notification.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface ActivityListener extends BaseListener
{
    void onLayoutChanged();
}
