/*
 * Polls a sync manager at a fixed period on its own thread and reports each poll to JavaScript
 * through one Cordova callback. Each pass sleeps first and then does one of two things. While the
 * manager is busy it sends a progress result that keeps the callback open. Once the manager is
 * idle it sends a final "finished" result that closes the callback and ends the loop. startSync in
 * ZenlaroJSInterface sends the first "started" result and then starts this thread on the same
 * callback context.
 */
package org.apache.cordova.zenlaro;

import com.bridelin.zenlaro.client.sync.SyncManager;

import java.util.Arrays;
import java.util.Hashtable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class SyncMonitoringThread implements Runnable
{
	private final CallbackContext _callbackContext;
	private final SyncManager _syncManager;
	
	/**
	 * Set true at the start of run and cleared only when the manager reports idle; nothing else in
	 * the shown code stops the loop.
	 */
	private boolean _running;
	/**
	 * Pause before each poll, in milliseconds. With 0 the loop polls without pausing, and a
	 * negative value makes Thread.sleep throw IllegalArgumentException.
	 */
	private final long _reportingTimeoutMS;

	public SyncMonitoringThread(CallbackContext ccExecuteThread, SyncManager sync_manager, long reporting_timeout_ms)
	{
		this._callbackContext = ccExecuteThread;
		this._syncManager = sync_manager;
		this._reportingTimeoutMS = reporting_timeout_ms;
	}
	
	@Override
	public void run()
	{
		_running = true;
		
		while (_running)
		{
			try
			{
				// Sleeping before the first check means the first update arrives one period after
				// start, e.g. 500 ms after start for a timeout of 500.
				Thread.sleep(_reportingTimeoutMS, 0);
			}
			catch (InterruptedException e)
			{
			}

			// Idle is taken as the end of the sync whatever the outcome, so only "finished" and
			// the text from getStatusText(true) are reported, not the numeric status.
			if (_syncManager.isIdle())
			{
				_running = false;
				Hashtable<Object, Object> temp_hashtable = new Hashtable<Object, Object>();
				temp_hashtable.put("status", "finished");
				temp_hashtable.put("text", _syncManager.getStatusText(true));
				temp_hashtable.put("messages", Arrays.toString(_syncManager.getMessageTexts()));
				JSONObject values_json_object = TypeHelper.getJSONObject(temp_hashtable);
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, values_json_object);
				// This is the last result sent on this context, which ends the stream of updates
				// on the JavaScript side.
				pluginResult.setKeepCallback(false);
				_callbackContext.sendPluginResult(pluginResult);
			}
			else
			{
				Hashtable<Object, Object> temp_hashtable = new Hashtable<Object, Object>();
				temp_hashtable.put("status", getStatusText(_syncManager.status));
				temp_hashtable.put("text", _syncManager.getStatusText(false));
				temp_hashtable.put("messages", Arrays.toString(_syncManager.getMessageTexts()));
				JSONObject values_json_object = TypeHelper.getJSONObject(temp_hashtable);

				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, values_json_object);
				// Kept open so later polls and the final result still reach the same JavaScript
				// callback.
				pluginResult.setKeepCallback(true);
				_callbackContext.sendPluginResult(pluginResult);
			}
		}
	}
	
	// maps the sync manager's status code to the text reported to JavaScript
	private String getStatusText(int status) { 
		// Codes not listed, such as 5, fall through to the default text.
		String statusText;
		switch (status) { 
		case 0:
			statusText = "nosync";
			break;

		case 1:
			statusText = "started";
			break;

		case 2:
			statusText = "initiating";
			break;

		case 3:
			statusText = "prepareupload";
			break;

		case 4:
			statusText = "connecting";
			break;

		case 6:
			statusText = "download";
			break;

		case 7:
			statusText = "wait";
			break;

		case 266:
			statusText = "success";
			break;

		case 276:
			statusText = "aborted";
			break;

		case 798:
			statusText = "error";
			break;

		case 802:
			statusText = "error_url";
			break;

		case 800:
			statusText = "error_notconnect";
			break;

		case 801:
			statusText = "error_request";
			break;

		case 799:
			statusText = "error_httpnotok";
			break;

		case 803:
			statusText = "error_redirect";
			break;

		default:
			statusText = "unkwown";
			break;
		}
		
		return statusText;
	} 

}
