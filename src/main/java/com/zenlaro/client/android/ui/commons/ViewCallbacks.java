/*
 * Three callbacks: onViewBound takes a View, while onRefresh2 and onClear take no arguments.
 */
package com.zenlaro.client.android.ui.commons;

import android.view.View;

public interface ViewCallbacks {

	void onViewBound(View view);
	void onRefresh2();
	void onClear();
	
}
