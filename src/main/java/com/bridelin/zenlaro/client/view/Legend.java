package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteValue;
import com.bridelin.zenlaro.client.form.items.FormItem;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * An Element with byte access, a count, a marker colour and indexed form items.
 */
public interface Legend extends com.bridelin.zenlaro.client.event2.Element, ByteAccessor, ByteValue {



	int getCount();

	Color2 getMarkerColor();

	FormItem getItem(final int index);

}
