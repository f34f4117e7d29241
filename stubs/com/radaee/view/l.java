// Stand-in for the PDF SDK's view listener: page change, taps, redraw requests.
package com.radaee.view;

public interface l {
    /** The current page is now pageno. */
    void a(int pageno);

    /** Double tap at (x, y). */
    boolean a(float x, float y);

    /** Single tap at (x, y). */
    boolean b(float x, float y);

    /** A single tap that nothing took. */
    void a();

    /** A text range was marked. */
    void b();

    /** Redraw, from any thread when async. */
    void a(boolean async);
}
