/*
 * Shows a Document through the __render object, to which it delegates drawing, scrolling and
 * touches, and reports page, scroll, selection and touch events to an optional
 * PDFViewEventListener. openDocument needs __doc set first and builds a fresh renderer over it,
 * while close drops the renderer, the document and all selection state. b(float, float) switches
 * between normal and selection state and stores the selected text's on-screen rectangle, which
 * onDraw outlines. Size changes schedule a ViewerRedrawTask on a Handler, and the draw after the
 * first passes any __pendingPage to the renderer.
 */
package com.zenlaro.client.android.ui.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.view.c_2;
import com.radaee.view.h;
import com.radaee.view.k;
import com.radaee.view.l;
import com.radaee.view.m;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;

public class PDFViewer extends View implements l {
    private static final String TAG = PDFViewer.class.getSimpleName();
    public int __state;//0:normal; 100:select text
    public h __render;
    public Document __doc;
    public PDFViewEventListener listener;
    /**
     * Set by a(int) and read by a() and by ViewerRedrawTask to find the page to restore after a
     * resize.
     */
    int __CurPage;

    //when doc is loaded , scroll to the page
    public int __pendingPage;
    /**
     * ViewerRedrawTask reads this to choose between first sizing and a later relayout.
     */
    boolean firstDrawDone;//if first draw has been performed
    public com.radaee.pdf.a_2 __selection;//current text selection
    private k __sel_start;//used for text selection
    public c_2 __sel_page;//selected page
    /**
     * Nothing in this class clears it after onConfigurationChanged sets it, so every later size
     * change waits the longer delay.
     */
    public boolean __changed;//for orientation changed
    int __sw;//current view size
    int __sh;
    int __sw_old;//old view size
    private Handler _hand;
    private Runnable _runner;
    public int __dmode;// display mode passed to the renderer
    private float[] __corners_buffer = null; // X0Y0X1Y1 of selected text this is used to display selected rect.

    public PDFViewer(Context context) {
        super(context);
        __state = 0;
        __render = null;
        __doc = null;
        __CurPage = 0;
        __pendingPage = -1;
        firstDrawDone = false;
        __selection = null;
        __sel_start = null;
        __sel_page = null;
        __changed = false;
        __sw = 0;
        __sh = 0;
        __sw_old = 0;
        _hand = new Handler();
        // The same runnable is reused so onSizeChanged can remove a pending run before posting
        // again.
        _runner = new ViewerRedrawTask(this);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    public PDFViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        __state = 0;
        __render = null;
        __doc = null;
        __CurPage = 0;
        __pendingPage = -1;
        firstDrawDone = false;
        __selection = null;
        __sel_start = null;
        __sel_page = null;
        __changed = false;
        __sw = 0;
        __sh = 0;
        __sw_old = 0;
        _hand = new Handler();
        _runner = new ViewerRedrawTask(this);
    }

    public void setPDFViewEventListener(PDFViewEventListener listener) {
        this.listener = listener;
    }

    public final void openDocument() {
        if (__render != null) {
            __render.d();
            __render = null;
        }
        m cvdual = new m(getContext());
        // __doc must be non-null here or this line throws; the all-false array sized by __doc.b is
        // passed as both arguments to the new renderer.
        boolean ams[] = new boolean[__doc.b];
        for (int i = 0; i < ams.length; i++)
            ams[i] = false;
        cvdual.a(ams, ams);
        __render = cvdual;
        // The view passes itself as the l callback together with __dmode, so __dmode must be set
        // before openDocument for it to apply.
        __render.a(__doc, 10, __dmode, this);
        __state = 0;
    }

    public final void close() {
        // The selection is cleared while the renderer it resets still exists.
        if (__state == 100)
            clearSelection();
        if (__render != null) {
            __render.d();
            __render = null;
        }
        if (__doc != null) {
            __doc = null;
        }
        __selection = null;
        __sel_start = null;
        __sel_page = null;
        __corners_buffer = null;
    }

    /**
     * Stores the current page and notifies the listener.
     */
    @Override
    public final void a(int pageno) {
        __CurPage = pageno;
        if (listener != null) {
            listener.onPageScrolled(pageno);
        }
    }

    @Override
    public final boolean a(float x, float y) {
        // Declines in selection state or without a renderer; otherwise it passes g() plus
        // Global.zoomStep and the touch point to __render.b and consumes the event.
        if (__state != 0 || __render == null) {
            return false;
        } else {
            __render.b(__render.g() + Global.zoomStep, x, y);
            return true;
        }
    }

    @Override
    public final boolean b(float x, float y) {
        if (__render == null)
            return false;
        if (__state != 0 && __state != 100)
            return false;
        if (listener != null) {
            listener.onTouchStarted();
        }
        // The touch point is truncated to int; the returned object's a field picks the page, and
        // its b and c fields are used to look up text on it.
        __sel_start = __render.c((int) x, (int) y);
        __sel_page = __render.a(__sel_start.a);
        Page page = __sel_page.h();
        if (page == null)
            __selection = null;
        else
            __selection = page.a(__sel_start.b, __sel_start.c);
        // No text at the point ends selection: state returns to 0, and the listener hears
        // onSelectionChanged(null) only if a selection was active before.
        if (__selection == null) {
            __sel_page = null;
            __sel_start = null;
            __corners_buffer = null;
            __render.c(0);
            if (listener != null) {
                if (__state == 100)
                    listener.onSelectionChanged(null);
            }
            __state = 0;
        } else {
            __corners_buffer = __selection.a();
            int x0 = __sel_page.c(__render.k());
            int y0 = __sel_page.d(__render.l());
            // The original top is saved because index 1 is overwritten before index 3 needs it.
            float top = __corners_buffer[1];
            __corners_buffer[0] = x0 + __sel_page.a(__corners_buffer[0]);
            // The y values swap while mapping: corners [x1, y1, x2, y2] become [x0 + a(x1), y0 +
            // b(y2), x0 + a(x2), y0 + b(y1)].
            __corners_buffer[1] = y0 + __sel_page.b(__corners_buffer[3]);
            __corners_buffer[2] = x0 + __sel_page.a(__corners_buffer[2]);
            __corners_buffer[3] = y0 + __sel_page.b(top);
            __render.c(3);
            __state = 100;
            if (listener != null) {
                listener.onSelectionChanged(__selection);
            }
            invalidate();
        }
        return true;
    }

    public final void clearSelection() {
        // Outside selection state nothing happens, so listeners only hear of a clear when one was
        // active.
        if (__state != 100)
            return;
        __sel_page = null;
        __sel_start = null;
        __selection = null;
        __render.c(0);
        invalidate();
        __state = 0;
        if (listener != null) {
            listener.onSelectionChanged(null);
        }
    }

    @Override
    public final void a() {
        if (listener != null) {
            listener.onPageChanged(__CurPage);
        }
    }

    @Override
    public final void b() {
        if (listener != null)
            __render.i();
    }

    public final int getPageWidth(int page) {
        // Reads __render directly, so it must not be called before openDocument or after close.
        return __render.d(page);
    }

    @Override
    public final void a(boolean async) {
        if (async)
            postInvalidate();
        else
            invalidate();
    }

    @Override
    public void computeScroll() {
        if (__render != null)
            __render.b();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (__render != null) {
            __render.a(canvas);
            // The outline is drawn after the page so it sits on top; it relies on
            // __corners_buffer, which b(float, float) sets whenever it enters state 100.
            if (__state == 100) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0f);
                paint.setARGB(128, 0, 0, 0);
                canvas.drawRect(__corners_buffer[0],
                        __corners_buffer[1], __corners_buffer[2], __corners_buffer[3], paint);
            }
            //check if go to some page.
            if (!firstDrawDone)
                firstDrawDone = true;
            else if (__pendingPage >= 0) {
                // The first draw only sets firstDrawDone, so a page requested earlier waits for
                // the second draw; clearing __pendingPage before the call applies each request
                // once.
                int pageno = new Integer(__pendingPage);
                __pendingPage = -1;
                __render.b(pageno);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        __sw = w;
        __sh = h;
        __sw_old = oldw;
        //when there is a new size, new layout needed.
        int times = 200;
        // Removing the pending run before posting collapses a burst of size changes into one
        // redraw, 200 ms after the last, or 500 ms once a configuration change has been seen.
        if (__changed)
            times = 500;
        _hand.removeCallbacks(_runner);
        _hand.postDelayed(_runner, times);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        __changed = true;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (__render == null)//close() called...
            return false;
        return __render.a(motionevent);
    }

    public Document getDocument() {
        return __doc;
    }


}
