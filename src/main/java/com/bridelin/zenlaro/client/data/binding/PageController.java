/*
 * Extends three callback interfaces and adds no-argument commands plus setters taking ints, an int
 * pair or a string array; the contract fixes no call order and no range for any int, leaving both
 * to each implementation.
 */
package com.bridelin.zenlaro.client.data.binding;

import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;

public interface PageController extends Resettable, RefreshListener, BaseListener
{
	void show();

	void select(int index);

	void setIndexRange(int from, int to);

	void setItems(String[] items);

	void setIndex(int index);

	void setIndexValue(int index, int value);

	void setValue(int value);

	void setFlag(int flag);

	/**
	 * Takes a plain int rather than a boolean, so which values count as which state is left to
	 * implementations.
	 */
	void setEnabled(int modificationDisabled);

	void setVisible(int visibility);

	void setSelected(int selection);

	void hide();

	void reload();

	void clear();

	void close();
}
