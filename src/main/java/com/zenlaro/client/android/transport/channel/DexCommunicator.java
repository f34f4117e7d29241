/*
 * Starts the send, receive and read operations as background tasks and cancels them; only one
 * operation runs at a time. Each of the three entry points checks the busy flag, sets it, parses
 * the external event id from the params, builds a task with the stored init params and executes it
 * with the call's params. The call returns as soon as the task has started, and the task's own
 * outcome is delivered later. init must run before any operation, because the read and receive
 * tasks take the communication id DXS01 from initParams. finish and flush cancel the current task
 * through performWork.
 */
package com.zenlaro.client.android.transport.channel;

import android.content.Context;
import android.os.AsyncTask;

import com.bridelin.zenlaro.client.edi.DriverCallback;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.dex.task.DexHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public final class DexCommunicator extends DexHandler implements DriverCallback {

	// Init params, passed on to every task.
	private Hashtable initParams;

	public DexCommunicator(Context context) {
		super(context);
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public Hashtable sendDex(Hashtable params) {
		logInfo("sendDEX");
		Hashtable ret = new Hashtable();
		// A call made while an operation is still running gets result -1 and starts no task.
		if (busy){
			ret.put("result", "-1");
			ret.put("error", "Operation in process");
			return ret;
		}
		busy=true;
		String step = "connect";
		try {
			// Check if params are invalid
			if (!parseExternalEventId(params, ret)) {
				// No task was started, so the flag is released here, or every later call would be
				// refused.
				busy=false;
				return ret;
			}

			// Invoke AsyncTask to launch communication with Serial Port
			currentTask = new DexSendTask(this,context,externalEventId,initParams);
			// execute returns at once and doInBackground runs off the calling thread, so the
			// success result below only means the task was started.
			currentTask.execute(new Hashtable[]{params});
		} catch (Throwable e) {
			logInfo("error occured: " + e.getMessage());
			busy=false;
			return buildErrorResult("serialize_dex", e, ret, null);
		}
		setSuccessResult(ret);
		return ret;
	}

	@Override
	public Hashtable receiveDex(Hashtable params) {
		logInfo("receiveDEX");
		Hashtable ret = new Hashtable();
		if (busy){
			ret.put("result", "-1");
			ret.put("error", "Operation in process");
			return ret;
		}
		busy=true;
		// Check if params are invalid
		if (!parseExternalEventId(params, ret)) {
			busy=false;
			return ret;
		}

		currentTask = new DexReceiveTask(this,context,externalEventId,initParams);

		currentTask.execute(new Hashtable[]{params});
		setSuccessResult(ret);

		return ret;
	}

	@Override
	public Hashtable readDex(Hashtable params) {
		logInfo("readDEX");
		Hashtable ret = new Hashtable();
		if (busy){
			ret.put("result", "-1");
			ret.put("error", "Operation in process");
			return ret;
		}
		busy=true;
		// Check if params are invalid
		if (!parseExternalEventId(params, ret)) {
			busy=false;
			return ret;
		}
		currentTask = new DexReadTask(this,context,externalEventId,initParams);
		currentTask.execute(new Hashtable[]{params});
		setSuccessResult(ret);
		return ret;
	}

	/**
	 * Cancel current sending or receiving process
	 */
	@Override
	public Hashtable finish() {
		logInfo("closeCommunication");
		// The event sink is cleared before the task is canceled.
		eventSink = null;
		if (currentTask != null) {
			// performWork runs only for a task that has not finished, since a finished task has
			// already reported its result.
			if (currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.performWork();
			}
			currentTask = null;
		}
		return new Hashtable<>();
	}

	/**
	 * Cancel current sending or receiving process
	 */
	@Override
	public void flush() {
		logInfo("cancelOperation");
		if (currentTask != null) {
			// Unlike finish, this neither checks the task status nor clears currentTask.
			currentTask.performWork();
		}
	}

	/**
	 * Initialization method
	 * 
	 */
	@Override
	public void init(Hashtable param) {
		// The params are stored before they are checked, so a call that throws still replaces the
		// previous init params.
		this.initParams = param;
		// The value is cast to String, so a value of any other type throws ClassCastException
		// rather than IllegalStateException.
		if (!param.containsKey("DXS01")
				|| StringUtils2.isBlank((String) param.get("DXS01"))) {
			throw new IllegalStateException("Communication id in init params should be specified (config['DXS01'])");
		}
	}

	/**
	 * Build a Hashtable with all error information.
	 */
	public static Hashtable buildErrorResult(String step, Throwable e, Hashtable ret, String details) {
		if (ret == null) {
			ret = new Hashtable();
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		String exceptionAsString = sw.toString();

		// With step "connect" and message "x" this gives "Error on step connect - Msg:x Stack
		// trace: " followed by the printed trace.
		ret.put("error", "Error on step " + step + " - Msg:" + e.getMessage() + " Stack trace: " + exceptionAsString);
		ret.put("error_code", "-1");
		ret.put("error_step", step);
		ret.put("error_msg", "Msg:" + e.getMessage() + " Stack trace: " + exceptionAsString);
		ret.put("result", "-1");
		// Blank or null details add no error_details entry, so a value already in ret is kept.
		if (!StringUtils2.isBlank(details)) {
			ret.put("error_details", details);
		}
		return ret;
	}
}
