/*
 * A TimerTask that, on each run, sends a Message carrying a fixed what code to a Handler. This
 * moves the timer thread's tick onto the Handler's thread.
 */
package com.zenlaro.client.android.util.timer;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public final class MessageTimerTask extends TimerTask {

    private final Handler handler;
    private final int what;

    public MessageTimerTask(final Handler handler, final int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public final void run() {
        // Message.obtain takes the message from the shared pool, and sendToTarget delivers it to
        // handler.
        Message message = Message.obtain(handler, what);
        message.sendToTarget();
    }

}
