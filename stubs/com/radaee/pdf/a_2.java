// Stand-in for the PDF SDK's link annotation: its rectangle (left, bottom, right, top in page points) URI and destination page.
package com.radaee.pdf;

public final class a_2 {
    private final float[] rect;
    private final String uri;
    private final int page;

    a_2(float[] rect, String uri, int page) {
        this.rect = rect;
        this.uri = uri;
        this.page = page;
    }

    /** The index of the page the link goes to, or -1. */
    public int getDestinationPage() {
        return page;
    }

    public float[] a() {
        return rect.clone();
    }

    public String c() {
        return uri;
    }
}
