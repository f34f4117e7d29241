/*
 * Background thread that waits until the page controller's asyncDepth is zero, then hands a
 * PageAttachRunnable to the client proxy host's runOnUiThread to show the choices.
 */
package com.zenlaro.client.android.screens;

import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.zenlaro.client.android.app.ClientProxy;

final class PageWaitThread extends Thread {
    final DocumentPageController owner;
    final StringChoices choices;

    PageWaitThread(DocumentPageController owner, StringChoices choices) {
        this.owner = owner;
        this.choices = choices;
    }

    @Override
    public final void run() {
        // Wait until the page is idle before delivering the event on the UI thread.
        while (this.owner.asyncDepth != 0) {
            // Checks every 100 ms; interrupts are ignored, so the thread ends only once the page
            // is idle.
            try {
                sleep(100);
            } catch (InterruptedException e) {
            }
        }
        ClientProxy.getInstance().host.runOnUiThread(new PageAttachRunnable(this));
    }
}
