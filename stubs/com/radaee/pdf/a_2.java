// Stand-in for the PDF SDK's link annotation: its rectangle (left, bottom, right, top in page points) and URI.
package com.radaee.pdf;

public final class a_2 {
    private final float[] rect;
    private final String uri;

    a_2(float[] rect, String uri) {
        this.rect = rect;
        this.uri = uri;
    }

    public float[] a() {
        return rect.clone();
    }

    public String c() {
        return uri;
    }
}
