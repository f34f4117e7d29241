package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteValue;
import com.bridelin.zenlaro.client.form.items.FormItem;
import com.bridelin.zenlaro.client.model2.Color2;

/**
 * An Element with byte access, an item count, the items' style and indexed form items.
 */
public interface Legend extends com.bridelin.zenlaro.client.event2.Element, ByteAccessor, ByteValue {



	int getItemCount();

	Color2 getItemFormatter();

	FormItem getItem(final int index);

}
