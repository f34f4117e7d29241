/*
 * Runs each task passed to onEvent on its own newly started thread, wrapped in a TaskRunnable.
 */
package com.zenlaro.client.android.app;

import com.bridelin.zenlaro.client.event.Callback;
import com.bridelin.zenlaro.client.event.Task;

public final class BackgroundRunner implements Callback
{
	@Override
	public final void onEvent(Task task)
	{
		new Thread(new TaskRunnable(this, task)).start();
	}
}
