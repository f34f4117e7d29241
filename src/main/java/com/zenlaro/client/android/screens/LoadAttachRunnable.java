/*
 * Runnable posted by LoadWaitThread that shows the thread's string choices as a list through the
 * owner's screen context.
 */
package com.zenlaro.client.android.screens;

final class LoadAttachRunnable implements Runnable {
    final LoadWaitThread thread;

    LoadAttachRunnable(LoadWaitThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        this.thread.owner.screenContext.showList(this.thread.choices);
    }
}
