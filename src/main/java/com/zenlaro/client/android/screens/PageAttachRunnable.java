/*
 * Runnable that PageWaitThread runs on the UI thread: it first calls the controller's access$2400
 * and then shows the thread's choices as a list.
 */
package com.zenlaro.client.android.screens;

final class PageAttachRunnable implements Runnable {
    final PageWaitThread thread;

    PageAttachRunnable(PageWaitThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        DocumentPageController.access$2400(this.thread.owner);
        this.thread.owner.screenContext.showList(this.thread.choices);
    }
}
