// Stand-in for Calligraphy's CalligraphyContextWrapper: fonts are set by the app's own ViewStyler, so the context is kept.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;

public class CalligraphyContextWrapper {
    public static Context wrap(Context base) {
        return base;
    }
}
