package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.core.run.Runner;
import com.bridelin.zenlaro.client.sync.SyncManager;

/** Screen interface to record interface. */
public interface ScreenRecord extends InfoRecord {
    /**
     * Returns the runner; getSyncManager below returns the sync manager.
     */
    Runner getRunner();

    SyncManager getSyncManager();
}
