/*
 * Show and hide callbacks that several listener interfaces in this package extend.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface BaseListener
{
    public void onShow();

    public void onHide();
}
