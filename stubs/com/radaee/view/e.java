// Stand-in for the PDF SDK's render thread: renders and searches pages off the UI thread and polls for redraws.
package com.radaee.view;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

final class e extends Thread {
    /** The worker's handler. */
    Handler a;
    /** The UI thread's handler, for replies. */
    final Handler b;
    private Timer timer;

    e(Handler replies) {
        this.b = replies;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            a = new g(this, Looper.myLooper());
            notifyAll();
        }
        Looper.loop();
    }

    @Override
    public synchronized void start() {
        super.start();
        while (a == null) {
            try {
                wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        timer = new Timer(true);
        timer.schedule(new f(this), 100, 100);
    }

    /** Stops polling and the worker. */
    public void destroy() {
        timer.cancel();
        a.sendEmptyMessage(100);
        try {
            join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Asks for the page to be rendered at its current scale. */
    void a(c_2 page) {
        if (page.a != null && page.a.scale == page.l) {
            return;
        }
        c(page);
        page.a = new a_2(page.b, page.c, page.l);
        a.sendMessage(a.obtainMessage(0, page.a));
    }

    /** Cancels the page's rendering and releases it. */
    void c(c_2 page) {
        if (page.a != null) {
            page.a.cancelled = true;
            a.sendMessage(a.obtainMessage(1, page.a));
            page.a = null;
        }
    }
}
