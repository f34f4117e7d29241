package com.zenlaro.client.android.transport.channel;

import android.content.Context;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.platform.ScannerProvider;
import com.zenlaro.client.android.dex.task.DexAsyncTask;
import com.zenlaro.client.android.dex.task.DexHandler;

import java.util.Hashtable;

/**
 * Base class for serial communication tasks
 */
public abstract class CommTask extends DexAsyncTask {

	/**serial session used to read/write dex*/
	protected final DexSerialTransfer session;

	/**
	 * Task executed after the serial communication is finished. Unless
	 * canceled, it sends the results as an event.
	 */
	@Override
	protected void onPostExecute(Object obj) {
		// doInBackground returns either a Hashtable or null.
		Hashtable ret = (Hashtable) obj;
		handler.logInfo(getClass().getSimpleName() + "-> onPostExecute canceled=" + (session!=null && session.canceled? "yes" : "no"));
		if (session == null) {
			return;
		}
		// A canceled session suppresses the event entirely, so after performWork the caller gets
		// no result.
		if (session.canceled) {
			return;
		}

		if (session.failed) {
			String log = session.getLog();
			if (!StringUtils2.isBlank(log)) {
				// A failed session with a non-blank log always reports error_details, even when
				// the task returned null.
				if (ret == null) {
					ret = new Hashtable();
				}
				ret.put("error_details", log);
			}
		}
		sendEventToZenlaro(eventId, ret);
	}

	public CommTask(DexHandler dexCommunicator, Context context, long externalEventId, Hashtable initParams) {
		super(dexCommunicator,context,externalEventId);
		// The host activity must implement ScannerProvider, otherwise this cast throws
		// ClassCastException during construction.
		AbstractMainActivity host = ClientProxy.getInstance().host;
		session = new DexSerialTransfer((ScannerProvider) host, host, initParams);
	}
	
	/**
	 * Method executed when the app needs to stop the process. It marks the
	 * session as canceled so that no result is reported.
	 */
	@Override
	public final void performWork() {
		handler.logInfo(getClass().getSimpleName() + " -> cancelProcess");
		if (session != null) {
			// This only sets a flag. Running I/O is not interrupted here.
			session.canceled = true;
		}
	}
}
