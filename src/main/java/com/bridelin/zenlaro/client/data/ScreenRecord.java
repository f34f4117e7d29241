/*
 * Extends InfoRecord so a screen record also hands out its MoveletMELRunner and SyncManager.
 */
package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.sync.SyncManager;

/** Screen interface to record interface. */
public interface ScreenRecord extends InfoRecord {
    /**
     * Declared without modifiers, still implicitly public and abstract like every interface
     * method.
     */
    MoveletMELRunner getRunner();

    SyncManager getSyncManager();
}
