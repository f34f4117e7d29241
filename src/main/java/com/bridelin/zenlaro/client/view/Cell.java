package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteValue;
import com.bridelin.zenlaro.client.data.view.NamedRecord;
import com.bridelin.zenlaro.client.data.view.NamedValue;

/**
 * Adds the item count (span) and the link kind per index to Element, on top of byte and named-value access.
 */
public interface Cell extends com.bridelin.zenlaro.client.event2.Element, ByteAccessor, ByteValue, NamedRecord, NamedValue {

	public boolean isEventLink(final int index);

	public int getSpan();

	public boolean isUrlLink(final int index);
}
