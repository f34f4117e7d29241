/*
 * Handles h's messages on its own thread. 100 runs h.a() when the scroller is idle, pages exist
 * and no pinch is active. 0 calls t.a(false). 1 with arg1 1 scrolls to the result through h.j().
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Message;

final class i extends Handler {
    final h a;

    i(h view) {
        this.a = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 100) {
            if (this.a.c.isFinished() && this.a.p != null && this.a.r != 2) {
                this.a.a();
            }
        } else if (msg.what == 0) {
            if (this.a.t != null) {
                this.a.t.a(false);
            }
        } else if (msg.what == 1) {
            if (msg.arg1 == 1) {
                this.a.j();
            }
        }
        super.handleMessage(msg);
    }
}
