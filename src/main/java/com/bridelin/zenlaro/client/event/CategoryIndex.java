/*
 * Records a listener's category index array and exposes the resulting listener map.
 */
package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.context.config.Listener;

import java.util.Hashtable;

public interface CategoryIndex {
	public void putCategoryIndices(Listener listener, int[] indices);

	public Hashtable getCategoryMap();
}
