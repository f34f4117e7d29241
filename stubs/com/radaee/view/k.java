// Stand-in for the PDF SDK's page point: page index a and page coordinates b, c in points.
package com.radaee.view;

public final class k {
    public int a;
    public float b;
    public float c;

    k(h view) {
    }
}
