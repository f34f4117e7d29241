/*
 * Callback through which a dialog hands back the form item confirmed by OK.
 */
package com.zenlaro.client.android.ui.dialog;

import com.bridelin.zenlaro.client.form.items.FormItem;

public interface ResultListener {

    void onResult(FormItem aResult);

}
