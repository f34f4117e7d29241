/*
 * Stores the result code delivered to this ResultReceiver so that a caller can poll for it, for up
 * to about 200 ms.
 */
package com.zenlaro.client.android.ui.util;

import android.os.Bundle;
import android.os.ResultReceiver;

public class IMMResult extends ResultReceiver {
    public int resultCode = -1;

    public IMMResult() {
        super(null);
    }

    @Override
    public void onReceiveResult(int r, Bundle data) {
        resultCode = r;
    }

    public final int awaitResult() {
        int waitInterval = 100;
        int waitTime = 0;
        try {
            // The loop sleeps at most twice, 100 ms each. An interrupt ends the wait early. Either
            // way, -1 is returned if no result has arrived yet.
            while (resultCode == -1 && waitTime < 200) {
                Thread.sleep(waitInterval);
                waitTime += waitInterval;
            }
        } catch (InterruptedException e) {
            // ignore
        }
        return resultCode;
    }
}
