/*
 * Declares callbacks for an action, optionally named by a string, and for cancelling it.
 */
package com.zenlaro.client.android.activities.listeners;

public interface ActionListener {
    public void onAction();

    public void onAction(String action);

    public void onCancel();
}
