/*
 * Declares one finish operation, so callers can end something without knowing its type.
 */
package com.zenlaro.client.android.activities.listeners;

public interface Finishable {

    void finish();
}
