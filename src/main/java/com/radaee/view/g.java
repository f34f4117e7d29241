/*
 * Handles messages on the looper it was built with, and reports back through the b handler of its
 * e. What 0 and 3 call c() or d() on the a_2 in obj and then post message 0 with that same object
 * to a.b. What 1 only calls a() on it. What 2 runs one search step over a b_2, walking pages in
 * the direction its j field gives, and then posts message 1. What 100, or a null message, quits
 * the looper.
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class g extends Handler {
    final e a;

    g(e worker, Looper looper) {
        super(looper);
        this.a = worker;
    }

    @Override
    public final void handleMessage(Message object) {
        // A null message is treated like a stop request and ends the looper.
        if (object == null) {
            getLooper().quit();
            return;
        }
        if (object.what == 0) {
            ((a_2) object.obj).c();
            a.b.sendMessage(a.b.obtainMessage(0, object.obj));
            // The object reference is dropped before the message is handed on, so the message no
            // longer holds it after dispatch.
            object.obj = null;
            super.handleMessage(object);
            return;
        }
        if (object.what == 1) {
            ((a_2) object.obj).a();
            object.obj = null;
            super.handleMessage(object);
            return;
        }
        if (object.what == 2) {
            b_2 searchTask = (b_2) object.obj;
            int pageCount = searchTask.h.b();
            boolean success;
            // Negative j walks backward. Each newly loaded page starts at its last result (e = f -
            // 1), and a page with no results is released before d moves to the previous page.
            // Example: d = 5, with pages 5 and 4 empty and page 3 holding two results, ends with d
            // = 3, e = 1 and f = 2.
            if (searchTask.j < 0) {
                while ((searchTask.g == null || searchTask.e < 0) && searchTask.d >= 0 && !searchTask.k) {
                    // A page is loaded through h.a(d) only when none is held. The object g.a(a, b,
                    // c) returns gives the count f, which is 0 when that call returns null.
                    if (searchTask.g == null) {
                        if (searchTask.d >= pageCount) {
                            searchTask.d = pageCount - 1;
                        }
                        searchTask.g = searchTask.h.a(searchTask.d);
                        searchTask.g.c();
                        searchTask.i = searchTask.g.a(searchTask.a, searchTask.b, searchTask.c);
                        if (searchTask.i == null) {
                            searchTask.f = 0;
                        } else {
                            searchTask.f = searchTask.i.a();
                        }
                        searchTask.e = searchTask.f - 1;
                    }
                    // A page entered with e already below 0 is released here without being
                    // searched again; d(int) in h leaves it that way after stepping past a page's
                    // first result.
                    if (searchTask.e < 0) {
                        if (searchTask.i != null) {
                            searchTask.i.b();
                            searchTask.i = null;
                        }
                        searchTask.g.a();
                        searchTask.g = null;
                        searchTask.f = 0;
                        searchTask.d--;
                    }
                }
                // Ending because k is set, or because d ran off the document, releases whatever
                // page is still held, so a failed step leaves g and i null.
                if (searchTask.k || searchTask.d < 0) {
                    if (searchTask.i != null) {
                        searchTask.i.b();
                        searchTask.i = null;
                    }
                    if (searchTask.g != null) {
                        searchTask.g.a();
                        searchTask.g = null;
                    }
                    success = false;
                } else {
                    success = true;
                }
            } else {
                // The forward walk mirrors the backward one: a new page starts at result 0, and an
                // exhausted page is released before d advances. It stops at a page with a result,
                // when d reaches pageCount, or when k is set.
                while ((searchTask.g == null || searchTask.e >= searchTask.f) && searchTask.d < pageCount && !searchTask.k) {
                    if (searchTask.g == null) {
                        if (searchTask.d < 0) {
                            searchTask.d = 0;
                        }
                        searchTask.g = searchTask.h.a(searchTask.d);
                        searchTask.g.c();
                        searchTask.i = searchTask.g.a(searchTask.a, searchTask.b, searchTask.c);
                        if (searchTask.i == null) {
                            searchTask.f = 0;
                        } else {
                            searchTask.f = searchTask.i.a();
                        }
                        searchTask.e = 0;
                    }
                    if (searchTask.e >= searchTask.f) {
                        if (searchTask.i != null) {
                            searchTask.i.b();
                            searchTask.i = null;
                        }
                        searchTask.g.a();
                        searchTask.g = null;
                        searchTask.f = 0;
                        searchTask.d++;
                    }
                }
                if (searchTask.k || searchTask.d >= pageCount) {
                    if (searchTask.i != null) {
                        searchTask.i.b();
                        searchTask.i = null;
                    }
                    if (searchTask.g != null) {
                        searchTask.g.a();
                        searchTask.g = null;
                    }
                    success = false;
                } else {
                    success = true;
                }
            }
            // arg1 of message 1 carries the outcome: 1 when a page with a result is loaded, 0
            // otherwise.
            searchTask.c();
            a.b.sendMessage(a.b.obtainMessage(1, success ? 1 : 0, 0));
            object.obj = null;
            super.handleMessage(object);
            return;
        }
        if (object.what == 3) {
            ((a_2) object.obj).d();
            a.b.sendMessage(a.b.obtainMessage(0, object.obj));
            object.obj = null;
            super.handleMessage(object);
            return;
        }
        if (object.what != 100) {
            return;
        }
        // message 100 stops the worker loop
        super.handleMessage(object);
        getLooper().quit();
    }
}
