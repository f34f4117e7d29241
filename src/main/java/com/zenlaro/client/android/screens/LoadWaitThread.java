/*
 * Background thread that waits for the owner table to become idle, then posts a LoadAttachRunnable
 * to the owner so the choices list is shown from its queue.
 */
package com.zenlaro.client.android.screens;

import com.bridelin.zenlaro.client.form.events.StringChoices;

final class LoadWaitThread extends Thread {
    final TableScreenView owner;
    final StringChoices choices;

    LoadWaitThread(TableScreenView owner, StringChoices choices) {
        this.owner = owner;
        this.choices = choices;
    }

    @Override
    public final void run() {
        // Wait until the table has stopped scrolling before delivering the event.
        while (this.owner.asyncDepth != 0) {
            // Polls every 100 ms; an interrupt is swallowed and polling continues, so the thread
            // ends only once asyncDepth is 0.
            try {
                sleep(100);
            } catch (InterruptedException e) {
            }
        }
        this.owner.post(new LoadAttachRunnable(this));
    }
}
