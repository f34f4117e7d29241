// Stand-in for the PDF SDK's thumbnail listener: a page was picked.
package com.radaee.view;

public interface p {
    void c(int pageno);
}
