// Stand-in for the PDF SDK's gesture handler of a page view.
package com.radaee.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class j extends GestureDetector.SimpleOnGestureListener {
    private final h view;

    j(h view) {
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return view.a(0.0f, velocityX, velocityY);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return view.t != null && view.t.a(e.getX(), e.getY());
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        view.a(e.getX(), e.getY());
        if (view.t != null && !view.t.b(e.getX(), e.getY())) {
            view.t.a();
        }
        return true;
    }
}
