package com.zenlaro.client.android.permission;

import android.app.Activity;
import android.os.Looper;

public final class BlockingPermissionCallback implements PermissionCallback {

    /**
     * Volatile so the polling thread sees the writes made by whichever thread runs the callback
     * methods.
     */
    private volatile boolean done = false;
    private volatile boolean granted = false;

    /**
     * Instances exist only inside requestAndWait.
     */
    private BlockingPermissionCallback() {}

    @Override
    public final void onGranted() {
        granted = true;
        this.done = true;
    }

    @Override
    public final void onDenied() {
        granted = false;
        this.done = true;
    }

    /**
     * Blocks the calling thread until either callback method has run, checking every 50 ms.
     * Interrupts are swallowed and the wait goes on. On the main thread, which delivers the
     * answer, it does not wait: a request still unanswered there returns false.
     */
    public static boolean requestAndWait(String[] permissions, Activity activity) {
        BlockingPermissionCallback c = new BlockingPermissionCallback();
        PermissionRequester.requestPermissions(permissions, activity, c);
        // done is set after granted in both callbacks, so granted is final once done reads true.
        while(!c.done && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(50);
            } catch ( InterruptedException e) {}
        }
        return c.granted;
    }

}
