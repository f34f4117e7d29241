/*
 * Adds click, position selection and removal callbacks to the show and hide pair.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface ItemListener extends BaseListener
{
    void onClick();

    void onItemSelected(int position);

    void onItemRemoved();
}
