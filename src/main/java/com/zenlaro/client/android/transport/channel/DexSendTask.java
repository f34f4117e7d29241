package com.zenlaro.client.android.transport.channel;

import android.content.Context;

import com.bridelin.movelet.MoveletInterpreter;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.DeliveryRecord;
import com.bridelin.zenlaro.client.edi.MessageSerializer;

import java.util.Hashtable;

/**
 * Task performing the complete send process (serialize the input data to a
 * delivery string, open the serial port and write the delivery string to the
 * port)
 * 
 */
final class DexSendTask extends CommTask {
	private DexCommunicator owner;
	public DexSendTask(DexCommunicator dexCommunicator, Context context, long externalEventId, Hashtable initParams) {
		super(dexCommunicator,context,externalEventId,initParams);
		owner = dexCommunicator;
	}

	/*
	 * The input data is serialized and sent over the serial port. The process
	 * follows these steps:
	 * 
	 * 1)Parse the input data.
	 * 
	 * 2)Serialize the data to a string.
	 * 
	 * 3)Establish a connection.
	 * 
	 * 4)Send the string.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		return performSend((Hashtable[]) params);
	}

	/**
	 * Serializes before connecting, so bad input fails under step serialize_dex without the port
	 * being opened.
	 */
	private Hashtable performSend(Hashtable... params) {
		owner.logInfo(getClass().getSimpleName() + "-> doInBackground");
		Hashtable ret = new Hashtable();
		// Only the first table is used. DexCommunicator always passes exactly one.
		Hashtable input = params[0];
		String step = "serialize_dex";
		try {
			MessageSerializer serializer = new MessageSerializer();
			DeliveryMessage2 dex = DeliveryMessage2.parse(input);
			// The parsed message becomes eventSink only when its first item is a DeliveryRecord.
			// closeCommunication clears it.
			if (!dex.items.isEmpty() && dex.getItem(0) instanceof DeliveryRecord) {
				owner.eventSink = dex;
			}
			owner.logInfo("Input data: " + MoveletInterpreter.tableToString(input, "\n{", ":", "\n,", "\n}", "'"));
			String dexString = serializer.format(dex);
			owner.logInfo("Serialized to dex: " + dexString);
			// Set the sender code as address prefix
			session.addressPrefix = dex.senderCode;
			publishProcess("connecting");
			// Open the serial port
			owner.logInfo("connect: " + System.currentTimeMillis());
			session.connect();
			// Only failed is checked. If connect neither fails nor connects, sending is skipped
			// and the task still reports "done" without audit_trail.
			if (session.failed) {
				// report that the serial port cannot be opened
				ret.put("error_details", session.getLog());
				return buildResult(false, "connecting", ret);
			}
			// Send the data if we have connected
			if (session.connected) {
				// A send exception is reported under init_send, while earlier ones stay under
				// serialize_dex.
				step = "init_send";
				publishProcess("sending");
				owner.logInfo("initAndSendDex: " + System.currentTimeMillis());
				session.sendDex(dexString);
				if (session.failed) {
					ret.put("error_details", session.getLog());
					return buildResult(false, "sending", ret);
				}
				// Put the sent audit trail to build the response
				ret.put("audit_trail", dexString);
				ret.put("error_details", session.getLog());
			}
			// return the build response
			return buildResult(true, "done", ret);
		} catch (Throwable e) {
			// Within this method, busy is cleared only on this exception path.
			owner.busy = false;
			owner.logInfo("error occured: " + e.getMessage());
			return DexCommunicator.buildErrorResult(step, e, ret, session.getLog());
		} finally {
			try {
				// Runs on every path. A disconnect failure is only logged.
				session.disconnect();
			} catch (Throwable t2) {
				owner.logError("Exception on disconnect", t2);
			}
		}
	}


}
