/*
 * Forwards scrolling, drawing, size changes and touches to a renderer of type o, and passes page
 * selection on to a PDFViewEventListener. Once close or finalize has released the renderer and set
 * it to null, every forwarding method does nothing and touches are reported as unhandled.
 */
package com.zenlaro.client.android.ui.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.view.l;
import com.radaee.view.o;
import com.radaee.view.p;

public class PDFThumbView extends View implements l, p {
	private PDFViewEventListener listener;
	public o renderer;

	public PDFThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		renderer = new o(context);
	}

	public void setPDFViewEventListener(PDFViewEventListener listener) {
		this.listener = listener;
	}

	@Override
	public final void a(int pageno) {
	}
	@Override
	public final boolean a(float x, float y) {
		return false;
	}
	@Override
	public final boolean b(float x, float y) {
		return false;
	}
	@Override
	public final void a() {}
	@Override
	public final void b() {}
	@Override
	public final void a(boolean async) {
		// postInvalidate may be called from any thread, while invalidate must run on the UI
		// thread, so async callers get the posted form.
		if (async)
			postInvalidate();
		else
			invalidate();
	}
	@Override
	public final void c(int pageno) {
		// Without a listener the selected page number is simply dropped.
		if (listener != null) {
			listener.onPageSelected(pageno);
		}
	}
	@Override
	public void computeScroll() {
		if( renderer != null)
			renderer.b();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if( renderer != null)
			renderer.a(canvas);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if( renderer != null)
			renderer.a(w, h);
	}
	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		if( renderer == null)
			return false;
		return renderer.a(motionevent);
	}
	public final void close() {
		// Nulling after release makes repeated close calls, and the later finalize, skip a second
		// release.
		if( renderer != null) {
			renderer.d();
			renderer = null;
		}
	}
	public final void selectPage(int i) {
		// Does nothing once close or finalize has set renderer to null.
		if( renderer != null)
			renderer.e(i);
	}
	@Override
	protected void finalize() throws Throwable {
		if( renderer != null) {
			renderer.d();
			renderer = null;
		}
		super.finalize();
	}
}
