package com.zenlaro.client.android.transport.channel;

import android.content.Context;

import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

/**
 * Task performing the read process (open communication and read the raw
 * audit trail from the port)
 * 
 */
final class DexReadTask extends CommTask {

	/**
	 * Communication id (init param DXS01) to be used for communication
	 */
	private final String communicationId;

	private DexCommunicator owner;

	public DexReadTask(DexCommunicator dexCommunicator, Context context, long externalEventId, Hashtable initParams) {
		super(dexCommunicator, context, externalEventId, initParams);
		owner = dexCommunicator;
		// exctract the communication id from init params
		this.communicationId = (String) initParams.get("DXS01");
	}

	/*
	 * Read process:
	 * 
	 * 1)Establish a connection.
	 * 
	 * 2)Read the audit trail.
	 * 
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		String step = null;
		owner.logInfo(getClass().getSimpleName() + "-> doInBackground");
		Hashtable ret = new Hashtable();
		step = "connect";
		try {
			owner.logInfo("connect: " + System.currentTimeMillis());
			session.connect();
			// Both flags are checked, because connect can leave connected false without setting
			// failed.
			if (session.failed || !session.connected) {
				// if connection failed report the error
				ret.put("error_details", session.getLog());
				return buildResult(false, "connecting", ret);
			} else {
				// set the communication id
				session.addressPrefix = communicationId;
				// if we are connected, read the data from the port
				if (session.connected) {
					publishProcess("reading");
					owner.logInfo("initAndReceiveDex: " + System.currentTimeMillis());
					step = "read_dex";
					// Runs on the background thread. A null result falls through to the generic
					// error below.
					String result = session.receiveDex();
					// if result received correctly, return it
					if (result != null) {
						ret.put("error_details", session.getLog());
						ret.put("audit_trail", result);
						// On success the raw audit trail is returned unparsed, together with the
						// session log.
						return buildResult(true, "done", ret);
					}
				}
				// Report the error
				ret.put("error", "Error on step " + step + " - Msg: Cannot connect or timeout occured");
				ret.put("error_code", "-1");
				ret.put("error_step", step);
				ret.put("error_msg", "Cannot connect or timeout occured");
				ret.put("result", "-1");
				if (!StringUtils2.isBlank(session.getLog())) {
					ret.put("error_details", session.getLog());
				}
				// Build results
				return buildResult(false, "reading", ret);
			}
		} catch (Throwable e) {
			// Report the error if it occurred on any step
			owner.busy = false;
			// Within this method, busy is cleared only on this exception path.
			owner.logInfo("error occured: " + e.getMessage());
			return DexCommunicator.buildErrorResult(step, e, ret, session.getLog());
		} finally {
			// Release the serial port
			try {
				// Runs on every path, including early returns. A failure here is only logged, so
				// it cannot replace the result already returned.
				session.disconnect();
			} catch (Throwable t2) {
				owner.logError("Exception on disconnect", t2);
			}
		}
	}

}
