// Stand-in for Cordova's SystemWebView: the platform WebView, remembering its last vertical scroll position.
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebView;

public class SystemWebView extends WebView {
    private int scrollPosition;

    public SystemWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollPosition = t;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }
}
