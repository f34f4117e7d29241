/*
 * Base activity that wraps its context with Calligraphy before the context is attached. It also
 * passes permission-request results on to an optional handler after the framework has handled
 * them.
 */
package com.zenlaro.client.android.app;

import android.app.Activity;
import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends Activity {
    public android.support.v4.app.c_2 permissionHandler;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The handler is optional, so when it is unset the results go only to the superclass.
        if (permissionHandler != null)
            permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
