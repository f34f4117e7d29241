/*
 * Callback contract with two argument-less outcomes, a confirmation and a cancellation.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface ActionListener
{
    void onConfirm();

    void onCancel3();
}
