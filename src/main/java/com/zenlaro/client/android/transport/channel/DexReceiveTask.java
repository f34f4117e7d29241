package com.zenlaro.client.android.transport.channel;

import android.content.Context;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.SegmentRegistry;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

/**
 * Task performing the complete receive process (open communication, read data
 * from the port and deserialize it to a table)
 * 
 */
final class DexReceiveTask extends CommTask {

	/**
	 * Communication id (init param DXS01) to be used for communication
	 */
	private final String communicationId;

	private DexCommunicator owner;

	public DexReceiveTask(DexCommunicator dexCommunicator, Context context, long externalEventId, Hashtable initParams) {
		super(dexCommunicator, context, externalEventId, initParams);
		owner = dexCommunicator;
		// exctract the communication id from init params
		this.communicationId = (String) initParams.get("DXS01");
	}

	/*
	 * Receive process:
	 * 
	 * 1)Establish a connection.
	 * 
	 * 2)Read the audit trail.
	 * 
	 * 3)Deserialize the audit trail to a table.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		String step = null;
		owner.logInfo(getClass().getSimpleName() + "-> doInBackground");
		DeliveryMessage2 dex = null;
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
					publishProcess("receiving");
					owner.logInfo("initAndReceiveDex: " + System.currentTimeMillis());
					step = "receive_dex";
					String result = session.receiveDex();
					// if result received correctly, deserialize it
					if (result == null || session.failed) {
						// if an error occurred report the error
						ret.put("error_details", session.getLog());
						// A null result or a failed session returns before parsing, with the
						// session log as details.
						return buildResult(false, "receiving", ret);
					}
					// The raw trail is stored before parsing. If parsing throws, the error result
					// built in the catch still carries it.
					ret.put("audit_trail", result);
					// The step changes so that a parse exception is reported under deserialize_dex
					// rather than receive_dex.
					step = "deserialize_dex";
					SegmentRegistry reg = new SegmentRegistry();
					dex = reg.parse(result);
				}
				// dex is non-null only when parsing ran and returned a message. Otherwise the
				// generic error below is reported.
				if (dex != null) {
					ret = dex.toHashtable(ret);
					ret.put("error_details", session.getLog());
					return buildResult(true, "done", ret);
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
				return buildResult(false, "receiving", ret);
			}
		} catch (Throwable e) {
			// Report the error if it occurred on any step
			owner.busy = false;
			// Within this method, busy is cleared only on this exception path.
			owner.logInfo("error occured: " + e.getMessage());
			return DexCommunicator.buildErrorResult(step, e, ret,
					session.getLog());
		} finally {
			// Release the serial port
			try {
				// Runs on every path. A failure here is only logged, so it cannot replace the
				// result.
				session.disconnect();
			} catch (Throwable t2) {
				owner.logError("Exception on disconnect", t2);
			}
		}
	}

}
