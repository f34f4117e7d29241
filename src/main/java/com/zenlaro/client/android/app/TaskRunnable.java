/*
 * Runnable that calls run on the held task, letting BackgroundRunner hand each task to a new
 * thread.
 */
package com.zenlaro.client.android.app;

import com.bridelin.zenlaro.client.event.Task;

final class TaskRunnable implements Runnable
{
	final BackgroundRunner outer;
	final Task task;

	TaskRunnable(BackgroundRunner outer, Task task)
	{
		this.outer = outer;
		this.task = task;
	}

	@Override
	public final void run()
	{
		task.run();
	}
}
