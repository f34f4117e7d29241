/*
 * Declares a progress and work-queue contract: callers hand it items, most with a handler or
 * completable to be notified, set a priority written as an int but read back as a byte, and can
 * pause, resume or cancel the work. StartupDelegate reports its startup stages through setProgress
 * as percentages from 10 to 100.
 */
package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.b.c.listing.MenuEntry;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.ErrorInfo;
import com.bridelin.zenlaro.client.view.Paint2;

public interface Controller {
	public void flush();

	public void setProgress(int progress);

	public void addRequest(int index, int destination,
			Element record, EventHandler handler);

	public void addEvent(MenuEntry action);

	public void addTransfer(ErrorInfo error,
			EventHandler handler);

	public void addView(ScreenProvider callable,
			Completable handler);

	public void addParam(String configKey, Color2 color);

	public void addRecord(String style, String id, String path, Color2 bgColor, Color2 fgColor, Paint2 paint);

	public Data getState();

	public void setPriority(int priority);

	public byte getPriority();
	
	public void pause();
	
	public void resume();
	
	public void cancel();
	
}
