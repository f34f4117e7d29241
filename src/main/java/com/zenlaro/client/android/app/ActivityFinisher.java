/*
 * Closes one activity from three entry points: a dialog being cancelled, a dialog button being
 * clicked, or the object being run as a task. All three call finish() on the same stored activity.
 */
package com.zenlaro.client.android.app;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinisher implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable
{
	private final Activity activity;

	public ActivityFinisher(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		run();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		run();
	}

	@Override
	public final void run()
	{
		activity.finish();
	}
}
