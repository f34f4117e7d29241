/*
 * Declares one callback that receives a view and an untyped property value.
 */
package com.zenlaro.client.android.ui.commons;

import android.view.View;

public interface ValueCallback3 {

	void onValueBound(View self, Object propertyValue);
}
