/*
 * Runs on the viewer's Handler after a size change. Before the first draw it only passes the new
 * size to the renderer. Afterwards it either re-sizes the existing renderer or reopens the
 * document and sizes the new one. In both cases it stores the i() value of the entry for __CurPage
 * in __pendingPage, which the viewer's next draw passes to the renderer.
 */
package com.zenlaro.client.android.ui.pdf;

import com.radaee.view.c_2;

final class ViewerRedrawTask implements Runnable {
	final PDFViewer viewer;

	ViewerRedrawTask(PDFViewer pdfviewer) {
		viewer = pdfviewer;
	}

	@Override
	public final void run() {
		if (viewer.__render == null)
			return;
		if (!viewer.firstDrawDone)
			viewer.__render.a(viewer.__sw, viewer.__sh);
		else {
			c_2 page = viewer.__render.a(viewer.__CurPage);
			// New height is compared with old width: rotating from 800x1280 to 1280x800 gives __sh
			// 800 equal to __sw_old 800, so the document is reopened, while 800x1280 to 800x1200
			// keeps the renderer.
			if (viewer.__sh != viewer.__sw_old) {
				viewer.__render.a(viewer.__sw, viewer.__sh);
				viewer.invalidate();
				if( viewer.__render.h() != viewer.__render.g())
					viewer.__render.b(viewer.__render.h(), 0.0F, 0.0F);
				if (page != null) {
		
					viewer.__pendingPage = page.i();
					viewer.invalidate();
				}
			} else {
				viewer.openDocument();
				viewer.__render.a(viewer.__sw, viewer.__sh);
				viewer.invalidate();
				if (page != null) {
					
					viewer.__pendingPage = page.i();
					viewer.invalidate();
				}
			}
		}
	}
}
