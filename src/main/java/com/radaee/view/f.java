/*
 * Timer task that posts an empty message 100 to its e's b handler on every run.
 */
package com.radaee.view;

import java.util.TimerTask;

final class f extends TimerTask {
    final e a;

    f(e worker) {
        this.a = worker;
    }

    @Override
    public final void run() {
        a.b.sendEmptyMessage(100);
    }
}
